/*
 * Carries only a result code; the field is capitalized while its accessors are not.
 */
package cn.net.fendario.xrbridge.entity;

public class RespDelMsg {

	private String Rcode;

	public String getRcode() {
		return Rcode;
	}

	public void setRcode(String rcode) {
		Rcode = rcode;
	}

}
