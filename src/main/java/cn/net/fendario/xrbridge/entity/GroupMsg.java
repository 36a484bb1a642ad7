package cn.net.fendario.xrbridge.entity;

import java.io.Serializable;

/**
 * One message of a group talk.
 */
public class GroupMsg implements Serializable {

	private static final long serialVersionUID = 1L;

	public int Id;
	/**
	 * Sender
	 */
	public int requid;
	private int lut;
	public String name;
	public String time;
	public String msg;
	/**
	 * Kind of row: 3 time marker, 101 link
	 */
	public int me;
	public int read;
	public int uid;
	public int msgid;
	/**
	 * Link of a link message
	 */
	public String a;
	/**
	 * Title of a link message
	 */
	public String head;
	public int gid;
	public String gname;
	public String gurl;
	/**
	 * Kind of message as the sending screen numbers it (GroupTalkActivity.TYPE, 31)
	 */
	private int type;

	/**
	 * Leaves every field at its default value; the JSON mapper builds GroupMsg this way.
	 */
	public GroupMsg() {
	}

	/**
	 * A message of this user's (me 1) as GroupTalkActivity stores it after sending.
	 */
	public GroupMsg(int Id, int requid, int me, String name, String time, String msg, int type, int read, int uid, int msgid, String a, int gid, String gname, String gurl) {
		this.Id = Id;
		this.requid = requid;
		this.me = me;
		this.name = name;
		this.time = time;
		this.msg = msg;
		this.type = type;
		this.read = read;
		this.uid = uid;
		this.msgid = msgid;
		this.a = a;
		this.gid = gid;
		this.gname = gname;
		this.gurl = gurl;
	}

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public int getRequid() {
		return requid;
	}

	public void setRequid(int requid) {
		this.requid = requid;
	}

	public int getLut() {
		return lut;
	}

	public void setLut(int lut) {
		this.lut = lut;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setMe(int me) {
		this.me = me;
	}

	public void setA(String a) {
		this.a = a;
	}

	public void setHead(String head) {
		this.head = head;
	}
}
