/*
 * One row of a race ranking: position, uid, lut, name, score, number of matches and rarrid. score
 * and rnum stay as text, while rank and the ids are ints.
 */
package cn.net.fendario.xrbridge.entity;

/**
 * One player in a race ranking.
 */
public class RaceRank {

	private int rank;
	private int uid;
	private int lut;
	private String name;
	private String score;
	/**
	 * Number of matches played
	 */
	private String rnum;
	/**
	 * rarrid also appears in RespRaceApply, which returns it after applying for a race PK.
	 */
	private int rarrid;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getRnum() {
		return rnum;
	}

	public void setRnum(String rnum) {
		this.rnum = rnum;
	}

	public int getRarrid() {
		return rarrid;
	}

	public void setRarrid(int rarrid) {
		this.rarrid = rarrid;
	}
}
