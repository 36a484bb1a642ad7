/*
 * Holds the match rule query result: a response code, the remaining bridge coin count and a list
 * of RespPkMatchType match modes. Each value is private behind a plain getter and setter.
 */
package cn.net.fendario.xrbridge.entity;

import java.util.ArrayList;

/**
 * 比赛规则
 */
public class RespMatchQuery {
	/**请求响应码*/
	private String rcode;
	/**剩余桥币数*/
	private int remaincoin;
	
	public String getRcode() {
		return rcode;
	}
	public void setRcode(String rcode) {
		this.rcode = rcode;
	}
	public int getRemaincoin() {
		return remaincoin;
	}
	public void setRemaincoin(int remaincoin) {
		this.remaincoin = remaincoin;
	}
	
	/**比赛方式*/
	private ArrayList<RespPkMatchType> pks;
	public ArrayList<RespPkMatchType> getPks() {
		return pks;
	}
	public void setPks(ArrayList<RespPkMatchType> pks) {
		this.pks = pks;
	}
	
}
