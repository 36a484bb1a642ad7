/*
 * Serializable response holding only a result-code string, which is public and also reachable
 * through its getter and setter.
 */
package cn.net.fendario.xrbridge.entity;

import java.io.Serializable;

public class RespFriendDel implements Serializable{

	private static final long serialVersionUID = 406892145928410768L;
	public String rcode;


	public String getRcode() {
		return rcode;
	}
	public void setRcode(String rcode) {
		this.rcode = rcode;
	}
}
