package cn.net.fendario.xrbridge.entity;

/**
 * Response of joining a group.
 */
public class RespGroupSearchAdd {

	private String rcode;
	/**
	 * Picture address of the group
	 */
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
