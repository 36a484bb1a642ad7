/*
 * Serializable holder pairing a response code with a list of SwissSignInfo entries, through plain
 * getters and setters that store and return values unchanged.
 */
package cn.net.fendario.xrbridge.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class RespSwissCmid implements Serializable {
	private static final long serialVersionUID = 1L;
	private String rcode;
	private ArrayList<SwissSignInfo> signinfo;
	public String getRcode() {
		return rcode;
	}
	public void setRcode(String rcode) {
		this.rcode = rcode;
	}
	public ArrayList<SwissSignInfo> getSigninfo() {
		return signinfo;
	}
	public void setSigninfo(ArrayList<SwissSignInfo> signinfo) {
		this.signinfo = signinfo;
	}
}
