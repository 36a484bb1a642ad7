package cn.net.fendario.xrbridge.entity;

import java.io.Serializable;

/**
 * A friend of the user, from the server list (RespFriend) or the local friend table.
 */
public class BridgeFriend implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 1 added, 2 deleted, 3 renamed (in the server list)
	 */
	public int type;
	public int fid;
	public String fname;
	public String url;
	public String exp;
	/**
	 * Pinyin of the name, used for the letter index
	 */
	public String pin;
	public int dl;
	public float ls;
	private String vip;

	/**
	 * Leaves every field at its default value; the JSON mapper builds BridgeFriend this way.
	 */
	public BridgeFriend() {
	}

	public BridgeFriend(int type, int fid, String fname, String url, String exp, String pin, int dl, float ls) {
		this.type = type;
		this.fid = fid;
		this.fname = fname;
		this.url = url;
		this.exp = exp;
		this.pin = pin;
		this.dl = dl;
		this.ls = ls;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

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

	public void setExp(String exp) {
		this.exp = exp;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public void setDl(int dl) {
		this.dl = dl;
	}

	public void setLs(float ls) {
		this.ls = ls;
	}

	public String getVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}
}
