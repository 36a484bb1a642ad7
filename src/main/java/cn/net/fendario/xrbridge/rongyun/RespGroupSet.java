/*
 * Holds a group chat's settings as parsed from a server reply, with a getter and a setter for each
 * field.
 */
package cn.net.fendario.xrbridge.rongyun;

/**
 * Settings of a group chat. gid, gname and gurl are set by the caller.
 */
public class RespGroupSet {

	/**
	 * The reply's result code, kept as text.
	 */
	private String rcode;
	private int gid;
	private String gname;
	private String gurl;
	/**
	 * 1 when pictures may be sent
	 */
	private int sendimage;
	private int creatematch;
	private int gmid;
	/**
	 * The chat adds the offline-match input plugin only when this is 1.
	 */
	private int creategoffline;

	public String getRcode() {
		return rcode;
	}

	public void setRcode(String rcode) {
		this.rcode = rcode;
	}

	public int getGid() {
		return gid;
	}

	public void setGid(int gid) {
		this.gid = gid;
	}

	public String getGname() {
		return gname;
	}

	public void setGname(String gname) {
		this.gname = gname;
	}

	public String getGurl() {
		return gurl;
	}

	public void setGurl(String gurl) {
		this.gurl = gurl;
	}

	public int getSendimage() {
		return sendimage;
	}

	public void setSendimage(int sendimage) {
		this.sendimage = sendimage;
	}

	public int getCreatematch() {
		return creatematch;
	}

	public void setCreatematch(int creatematch) {
		this.creatematch = creatematch;
	}

	public int getGmid() {
		return gmid;
	}

	public void setGmid(int gmid) {
		this.gmid = gmid;
	}

	public int getCreategoffline() {
		return creategoffline;
	}

	public void setCreategoffline(int creategoffline) {
		this.creategoffline = creategoffline;
	}
}
