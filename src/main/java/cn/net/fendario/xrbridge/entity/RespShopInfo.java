/*
 * Holds one response's values as plain fields, with a getter and setter for each and no other
 * logic. Nothing validates or copies what is set, so every getter returns the last value stored,
 * or null before any set.
 */
package cn.net.fendario.xrbridge.entity;

import java.util.ArrayList;

public class RespShopInfo{
	private String chargeconf;
	private String wochargeconf;
	private Integer coinnum;
	private Integer coinid;
	private String rcode;
	private String url;
	/**
	 * Kept under the name d as it stands; the getter hands out this same list object, so changes
	 * made through it show in this instance.
	 */
	private ArrayList<ShopInfo> d;
	
	public String getChargeconf() {
		return chargeconf;
	}
	public void setChargeconf(String chargeconf) {
		this.chargeconf = chargeconf;
	}
	public String getWochargeconf() {
		return wochargeconf;
	}
	public void setWochargeconf(String wochargeconf) {
		this.wochargeconf = wochargeconf;
	}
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
	public ArrayList<ShopInfo> getD() {
		return d;
	}
	public void setD(ArrayList<ShopInfo> d) {
		this.d = d;
	}
}
