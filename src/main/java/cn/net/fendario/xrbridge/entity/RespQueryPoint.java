/*
 * Pairs a result code with the list d of QueryPoint rewards; d is null until set and is returned
 * without copying.
 */
package cn.net.fendario.xrbridge.entity;

import java.util.ArrayList;

/**
 * Rewards of the user.
 */
public class RespQueryPoint {

	private String rcode;
	private ArrayList<QueryPoint> d;

	public String getRcode() {
		return rcode;
	}

	public void setRcode(String rcode) {
		this.rcode = rcode;
	}

	public ArrayList<QueryPoint> getD() {
		return d;
	}

	public void setD(ArrayList<QueryPoint> d) {
		this.d = d;
	}
}
