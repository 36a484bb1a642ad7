/*
 * Set-up state of a people match: status, url, participants as ApplyFriend entries, whether the
 * user created it, the match id and the creator id, on top of the inherited rcode and msg.
 */
package cn.net.fendario.xrbridge.entity;

import java.util.ArrayList;

/**
 * State of a people match that is being set up.
 */
public class RespGetReady extends RespRcodeMsg {

	private int status;
	private String url;
	private ArrayList<ApplyFriend> userinfo;
	/**
	 * iscreater is an int flag and creater an id; both are set independently, so nothing here
	 * keeps them consistent.
	 */
	private int iscreater;
	private int matchid;
	private int creater;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public ArrayList<ApplyFriend> getUserinfo() {
		return userinfo;
	}

	public void setUserinfo(ArrayList<ApplyFriend> userinfo) {
		this.userinfo = userinfo;
	}

	public int getIscreater() {
		return iscreater;
	}

	public void setIscreater(int iscreater) {
		this.iscreater = iscreater;
	}

	public int getMatchid() {
		return matchid;
	}

	public void setMatchid(int matchid) {
		this.matchid = matchid;
	}

	public int getCreater() {
		return creater;
	}

	public void setCreater(int creater) {
		this.creater = creater;
	}
}
