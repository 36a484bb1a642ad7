/*
 * Plain serializable data holder for group messages (announcements): a list of GroupMsg entries, a
 * response code, the highest record id, two int flags, the id of the group with the new
 * announcement and a link. It has no logic. The fields are public and also have getter and setter
 * pairs, so direct field access and the accessors read and write the same state.
 */
package cn.net.fendario.xrbridge.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 群组消息(群公告)信息
 */
public class RespGroupMsg implements Serializable{
	/**
	 * A fixed serialVersionUID; changing it makes earlier serialized instances fail to deserialize
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 群组信息列表
	 */
	public ArrayList<GroupMsg> datas;
	/**
	 * 返回响应码
	 */
	public String rcode;
	/**
	 * 最大记录Id
	 */
	public int maxid;
	/**
	 * 是否可以申请俱乐部
	 */
	public int creategoffline;
	/**
	 * 是否可以申请45人以上对局
	 */
	public int creatematch; 
	
	/**
	 * 新公告的群id
	 * 
	 */
	public int gmid;
	
	/**
	 * 链接
	 */
	public String url;

	public int getCreategoffline() {
		return creategoffline;
	}

	public void setCreategoffline(int creategoffline) {
		this.creategoffline = creategoffline;
	}

	public int getCreatematch() {
		return creatematch;
	}

	public void setCreatematch(int creatematch) {
		this.creatematch = creatematch;
	}

	public ArrayList<GroupMsg> getDatas() {
		return datas;
	}

	public void setDatas(ArrayList<GroupMsg> datas) {
		this.datas = datas;
	}

	public String getRcode() {
		return rcode;
	}

	public void setRcode(String rcode) {
		this.rcode = rcode;
	}

	public int getMaxid() {
		return maxid;
	}

	public void setMaxid(int maxid) {
		this.maxid = maxid;
	}
    
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getGmid() {
		return gmid;
	}

	public void setGmid(int gmid) {
		this.gmid = gmid;
	}
				
}
