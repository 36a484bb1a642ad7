/*
 * Holds bag data: a coin count, a coin id, a reset score, a response code, a link and a list of
 * BagInfo entries in d, each behind a getter and setter.
 */
package cn.net.fendario.xrbridge.entity;

import java.util.ArrayList;

public class RespMyBag {
	/**
	 * The boxed Integer and Float fields stay null when unset. Assigning getCoinnum() or
	 * getResetscore() to a primitive then throws NullPointerException.
	 */
	private Integer coinnum;
	private Integer coinid;
	private Float resetscore;
	private String rcode;
	private String url;
	private ArrayList<BagInfo> d;
	
	public Integer getCoinnum() {
		return coinnum;
	}
	public void setCoinnum(Integer coinnum) {
		this.coinnum = coinnum;
	}
	public Integer getCoinid() {
		return coinid;
	}
	public void setCoinid(Integer coinid) {
		this.coinid = coinid;
	}
	public Float getResetscore() {
		return resetscore;
	}
	public void setResetscore(Float resetscore) {
		this.resetscore = resetscore;
	}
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
	public ArrayList<BagInfo> getD() {
		return d;
	}
	public void setD(ArrayList<BagInfo> d) {
		this.d = d;
	}
	
}
