/*
 * Returns a result code together with a tags string; both are stored as given and are null until
 * set.
 */
package cn.net.fendario.xrbridge.entity;

public class RespDealcollect {
	private String rcode;
	private String tags;

	public String getRcode() {
		return rcode;
	}

	public void setRcode(String rcode) {
		this.rcode = rcode;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}
}
