package cn.net.fendario.xrbridge.entity;

import java.io.Serializable;

/**
 * A recommended group offered at registration.
 */
public class RecomendGroups implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private int gid;
	/**
	 * True once the user has joined it
	 */
	private boolean add;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getGid() {
		return gid;
	}

	public void setGid(int gid) {
		this.gid = gid;
	}

	public boolean isAdd() {
		return add;
	}

	public void setAdd(boolean add) {
		this.add = add;
	}
}
