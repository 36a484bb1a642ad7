/*
 * Result code of a picture upload with the address of the stored picture in portraiturl; it does
 * not extend RespRcodeMsg and has no msg.
 */
package cn.net.fendario.xrbridge.entity;

/**
 * Response of uploading a picture.
 */
public class RespPicUpload {

	private String rcode;
	private String portraiturl;

	public String getRcode() {
		return rcode;
	}

	public void setRcode(String rcode) {
		this.rcode = rcode;
	}

	public String getPortraiturl() {
		return portraiturl;
	}

	public void setPortraiturl(String portraiturl) {
		this.portraiturl = portraiturl;
	}
}
