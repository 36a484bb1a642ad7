/*
 * Adds a message id and a pkid to the rcode and msg inherited from RespRcodeMsg.
 */
package cn.net.fendario.xrbridge.entity;

/**
 * Response of starting a PK.
 */
public class RespCreate extends RespRcodeMsg {

	private int msgid;
	private int pkid;

	public int getMsgid() {
		return msgid;
	}

	public void setMsgid(int msgid) {
		this.msgid = msgid;
	}

	public int getPkid() {
		return pkid;
	}

	public void setPkid(int pkid) {
		this.pkid = pkid;
	}
}
