package cn.net.fendario.xrbridge.rongyun;

/**
 * Response that gives the token of the chat service.
 */
public class RespGetToken {

	private String rcode;
	private String rctoken;

	public String getRcode() {
		return rcode;
	}

	public void setRcode(String rcode) {
		this.rcode = rcode;
	}

	public String getRctoken() {
		return rctoken;
	}

	public void setRctoken(String rctoken) {
		this.rctoken = rctoken;
	}
}
