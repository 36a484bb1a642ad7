package cn.net.fendario.xrbridge.entity;

/**
 * Response that carries only the result code ("0000" on success).
 */
public class RespRcode {

	private String rcode;

	public String getRcode() {
		return rcode;
	}

	public void setRcode(String rcode) {
		this.rcode = rcode;
	}
}
