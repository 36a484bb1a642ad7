/*
 * One page of championship sign-ups: result code, url, current and maximum sign-up counts, the
 * ChampionshipMatchPersonManager rows in d, and the page size. It carries rcode without msg, since
 * it does not extend RespRcodeMsg.
 */
package cn.net.fendario.xrbridge.entity;

import java.util.ArrayList;

/**
 * Players signed up for a championship, one page.
 */
public class RespChampionshipMatchPersonManager {

	private String rcode;
	private String url;
	/**
	 * signnum and maxsignnum are stored as given; nothing here checks that signnum stays at or
	 * below maxsignnum.
	 */
	private int signnum;
	private int maxsignnum;
	private ArrayList<ChampionshipMatchPersonManager> d;
	/**
	 * Page size
	 */
	private int size;

	public String getRcode() {
		return rcode;
	}

	public void setRcode(String rcode) {
		this.rcode = rcode;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getSignnum() {
		return signnum;
	}

	public void setSignnum(int signnum) {
		this.signnum = signnum;
	}

	public int getMaxsignnum() {
		return maxsignnum;
	}

	public void setMaxsignnum(int maxsignnum) {
		this.maxsignnum = maxsignnum;
	}

	public ArrayList<ChampionshipMatchPersonManager> getD() {
		return d;
	}

	public void setD(ArrayList<ChampionshipMatchPersonManager> d) {
		this.d = d;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}
}
