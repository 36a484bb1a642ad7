package cn.net.fendario.xrbridge.entity;

/**
 * Response of setting a friend's remark name.
 */
public class RespSetNickname {

	private String rcode;
	/**
	 * The friend's own nickname, shown when the remark is cleared
	 */
	private String orignalname;

	public String getRcode() {
		return rcode;
	}

	public void setRcode(String rcode) {
		this.rcode = rcode;
	}

	public String getOrignalname() {
		return orignalname;
	}

	public void setOrignalname(String orignalname) {
		this.orignalname = orignalname;
	}
}
