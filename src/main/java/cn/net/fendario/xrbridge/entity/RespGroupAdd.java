/*
 * Serializable response holding a result code, an int gid, a gname and a URL, each set and read
 * unchecked. gid defaults to 0, and serialVersionUID is pinned to 1, so the serialized version
 * changes only when that constant is edited.
 */
package cn.net.fendario.xrbridge.entity;

import java.io.Serializable;

public class RespGroupAdd implements Serializable{

	private static final long serialVersionUID = 1L;
	private String rcode;
	private int gid;
	private String gname;
	private String url;
	
	public String getGname() {
		return gname;
	}
	public void setGname(String gname) {
		this.gname = gname;
	}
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
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	
	
}
