/*
 * Adds to RespRcodeMsg a title, a user match info string and a list of LookGroupInfo entries, each
 * private behind a plain getter and setter.
 */
package cn.net.fendario.xrbridge.entity;

import java.util.ArrayList;

public class RespLook  extends RespRcodeMsg{
	private String title;
	private String usermatchinfo;
	/**
	 * Null until setGroupinfo is called, so callers that iterate it must handle null.
	 */
	private ArrayList<LookGroupInfo> groupinfo;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUsermatchinfo() {
		return usermatchinfo;
	}
	public void setUsermatchinfo(String usermatchinfo) {
		this.usermatchinfo = usermatchinfo;
	}
	public ArrayList<LookGroupInfo> getGroupinfo() {
		return groupinfo;
	}
	public void setGroupinfo(ArrayList<LookGroupInfo> groupinfo) {
		this.groupinfo = groupinfo;
	}
	
}
