/*
 * Serializable holder for the card-appointment page data: a list of Bidsystem entries, recommended
 * groups, an error message, a response code and the user's latest id. The fields are public and
 * also have accessors. None is initialised, so lists that were never set are null.
 */
package cn.net.fendario.xrbridge.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 约牌页面获取拉取数据
 */
public class RespListBidsystem implements Serializable {
	private static final long serialVersionUID = 4316430707424728919L;

	public ArrayList<Bidsystem> datas; //牌种列表数据

	public ArrayList<RecomendGroups> groups;//群组推荐
	
	/**
	 * 错误提示内容
	 */
	public String msg;

	public String rcode; // 成功=1

	/**
	 * mybs is a String, not an int, so the id is kept as text.
	 */
	public String mybs; // 用户最新约封存id

	  
	public ArrayList<RecomendGroups> getGroups() {
		return groups;
	}

	public void setGroups(ArrayList<RecomendGroups> groups) {
		this.groups = groups;
	}

	public String getRcode() {
		return rcode;
	}

	public void setRcode(String rcode) {
		this.rcode = rcode;
	}

	public String getMybs() {
		return mybs;
	}

	public void setMybs(String mybs) {
		this.mybs = mybs;
	}
	
	public ArrayList<Bidsystem> getDatas() {
		return datas;
	}

	public void setDatas(ArrayList<Bidsystem> datas) {
		this.datas = datas;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
