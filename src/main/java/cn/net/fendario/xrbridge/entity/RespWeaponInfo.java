package cn.net.fendario.xrbridge.entity;

/**
 * Description of a card in the shop.
 */
public class RespWeaponInfo {

	private String rcode;
	private String des;

	public String getRcode() {
		return rcode;
	}

	public void setRcode(String rcode) {
		this.rcode = rcode;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}
}
