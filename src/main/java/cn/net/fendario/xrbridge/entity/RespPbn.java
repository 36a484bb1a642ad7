/*
 * Holds one PBN deal result: a response code, the PBN string, the point, dealer and vul strings, a
 * Best string, and the index and total ints. None of these is derived from another, and each is
 * returned exactly as stored.
 */
package cn.net.fendario.xrbridge.entity;

/**
 * 获取pbn牌型
 */
public class RespPbn {
	
	private String Rcode;
	
	private String Pbn;
	
	private String point;
	
	private String dealer;
	
	private String vul;
	
	private int index;

	private String Best;
	
	private int total;


	public String getRcode() {
		return Rcode;
	}

	/**
	 * Rcode, Pbn and Best are capitalised, so their setters' lowercase parameters never shadow
	 * them and the assignment needs no this.
	 */
	public void setRcode(String rcode) {
		Rcode = rcode;
	}
	public String getBest() {
		return Best;
	}

	public void setBest(String best) {
		Best = best;
	}
	
	public String getPbn() {
		return Pbn;
	}

	public void setPbn(String pbn) {
		Pbn = pbn;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getDealer() {
		return dealer;
	}

	public void setDealer(String dealer) {
		this.dealer = dealer;
	}

	public String getVul() {
		return vul;
	}

	public void setVul(String vul) {
		this.vul = vul;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
	
}
