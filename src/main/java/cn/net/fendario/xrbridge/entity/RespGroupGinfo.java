/*
 * Group details: settings such as prevent, secret, find, pwd, creatematch and auth, the user's
 * role and name, the member count, and one page of GroupMember rows whose ids are also joined in
 * one comma-separated string. The nested GroupMember identifies a member by uid alone through
 * equals and hashCode, so collections treat records with the same uid as one member, whatever
 * their other fields hold.
 */
package cn.net.fendario.xrbridge.entity;

import java.util.ArrayList;

/**
 * Group information and the group member list.
 */
public class RespGroupGinfo {

	private String rcode;
	private String gname;
	/**
	 * The user's own name in the group
	 */
	private String mname;
	/**
	 * Number of members
	 */
	private int num;
	/**
	 * Null until set; the getter hands back this list itself, so edits by callers change the
	 * response.
	 */
	private ArrayList<GroupMember> datas;
	/**
	 * Picture address prefix
	 */
	private String url;
	/**
	 * Ids of the members shown, separated by commas
	 */
	private String ids;
	/**
	 * 0 member, 1 owner
	 */
	private int master;
	private int prevent;
	private int secret;
	private int find;
	private String pwd;
	private int creatematch;
	private int auth;
	private int lasttime;
	/**
	 * Page size
	 */
	private int size;

	public String getRcode() {
		return rcode;
	}

	public void setRcode(String rcode) {
		this.rcode = rcode;
	}

	public String getGname() {
		return gname;
	}

	public void setGname(String gname) {
		this.gname = gname;
	}

	public String getMname() {
		return mname;
	}

	public void setMname(String mname) {
		this.mname = mname;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public ArrayList<GroupMember> getDatas() {
		return datas;
	}

	public void setDatas(ArrayList<GroupMember> datas) {
		this.datas = datas;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIds() {
		return ids;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}

	public int getMaster() {
		return master;
	}

	public void setMaster(int master) {
		this.master = master;
	}

	public int getPrevent() {
		return prevent;
	}

	public void setPrevent(int prevent) {
		this.prevent = prevent;
	}

	public int getSecret() {
		return secret;
	}

	public void setSecret(int secret) {
		this.secret = secret;
	}

	public int getFind() {
		return find;
	}

	public void setFind(int find) {
		this.find = find;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public int getCreatematch() {
		return creatematch;
	}

	public void setCreatematch(int creatematch) {
		this.creatematch = creatematch;
	}

	public int getAuth() {
		return auth;
	}

	public void setAuth(int auth) {
		this.auth = auth;
	}

	public int getLasttime() {
		return lasttime;
	}

	public void setLasttime(int lasttime) {
		this.lasttime = lasttime;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	/**
	 * A group member, from the server or the local member table.
	 */
	public static class GroupMember {

		/**
		 * uid is the only field that equals and hashCode read; changing it on a member already
		 * held in a HashSet or used as a HashMap key leaves that member in the wrong bucket.
		 */
		public int uid;
		public String uname;
		public String url;
		public String exp;
		public String pin;
		/**
		 * 1 added, 2 removed, 3 renamed
		 */
		public int type;
		/**
		 * Time of the last picture change
		 */
		public int lastuptime;

		public int getUid() {
			return uid;
		}

		public void setUid(int uid) {
			this.uid = uid;
		}

		public String getUname() {
			return uname;
		}

		public void setUname(String uname) {
			this.uname = uname;
		}

		/**
		 * exp and type have setters but no getters; read them through the public fields.
		 */
		public void setExp(String exp) {
			this.exp = exp;
		}

		public String getPin() {
			return pin;
		}

		public void setPin(String pin) {
			this.pin = pin;
		}

		public void setType(int type) {
			this.type = type;
		}

		/**
		 * Returns lastuptime under the name getLut; there is no getLastuptime.
		 */
		public int getLut() {
			return lastuptime;
		}

		public void setLastuptime(int lastuptime) {
			this.lastuptime = lastuptime;
		}

		/**
		 * Members are the same when their uid is, so a list holds each member once.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			// instanceof also rejects null, so equals(null) is false; a subclass of GroupMember
			// can still compare equal.
			if (!(o instanceof GroupMember)) {
				return false;
			}
			// Example: a member with uid 7 named A and one with uid 7 named B are equal, so a
			// HashSet keeps whichever was added first.
			return uid == ((GroupMember) o).uid;
		}

		@Override
		public int hashCode() {
			// Returning uid keeps hashCode in step with equals: equal uids give equal hashes, as
			// hash-based collections require.
			return uid;
		}
	}
}
