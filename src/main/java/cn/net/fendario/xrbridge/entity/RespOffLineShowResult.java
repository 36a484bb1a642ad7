/*
 * Final offline match result: both team names, each team's imp total as text, the win code, a
 * status, and one OffLineResult per deal in datas, plus rcode and msg from RespRcodeMsg.
 */
package cn.net.fendario.xrbridge.entity;

import java.util.ArrayList;

/**
 * Final result of an offline match.
 */
public class RespOffLineShowResult extends RespRcodeMsg {

	private String mteamname;
	private String fteamname;
	/**
	 * mimp and fimp are Strings, so comparing totals needs parsing; win is stored on its own and
	 * is not derived from them here.
	 */
	private String mimp;
	private String fimp;
	/**
	 * 1 first team, 2 second team, 3 both
	 */
	private int win;
	private int status;
	private ArrayList<OffLineResult> datas;

	public String getMteamname() {
		return mteamname;
	}

	public void setMteamname(String mteamname) {
		this.mteamname = mteamname;
	}

	public String getFteamname() {
		return fteamname;
	}

	public void setFteamname(String fteamname) {
		this.fteamname = fteamname;
	}

	public String getMimp() {
		return mimp;
	}

	public void setMimp(String mimp) {
		this.mimp = mimp;
	}

	public String getFimp() {
		return fimp;
	}

	public void setFimp(String fimp) {
		this.fimp = fimp;
	}

	public int getWin() {
		return win;
	}

	public void setWin(int win) {
		this.win = win;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public ArrayList<OffLineResult> getDatas() {
		return datas;
	}

	public void setDatas(ArrayList<OffLineResult> datas) {
		this.datas = datas;
	}
}
