/*
 * A plain bean for one owned card: each of its six fields has a getter and setter that only store
 * and return the value, and nothing is checked or derived.
 */
package cn.net.fendario.xrbridge.entity;

/**
 * A card the user owns.
 */
public class BagInfo {

	private int weaponid;
	private String name;
	/**
	 * num and price stay 0, and des and url stay null, until their setters are called.
	 */
	private int num;
	private int price;
	private String des;
	private String url;

	public int getWeaponid() {
		return weaponid;
	}

	public void setWeaponid(int weaponid) {
		this.weaponid = weaponid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
