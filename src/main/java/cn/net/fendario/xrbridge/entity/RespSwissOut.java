package cn.net.fendario.xrbridge.entity;

/**
 * Response of leaving a Swiss match. quittype and index are set by the caller.
 */
public class RespSwissOut extends RespRcodeMsg {

	private int quittype;
	private int index;

	public int getQuittype() {
		return quittype;
	}

	public void setQuittype(int quittype) {
		this.quittype = quittype;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
