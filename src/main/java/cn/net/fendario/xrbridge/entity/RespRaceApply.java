package cn.net.fendario.xrbridge.entity;

/**
 * Response of applying for a race PK.
 */
public class RespRaceApply extends RespRcodeMsg {

	private int rarrid;

	public int getRarrid() {
		return rarrid;
	}

	public void setRarrid(int rarrid) {
		this.rarrid = rarrid;
	}
}
