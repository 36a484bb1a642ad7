package cn.net.fendario.xrbridge.entity;

import io.rong.imlib.model.Message;

/**
 * Response of sending a chat message. The sent message is kept with it by the caller.
 */
public class RespSendFriendMsg {

	private String rcode;
	private String time;
	private Message message;

	public String getRcode() {
		return rcode;
	}

	public void setRcode(String rcode) {
		this.rcode = rcode;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public Message getMessage() {
		return message;
	}

	public void setMessage(Message message) {
		this.message = message;
	}
}
