/*
 * Serializable holder for group search results: a response code, a jump link and a list of the
 * nested GroupSearch entries, each with a group id, a name and a pwd string. The fields are public
 * and also have accessors, so both routes share the same state.
 */
package cn.net.fendario.xrbridge.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 群组搜索
 */
public class RespGroupSearch implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * 响应码
	 */
	public String Rcode;
	
	/**
	 * 跳转链接
	 */
	public String url;
	
	/**
	 * 群组信息列表
	 */
	public ArrayList<GroupSearch> gs;

	public String getRcode() {
		return Rcode;
	}

	public void setRcode(String rcode) {
		// No this. is needed: the field Rcode and the parameter rcode differ in case, which Java
		// treats as different names.
		Rcode = rcode;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public ArrayList<GroupSearch> getGs() {
		return gs;
	}

	public void setGs(ArrayList<GroupSearch> gs) {
		this.gs = gs;
	}
    
	public static final class GroupSearch implements Serializable{

		private static final long serialVersionUID = 1L;
		
		/**
		 * 群id
		 */
		public int gid;
		
		/**
		 * 群名称
		 */
		public String gname;
		
		/**
		 * 是否需要密码
		 */
		public String pwd;
		
		/**
		 * Leaves gid at 0 and gname and pwd null until they are set.
		 */
		public GroupSearch() {
		}
		
		public GroupSearch(int gid,String gname,String pwd) {
			this.gid = gid;
			this.gname = gname;
			this.pwd = pwd;
		}

		public int getGid() {
			return gid;
		}

		public void setGid(int gid) {
			this.gid = gid;
		}

		public String getGname() {
			return gname;
		}

		public void setGname(String gname) {
			this.gname = gname;
		}

		public String getPwd() {
			return pwd;
		}

		public void setPwd(String pwd) {
			this.pwd = pwd;
		}
		
	}
}
