/*
 * Plain holder for one row of a score ranking, filled by setters and read by getters, with no
 * checks on any field.
 */
package cn.net.fendario.xrbridge.entity;

/**
 * One player in the score ranking.
 */
public class ScoreRank {

	/**
	 * The int fields read as 0, never null, when they were not set.
	 */
	private int rank;
	private int uid;
	private int lut;
	private String uname;
	private String ls;

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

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

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getLs() {
		return ls;
	}

	public void setLs(String ls) {
		this.ls = ls;
	}
}
