/*
 * Holds one team's id, name and its list of OffLinePbninfo deal entries;
 * RespOffLineEnterResultInput carries a list of these, one per team.
 */
package cn.net.fendario.xrbridge.entity;

import java.util.ArrayList;

/**
 * The deals of one team.
 */
public class OffLineEnterResultInput {

	private int teamid;
	private String teamname;
	/**
	 * Null until set; the getter returns this same list rather than a copy, so edits by a caller
	 * change this object.
	 */
	private ArrayList<OffLinePbninfo> pbninfo;

	public int getTeamid() {
		return teamid;
	}

	public void setTeamid(int teamid) {
		this.teamid = teamid;
	}

	public String getTeamname() {
		return teamname;
	}

	public void setTeamname(String teamname) {
		this.teamname = teamname;
	}

	public ArrayList<OffLinePbninfo> getPbninfo() {
		return pbninfo;
	}

	public void setPbninfo(ArrayList<OffLinePbninfo> pbninfo) {
		this.pbninfo = pbninfo;
	}
}
