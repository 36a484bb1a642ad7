/*
 * Bundles a result code, a list of Gnames entries and a URL. The list is stored and returned by
 * reference, not copied, so edits to it through either side are shared.
 */
package cn.net.fendario.xrbridge.entity;

import java.util.ArrayList;

public class RespGnames {

	private String rcode;
	private ArrayList<Gnames> gnames;
	private String url;

	public String getRcode() {
		return rcode;
	}

	public void setRcode(String rcode) {
		this.rcode = rcode;
	}

	public ArrayList<Gnames> getGnames() {
		return gnames;
	}

	public void setGnames(ArrayList<Gnames> gnames) {
		this.gnames = gnames;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
