/*
 * Holds the result of accepting an invitation to a game of more than 45 people: a response code, a
 * match id that is 0 when unset, and a message.
 */
package cn.net.fendario.xrbridge.entity;

/**
 * 接受45人以上邀请
 */
public class RespPeopleAccept {
	/**请求响应码*/
	private String rcode;
	/**赛事id*/
	private int matchid;
	/**返回响应消息*/
	private String msg;
	
	public String getRcode() {
		return rcode;
	}
	public void setRcode(String rcode) {
		this.rcode = rcode;
	}
	public int getMatchid() {
		return matchid;
	}
	public void setMatchid(int matchid) {
		this.matchid = matchid;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	
}
