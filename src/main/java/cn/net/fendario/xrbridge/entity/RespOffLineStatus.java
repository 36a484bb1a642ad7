/*
 * Serializable holder of a club sign-up status: a status code, a message, a refresh interval, a
 * response code, an int pbnnums and a list of Teamenter team entries. All fields are private with
 * plain accessors. Ints default to 0, so an unset status reads as under review (status=0 in its
 * doc), while the strings and the list default to null.
 */
package cn.net.fendario.xrbridge.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 俱乐部报名的状态
 */
public class RespOffLineStatus implements Serializable{
	private static final long serialVersionUID = 1L;
    /**
     * status=1 报名名额 status=0 审核中 status=-1 被拒绝 status=2 已通过
     */
    private int status;
	
	/**返回消息*/
	private String msg;
	/**下次刷新时间*/
	private int flushinterval;
	/**请求响应码*/
	private String rcode;
	private int pbnnums;
	/**组队情况*/
	private ArrayList<Teamenter> teamenter;
	
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public int getFlushinterval() {
		return flushinterval;
	}
	public void setFlushinterval(int flushinterval) {
		this.flushinterval = flushinterval;
	}
	public String getRcode() {
		return rcode;
	}
	public void setRcode(String rcode) {
		this.rcode = rcode;
	}
	public int getPbnnums() {
		return pbnnums;
	}
	public void setPbnnums(int pbnnums) {
		this.pbnnums = pbnnums;
	}
	public ArrayList<Teamenter> getTeamenter() {
		return teamenter;
	}
	public void setTeamenter(ArrayList<Teamenter> teamenter) {
		this.teamenter = teamenter;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}

}
