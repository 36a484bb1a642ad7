package cn.net.fendario.xrbridge.entity;

/**
 * Response that gives the address of a user's picture.
 */
public class RespLoadPicture {

	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
