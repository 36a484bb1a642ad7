/*
 * One page of ScoreRank rows in d with a result code, a url and size; it has no msg field, as it
 * does not extend RespRcodeMsg.
 */
package cn.net.fendario.xrbridge.entity;

import java.util.ArrayList;

/**
 * Score ranking, one page.
 */
public class RespScoreRank {

	private String rcode;
	private ArrayList<ScoreRank> d;
	private String url;
	private int size;

	public String getRcode() {
		return rcode;
	}

	public void setRcode(String rcode) {
		this.rcode = rcode;
	}

	public ArrayList<ScoreRank> getD() {
		return d;
	}

	public void setD(ArrayList<ScoreRank> d) {
		this.d = d;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}
}
