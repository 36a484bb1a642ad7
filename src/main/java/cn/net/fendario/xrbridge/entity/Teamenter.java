package cn.net.fendario.xrbridge.entity;

import java.io.Serializable;

/**
 * Result entry state of one team of an offline match.
 */
public class Teamenter implements Serializable {

	private static final long serialVersionUID = 1L;

	private int teamid;
	private String entername;
	/**
	 * 0 when the team can be opened
	 */
	private int click;
	/**
	 * Null when nothing is entered
	 */
	private Integer finishnum;

	public int getTeamid() {
		return teamid;
	}

	public void setTeamid(int teamid) {
		this.teamid = teamid;
	}

	public String getEntername() {
		return entername;
	}

	public void setEntername(String entername) {
		this.entername = entername;
	}

	public int getClick() {
		return click;
	}

	public void setClick(int click) {
		this.click = click;
	}

	public Integer getFinishnum() {
		return finishnum;
	}

	public void setFinishnum(Integer finishnum) {
		this.finishnum = finishnum;
	}
}
