package cn.net.fendario.xrbridge.entity;

/**
 * Response that gives the page of a deal.
 */
public class RespViewPbn {

	private String rcode;
	private String url;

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
}
