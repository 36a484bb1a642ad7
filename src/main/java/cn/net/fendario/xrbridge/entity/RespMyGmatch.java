/*
 * Wraps a result code and the list d of MyGmatch entries; d stays null until set, so callers must
 * check it before iterating.
 */
package cn.net.fendario.xrbridge.entity;

import java.util.ArrayList;

/**
 * The group matches of the user.
 */
public class RespMyGmatch {

	private String rcode;
	private ArrayList<MyGmatch> d;

	public String getRcode() {
		return rcode;
	}

	public void setRcode(String rcode) {
		this.rcode = rcode;
	}

	public ArrayList<MyGmatch> getD() {
		return d;
	}

	public void setD(ArrayList<MyGmatch> d) {
		this.d = d;
	}
}
