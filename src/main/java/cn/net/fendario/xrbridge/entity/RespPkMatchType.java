/*
 * One PK type offered to the user: name, description, coin cost, alert text and number of deals.
 */
package cn.net.fendario.xrbridge.entity;

/**
 * A kind of PK match that can be started.
 */
public class RespPkMatchType {

	private String name;
	private String des;
	/**
	 * Coins it costs
	 */
	private int needcoin;
	/**
	 * alert is plain text held beside needcoin; nothing here checks the user's coins against the
	 * cost.
	 */
	private String alert;
	/**
	 * Number of deals
	 */
	private int pbnnums;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public int getNeedcoin() {
		return needcoin;
	}

	public void setNeedcoin(int needcoin) {
		this.needcoin = needcoin;
	}

	public String getAlert() {
		return alert;
	}

	public void setAlert(String alert) {
		this.alert = alert;
	}

	public int getPbnnums() {
		return pbnnums;
	}

	public void setPbnnums(int pbnnums) {
		this.pbnnums = pbnnums;
	}
}
