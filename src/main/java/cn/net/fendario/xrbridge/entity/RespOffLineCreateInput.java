package cn.net.fendario.xrbridge.entity;

/**
 * Settings for creating an offline match.
 */
public class RespOffLineCreateInput {

	private String rcode;
	/**
	 * Page with the rules
	 */
	private String ggurl;

	public String getRcode() {
		return rcode;
	}

	public void setRcode(String rcode) {
		this.rcode = rcode;
	}

	public String getGgurl() {
		return ggurl;
	}

	public void setGgurl(String ggurl) {
		this.ggurl = ggurl;
	}
}
