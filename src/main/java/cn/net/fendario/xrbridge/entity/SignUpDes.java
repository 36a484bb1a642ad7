package cn.net.fendario.xrbridge.entity;

import java.io.Serializable;

/**
 * One input asked for at match sign-up.
 */
public class SignUpDes implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	/**
	 * Hint of the input
	 */
	private String des;
	/**
	 * 1 when the input is the real name
	 */
	private int isname;
	/**
	 * 1 when it cannot be empty
	 */
	private int must;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public int getIsname() {
		return isname;
	}

	public void setIsname(int isname) {
		this.isname = isname;
	}

	public int getMust() {
		return must;
	}

	public void setMust(int must) {
		this.must = must;
	}
}
