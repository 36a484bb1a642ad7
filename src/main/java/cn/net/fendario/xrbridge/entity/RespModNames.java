/*
 * Name changes in a group: a result code, a lastmodtime value and a list of GroupModMember rows,
 * each giving uid, uname and pin.
 */
package cn.net.fendario.xrbridge.entity;

import java.util.ArrayList;

/**
 * Members who changed their name in a group since lastmodtime.
 */
public class RespModNames {

	private String rcode;
	private int lastmodtime;
	private ArrayList<GroupModMember> datas;

	public String getRcode() {
		return rcode;
	}

	public void setRcode(String rcode) {
		this.rcode = rcode;
	}

	public int getLastmodtime() {
		return lastmodtime;
	}

	public void setLastmodtime(int lastmodtime) {
		this.lastmodtime = lastmodtime;
	}

	public ArrayList<GroupModMember> getDatas() {
		return datas;
	}

	public void setDatas(ArrayList<GroupModMember> datas) {
		this.datas = datas;
	}

	/**
	 * Exposes public fields with setters only, so readers use uid, uname and pin directly; unlike
	 * GroupMember it defines no equals, so two rows with one uid stay distinct.
	 */
	public static class GroupModMember {

		public int uid;
		public String uname;
		public String pin;

		public void setUid(int uid) {
			this.uid = uid;
		}

		public void setUname(String uname) {
			this.uname = uname;
		}

		public void setPin(String pin) {
			this.pin = pin;
		}
	}
}
