package cn.net.fendario.xrbridge.entity;

import java.io.Serializable;

/**
 * One bidding system in the list of RespListBidsystem. Callers read the public fields.
 */
public class Bidsystem implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Id of the bidding system
	 */
	public String bs;
	public String name;
	/**
	 * Page describing the system
	 */
	public String url;

	public void setBs(String bs) {
		this.bs = bs;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
