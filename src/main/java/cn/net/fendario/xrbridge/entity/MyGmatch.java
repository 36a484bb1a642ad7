/*
 * A serializable bean of a group match; gid and gmid are Integer, so they read null, not 0, until
 * set.
 */
package cn.net.fendario.xrbridge.entity;

import java.io.Serializable;

/**
 * A group match the user takes part in.
 */
public class MyGmatch implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer gid;
	private Integer gmid;
	private String mname;
	private String remark;
	private String url;

	public void setGid(Integer gid) {
		this.gid = gid;
	}

	public Integer getGmid() {
		return gmid;
	}

	public void setGmid(Integer gmid) {
		this.gmid = gmid;
	}

	/**
	 * mname, remark and url are plain strings that the setters store without any checks.
	 */
	public String getMname() {
		return mname;
	}

	public void setMname(String mname) {
		this.mname = mname;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
