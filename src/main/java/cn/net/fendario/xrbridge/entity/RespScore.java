/*
 * One page of match scores: the main list d, a second list friend of the same Score type, plus
 * cmtid, url, size and turns. It carries rcode only, not msg.
 */
package cn.net.fendario.xrbridge.entity;

import java.util.ArrayList;

/**
 * Score list of a match, one page.
 */
public class RespScore {

	private String rcode;
	private ArrayList<Score> d;
	/**
	 * Both lists start null and are set independently of each other.
	 */
	private ArrayList<Score> friend;
	private int cmtid;
	private String url;
	private int size;
	private int turns;

	public String getRcode() {
		return rcode;
	}

	public void setRcode(String rcode) {
		this.rcode = rcode;
	}

	public ArrayList<Score> getD() {
		return d;
	}

	public void setD(ArrayList<Score> d) {
		this.d = d;
	}

	public ArrayList<Score> getFriend() {
		return friend;
	}

	public void setFriend(ArrayList<Score> friend) {
		this.friend = friend;
	}

	public int getCmtid() {
		return cmtid;
	}

	public void setCmtid(int cmtid) {
		this.cmtid = cmtid;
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

	public int getTurns() {
		return turns;
	}

	public void setTurns(int turns) {
		this.turns = turns;
	}
}
