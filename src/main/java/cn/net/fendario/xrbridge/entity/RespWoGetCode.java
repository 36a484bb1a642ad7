package cn.net.fendario.xrbridge.entity;

/**
 * Response of asking for a phone payment code.
 */
public class RespWoGetCode extends RespRcodeMsg {

	private String ordernum;

	public String getOrdernum() {
		return ordernum;
	}

	public void setOrdernum(String ordernum) {
		this.ordernum = ordernum;
	}
}
