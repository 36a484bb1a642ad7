/*
 * Holds a friend-search result: a response code in the field Rcode and a list of FriendAdd
 * entries, both null until set.
 */
package cn.net.fendario.xrbridge.entity;

import java.util.ArrayList;

/**
 * 搜索添加好友的返回结果
 */
public class RespSearchAdd {
	
	private String Rcode;
	
	private ArrayList<FriendAdd> fs;

	public String getRcode() {
		return Rcode;
	}

	public void setRcode(String rcode) {
		Rcode = rcode;
	}

	public ArrayList<FriendAdd> getFs() {
		return fs;
	}

	public void setFs(ArrayList<FriendAdd> fs) {
		this.fs = fs;
	}
	
}
