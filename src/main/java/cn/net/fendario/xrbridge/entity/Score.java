/*
 * Holds one row with a rank: rank, uid and lut as ints defaulting to 0, a name, a nullable Double
 * tvp and vp kept as a string.
 */
package cn.net.fendario.xrbridge.entity;

public class Score {
	private int rank;
	private int uid;
	private int lut;
	private String name;
	private Double tvp;
	private String vp;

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

	public Double getTvp() {
		return tvp;
	}

	public void setTvp(Double tvp) {
		this.tvp = tvp;
	}

	public String getVp() {
		return vp;
	}

	public void setVp(String vp) {
		this.vp = vp;
	}

	/**
	 * Prints every field in declaration order; a null name, tvp or vp shows as the text null.
	 */
	public String toString() {
		return "Score [rank=" + rank + ", uid=" + uid + ", lut=" + lut
				+ ", name=" + name + ", tvp=" + tvp + ", vp=" + vp + "]";
	}
}
