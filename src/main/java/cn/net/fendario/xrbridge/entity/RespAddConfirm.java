/*
 * Response of accepting a friend request: result code, the isf flag, and the friend's name, exp,
 * pin, picture url, dl and ls. It does not extend RespRcodeMsg, so it has rcode but no msg.
 */
package cn.net.fendario.xrbridge.entity;

/**
 * Response of accepting a friend request; describes the new friend.
 */
public class RespAddConfirm {

	private String rcode;
	/**
	 * 0 when the two users were not friends before
	 */
	private int isf;
	private String fname;
	private String exp;
	private String pin;
	private String url;
	private int dl;
	/**
	 * ls is a float, unlike the int and String fields around it.
	 */
	private float ls;

	public String getRcode() {
		return rcode;
	}

	public void setRcode(String rcode) {
		this.rcode = rcode;
	}

	public int getIsf() {
		return isf;
	}

	public void setIsf(int isf) {
		this.isf = isf;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public String getExp() {
		return exp;
	}

	public void setExp(String exp) {
		this.exp = exp;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getDl() {
		return dl;
	}

	public void setDl(int dl) {
		this.dl = dl;
	}

	public float getLs() {
		return ls;
	}

	public void setLs(float ls) {
		this.ls = ls;
	}
}
