/*
 * Carries a match sign-up response as a serializable bean in which each field has a matching
 * getter and setter that neither check nor convert values. The int fields read 0 until set, while
 * the String and list fields read null, so a caller can't tell an unset count from a real zero.
 */
package cn.net.fendario.xrbridge.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 比赛报名返回数据
 */
public class RespSignPut implements Serializable{
	/**
	 * Java serialization compares this number, and a stream written with a different value fails
	 * to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String rcode;
	private String msg;
	/**
	 * Serializing this object also serializes the list, so every element must itself be
	 * serializable or writing fails.
	 */
	private ArrayList<SignUpDes> realinfo;
	private int coinnum;
	private int matchcode;
	/**瑞士比赛奖池积分*/
	private int matchpoint;
	/**瑞士比赛奖池本币积分*/
	private int matchpointrate;
	public int getMatchpoint() {
		return matchpoint;
	}
	public void setMatchpoint(int matchpoint) {
		this.matchpoint = matchpoint;
	}
	public int getMatchpointrate() {
		return matchpointrate;
	}
	public void setMatchpointrate(int matchpointrate) {
		this.matchpointrate = matchpointrate;
	}
	private int setcm;
	private String name;
	private String carddes;
	private int cardphoto;
	private int matchcoinnum;
	
	public int getSetcm() {
		return setcm;
	}
	public void setSetcm(int setcm) {
		this.setcm = setcm;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCarddes() {
		return carddes;
	}
	public void setCarddes(String carddes) {
		this.carddes = carddes;
	}
	public int getCardphoto() {
		return cardphoto;
	}
	public void setCardphoto(int cardphoto) {
		this.cardphoto = cardphoto;
	}
	public int getMatchcoinnum() {
		return matchcoinnum;
	}
	public void setMatchcoinnum(int matchcoinnum) {
		this.matchcoinnum = matchcoinnum;
	}
	public String getRcode() {
		return rcode;
	}
	public void setRcode(String rcode) {
		this.rcode = rcode;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public ArrayList<SignUpDes> getRealinfo() {
		return realinfo;
	}
	public void setRealinfo(ArrayList<SignUpDes> realinfo) {
		this.realinfo = realinfo;
	}
	public int getMatchcode() {
		return matchcode;
	}
	public void setMatchcode(int matchcode) {
		this.matchcode = matchcode;
	}
	public int getCoinnum() {
		return coinnum;
	}
	public void setCoinnum(int coinnum) {
		this.coinnum = coinnum;
	}
	
	
}
