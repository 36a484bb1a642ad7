package cn.net.fendario.xrbridge.entity;

/**
 * Response with a result code and a message for the user. Other responses extend it
 * and add their own fields.
 */
public class RespRcodeMsg {

	private String rcode;
	private String msg;

	public String getRcode() {
		return rcode;
	}

	public void setRcode(String rcode) {
		this.rcode = rcode;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
