/*
 * A bean for one table: fields ending in 1 describe the first side and those ending in 2 the
 * second, each side with uid, lut, name and a vp string. The accessors only store and return
 * values.
 */
package cn.net.fendario.xrbridge.entity;

/**
 * One table of a championship round: two sides and their scores.
 */
public class Cptournament {

	private int uid1;
	private int lut1;
	private String name1;
	/**
	 * vp1 and vp2 are strings, not numbers, so a caller that compares or adds scores has to parse
	 * them first.
	 */
	private String vp1;
	private int uid2;
	private int lut2;
	private String name2;
	private String vp2;
	/**
	 * -1 when the table has no match to open
	 */
	private int cmtid;

	public int getUid1() {
		return uid1;
	}

	public void setUid1(int uid1) {
		this.uid1 = uid1;
	}

	public int getLut1() {
		return lut1;
	}

	public void setLut1(int lut1) {
		this.lut1 = lut1;
	}

	public String getName1() {
		return name1;
	}

	public void setName1(String name1) {
		this.name1 = name1;
	}

	public String getVp1() {
		return vp1;
	}

	public void setVp1(String vp1) {
		this.vp1 = vp1;
	}

	public int getUid2() {
		return uid2;
	}

	public void setUid2(int uid2) {
		this.uid2 = uid2;
	}

	public int getLut2() {
		return lut2;
	}

	public void setLut2(int lut2) {
		this.lut2 = lut2;
	}

	public String getName2() {
		return name2;
	}

	public void setName2(String name2) {
		this.name2 = name2;
	}

	public String getVp2() {
		return vp2;
	}

	public void setVp2(String vp2) {
		this.vp2 = vp2;
	}

	/**
	 * cmtid reads 0, not -1, until set, so a table with no match to open only gets -1 when
	 * setCmtid(-1) is called.
	 */
	public int getCmtid() {
		return cmtid;
	}

	public void setCmtid(int cmtid) {
		this.cmtid = cmtid;
	}
}
