package cn.net.fendario.xrbridge.entity;

/**
 * A chat line of a people match, kept in the local table.
 */
public class PeopleMsg {

	public int Id;
	private int tid;
	public int uid;
	public String name;
	public String msg;

	public PeopleMsg(int tid, int uid, String name, String msg) {
		this.tid = tid;
		this.uid = uid;
		this.name = name;
		this.msg = msg;
	}

	public int getTid() {
		return tid;
	}

	public void setName(String name) {
		this.name = name;
	}
}
