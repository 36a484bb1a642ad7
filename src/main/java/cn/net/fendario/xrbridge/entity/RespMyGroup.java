package cn.net.fendario.xrbridge.entity;

import java.util.ArrayList;

/**
 * The groups of the user.
 */
public class RespMyGroup {

	private String rcode;
	/**
	 * Picture address prefix
	 */
	public String url;
	private ArrayList<MyGroup> datas;

	public String getRcode() {
		return rcode;
	}

	public void setRcode(String rcode) {
		this.rcode = rcode;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public ArrayList<MyGroup> getDatas() {
		return datas;
	}

	public void setDatas(ArrayList<MyGroup> datas) {
		this.datas = datas;
	}

	/**
	 * One group of the user, from the server or the local group table.
	 */
	public static class MyGroup {

		public int gid;
		public String gname;
		public String url;
		public int lastuptime;

		public int getGid() {
			return gid;
		}

		public void setGid(int gid) {
			this.gid = gid;
		}

		public void setGname(String gname) {
			this.gname = gname;
		}

		public String getUrl() {
			return url;
		}

		public void setLastuptime(int lastuptime) {
			this.lastuptime = lastuptime;
		}
	}
}
