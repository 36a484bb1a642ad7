package cn.net.fendario.xrbridge.entity;

import java.util.ArrayList;

/**
 * State of the user in the people match.
 */
public class RespRecoverPortal extends RespRcodeMsg {

	/**
	 * Match to enter; 0 or less when there is none
	 */
	private int matchid;
	/**
	 * Pending invitations, each in the text form the push message has
	 */
	private ArrayList<String> apply;

	public int getMatchid() {
		return matchid;
	}

	public void setMatchid(int matchid) {
		this.matchid = matchid;
	}

	public ArrayList<String> getApply() {
		return apply;
	}

	public void setApply(ArrayList<String> apply) {
		this.apply = apply;
	}
}
