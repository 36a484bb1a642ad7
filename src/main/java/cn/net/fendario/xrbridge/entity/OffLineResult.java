/*
 * Seven text fields for one deal, with getters and setters and no logic; RespOffLineShowResult
 * keeps one per deal in its datas list.
 */
package cn.net.fendario.xrbridge.entity;

/**
 * Both tables' result of one deal of an offline match.
 */
public class OffLineResult {

	/**
	 * The m-prefixed and f-prefixed fields come in matching triples (mcl/fcl, mc/fc, mr/fr), the
	 * same prefixes as mteamname/fteamname in RespOffLineShowResult; keep each pair in step when
	 * adding a field.
	 */
	private String mcl;
	private String mc;
	private String mr;
	private String fcl;
	private String fc;
	private String fr;
	/**
	 * Kept as a String like the rest, so any arithmetic on it needs parsing first.
	 */
	private String imp;

	public String getMcl() {
		return mcl;
	}

	public void setMcl(String mcl) {
		this.mcl = mcl;
	}

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public String getMr() {
		return mr;
	}

	public void setMr(String mr) {
		this.mr = mr;
	}

	public String getFcl() {
		return fcl;
	}

	public void setFcl(String fcl) {
		this.fcl = fcl;
	}

	public String getFc() {
		return fc;
	}

	public void setFc(String fc) {
		this.fc = fc;
	}

	public String getFr() {
		return fr;
	}

	public void setFr(String fr) {
		this.fr = fr;
	}

	public String getImp() {
		return imp;
	}

	public void setImp(String imp) {
		this.imp = imp;
	}
}
