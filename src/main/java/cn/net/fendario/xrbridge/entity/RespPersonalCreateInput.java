/*
 * Serializable holder for the inputs of a personally started match: a message, a
 * PersonalCreateInputConf, a response code, a remark link, a coin count, the match name, real name
 * and phone, the reward coupon count and the participant count. All fields are private behind
 * plain accessors.
 */
package cn.net.fendario.xrbridge.entity;

import java.io.Serializable;

/**
 * 个人发起比赛的输入信息
 */
public class RespPersonalCreateInput implements Serializable{
	private static final long serialVersionUID = 1L;
	private String msg;
	/**
	 * Default Java serialization writes conf too. PersonalCreateInputConf must therefore be
	 * Serializable, or writing an instance with a non-null conf throws NotSerializableException.
	 */
	private PersonalCreateInputConf conf;
	private String rcode;
	private String remarkurl;
	private int coinnum;
	private String matchname;
	private String realname;
	private String tel;
	private int reward;//需要奖励的彩劵数目
	/**
	 * An int, so it reads 0 when the count was never set.
	 */
	private int usernum;//管理员端个人发起比赛参与人数
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public PersonalCreateInputConf getConf() {
		return conf;
	}
	public void setConf(PersonalCreateInputConf conf) {
		this.conf = conf;
	}
	public String getRcode() {
		return rcode;
	}
	public void setRcode(String rcode) {
		this.rcode = rcode;
	}
	public String getRemarkurl() {
		return remarkurl;
	}
	public void setRemarkurl(String remarkurl) {
		this.remarkurl = remarkurl;
	}
	public int getCoinnum() {
		return coinnum;
	}
	public void setCoinnum(int coinnum) {
		this.coinnum = coinnum;
	}
	public String getMatchname() {
		return matchname;
	}
	public void setMatchname(String matchname) {
		this.matchname = matchname;
	}
	public String getRealname() {
		return realname;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public int getReward() {
		return reward;
	}
	public void setReward(int reward) {
		this.reward = reward;
	}
	public int getUsernum() {
		return usernum;
	}
	public void setUsernum(int usernum) {
		this.usernum = usernum;
	}
}
