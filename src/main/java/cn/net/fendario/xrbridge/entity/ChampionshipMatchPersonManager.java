/*
 * A plain bean for one signed-up player: uid, lut, name and pin each sit behind a getter and
 * setter, with no checks or derived values.
 */
package cn.net.fendario.xrbridge.entity;

/**
 * A player signed up for a championship.
 */
public class ChampionshipMatchPersonManager {

	/**
	 * Both int fields read 0 until set.
	 */
	private int uid;
	private int lut;
	private String name;
	private String pin;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getLut() {
		return lut;
	}

	public void setLut(int lut) {
		this.lut = lut;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}
}
