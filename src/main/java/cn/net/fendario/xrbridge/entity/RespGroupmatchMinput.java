package cn.net.fendario.xrbridge.entity;

/**
 * Response of creating or entering a group match.
 */
public class RespGroupmatchMinput {

	private String rcode;
	/**
	 * Number of deals
	 */
	public int num;
	public int gmid;

	public String getRcode() {
		return rcode;
	}

	public void setRcode(String rcode) {
		this.rcode = rcode;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setGmid(int gmid) {
		this.gmid = gmid;
	}
}
