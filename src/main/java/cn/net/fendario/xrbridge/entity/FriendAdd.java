/*
 * A plain bean for one search hit: fid, fname, url and exp, each behind a getter and setter; the
 * fields stay 0 or null until set.
 */
package cn.net.fendario.xrbridge.entity;

/**
 * A user found by a nickname search.
 */
public class FriendAdd {

	private int fid;
	private String fname;
	private String url;
	private String exp;

	public int getFid() {
		return fid;
	}

	public void setFid(int fid) {
		this.fid = fid;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getExp() {
		return exp;
	}

	public void setExp(String exp) {
		this.exp = exp;
	}
}
