/*
 * Carries a result code, an int Lasttime value, a URL and a list of Comment entries, each stored
 * and returned as given.
 */
package cn.net.fendario.xrbridge.entity;

import java.util.ArrayList;

public class RespCommentPbn {

	/**
	 * These field names start with capitals but the accessors do not. A mapper that reads
	 * accessors sees rcode and lasttime, while one that reads fields directly sees Rcode and
	 * Lasttime.
	 */
	private String Rcode;
	private int Lasttime;
	private ArrayList<Comment> d;
	private String url;

	public String getRcode() {
		return Rcode;
	}

	public void setRcode(String rcode) {
		Rcode = rcode;
	}
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getLasttime() {
		return Lasttime;
	}

	public void setLasttime(int lasttime) {
		Lasttime = lasttime;
	}


	public ArrayList<Comment> getD() {
		return d;
	}

	public void setD(ArrayList<Comment> d) {
		this.d = d;
	}

}
