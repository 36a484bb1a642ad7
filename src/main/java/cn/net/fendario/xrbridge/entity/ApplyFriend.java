package cn.net.fendario.xrbridge.entity;

import java.io.Serializable;

/**
 * A friend who can be invited to a people match, or a player of it.
 */
public class ApplyFriend implements Serializable {

	private static final long serialVersionUID = 1L;

	private int fid;
	private String fname;
	private int lut;
	private String pin;
	private int type;
	private String vip;
	/**
	 * 0 when the friend can be invited
	 */
	private int apply4;
	/**
	 * Why the friend cannot be invited
	 */
	private String alert;
	/**
	 * N, E, S or W
	 */
	private String seat;
	/**
	 * 0 until the player accepts
	 */
	private int accept;

	/**
	 * Leaves every field at its default value; the JSON mapper builds ApplyFriend this way.
	 */
	public ApplyFriend() {
	}

	public ApplyFriend(int fid, String fname) {
		this.fid = fid;
		this.fname = fname;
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

	public int getLut() {
		return lut;
	}

	public void setLut(int lut) {
		this.lut = lut;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public int getApply4() {
		return apply4;
	}

	public void setApply4(int apply4) {
		this.apply4 = apply4;
	}

	public String getAlert() {
		return alert;
	}

	public void setAlert(String alert) {
		this.alert = alert;
	}

	public String getSeat() {
		return seat;
	}

	public void setSeat(String seat) {
		this.seat = seat;
	}

	public int getAccept() {
		return accept;
	}

	public void setAccept(int accept) {
		this.accept = accept;
	}

	/**
	 * The same friend is the one with the same fid.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ApplyFriend)) {
			return false;
		}
		return fid == ((ApplyFriend) o).fid;
	}

	@Override
	public int hashCode() {
		return fid;
	}
}
