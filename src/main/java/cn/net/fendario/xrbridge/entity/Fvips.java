/*
 * A serializable bean that pairs a friend's fid with a vip string; until set, fid reads 0 and vip
 * reads null.
 */
package cn.net.fendario.xrbridge.entity;

import java.io.Serializable;

/**
 * VIP mark of one friend.
 */
public class Fvips implements Serializable {

	private static final long serialVersionUID = 1L;

	private String vip;
	private int fid;

	public String getVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public int getFid() {
		return fid;
	}

	public void setFid(int fid) {
		this.fid = fid;
	}
}
