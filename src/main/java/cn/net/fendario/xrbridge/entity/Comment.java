/*
 * A bean of six values, each behind a getter and setter; the setters store what they get without
 * checks, so a null name or message passes through unchanged.
 */
package cn.net.fendario.xrbridge.entity;

/**
 * A comment on a deal, from the server or the local comment table.
 */
public class Comment {

	/**
	 * id and uid are separate ints; setting one never touches the other, and both read 0 until
	 * set.
	 */
	private int id;
	private int uid;
	private int lut;
	private String uname;
	private String url;
	private String msg;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getLut() {
		return lut;
	}

	public void setLut(int lut) {
		this.lut = lut;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
