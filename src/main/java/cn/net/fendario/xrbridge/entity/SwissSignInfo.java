/*
 * Serializable holder for one Swiss match offered for sign-up, with plain getters and setters and
 * no checks.
 */
package cn.net.fendario.xrbridge.entity;

import java.io.Serializable;

/**
 * A Swiss match the user can sign up for.
 */
public class SwissSignInfo implements Serializable {

	/**
	 * Fixed version id, so the serialized form stays stable while the field set is unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private int cmid;
	private String mname;
	/**
	 * The date is kept as an unparsed string.
	 */
	private String date;
	/**
	 * 1 signed up, 2 and 3 other states
	 */
	private int signstatus;

	public int getCmid() {
		return cmid;
	}

	public void setCmid(int cmid) {
		this.cmid = cmid;
	}

	public String getMname() {
		return mname;
	}

	public void setMname(String mname) {
		this.mname = mname;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getSignstatus() {
		return signstatus;
	}

	public void setSignstatus(int signstatus) {
		this.signstatus = signstatus;
	}
}
