/*
 * Adds a display name and a picture address in portraituri to the inherited rcode and msg.
 */
package cn.net.fendario.xrbridge.entity;

/**
 * Name and picture of a chat user.
 */
public class RespRongGetUserInfo extends RespRcodeMsg {

	private String name;
	private String portraituri;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPortraituri() {
		return portraituri;
	}

	public void setPortraituri(String portraituri) {
		this.portraituri = portraituri;
	}
}
