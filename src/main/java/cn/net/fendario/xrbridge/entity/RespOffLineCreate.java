package cn.net.fendario.xrbridge.entity;

/**
 * Response of creating an offline match.
 */
public class RespOffLineCreate extends RespRcodeMsg {

	private int matchid;

	public int getMatchid() {
		return matchid;
	}

	public void setMatchid(int matchid) {
		this.matchid = matchid;
	}
}
