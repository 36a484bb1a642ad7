/*
 * Holds a result code plus a set of string fields and three int fields (Isf, pkid, ispk), all
 * stored exactly as passed with no validation. Several fields start with a capital letter while
 * their accessors use the usual getX form. An accessor-based mapper therefore sees lower-case
 * property names, and a field-based one sees the capitalized names.
 */
package cn.net.fendario.xrbridge.entity;

public class RespFInfo {

	private String Rcode;
	private String name;
	private String nickname;
	private String url;
	private String vip;

	/**
	 * Regt, Exp, Best, Last and Llt are kept as raw strings, so no parsing or format check happens
	 * here.
	 */
	private String Regt;
	private String Exp;
	private String Best;
	private String Last;
	private String Llt;
	/**
	 * Isf and ispk are ints rather than booleans, so any value is accepted, and unset they read as
	 * 0.
	 */
	private int Isf;
	private String lastpk;
	private int pkid;
	private int ispk;
	private String pkwin;
	private String pkresult;
	private String levelscore;
	private String bidsystem;  //叫牌
	/**
	 * pknum is held as a String even though it describes a count. Callers must parse it before
	 * doing arithmetic and must handle non-numeric text themselves.
	 */
	private String pknum;  //PK获胜场数
	private String honor;
	
	
    public String getVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public String getBidsystem() {
	    return bidsystem;
    }

	public void setBidsystem(String bidsystem) {
	    this.bidsystem = bidsystem;
    }

	public String getNickname() {
	    return nickname;
    }

	public void setNickname(String nickname) {
	    this.nickname = nickname;
    }

	public String getPkwin() {
	    return pkwin;
    }

	public void setPkwin(String pkwin) {
	    this.pkwin = pkwin;
    }

	public String getRcode() {
		return Rcode;
	}

	public void setRcode(String rcode) {
		Rcode = rcode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getRegt() {
		return Regt;
	}

	public void setRegt(String regt) {
		Regt = regt;
	}

	public String getExp() {
		return Exp;
	}

	public void setExp(String exp) {
		Exp = exp;
	}

	public String getBest() {
		return Best;
	}

	public void setBest(String best) {
		Best = best;
	}

	public String getLast() {
		return Last;
	}

	public void setLast(String last) {
		Last = last;
	}

	public String getLlt() {
		return Llt;
	}

	public void setLlt(String llt) {
		Llt = llt;
	}

	public int getIsf() {
		return Isf;
	}

	public void setIsf(int isf) {
		Isf = isf;
	}

	public String getPkresult() {
		return pkresult;
	}

	public void setPkresult(String pkresult) {
		this.pkresult = pkresult;
	}

	public String getLastpk() {
		return lastpk;
	}

	public void setLastpk(String lastpk) {
		this.lastpk = lastpk;
	}

	public int getIspk() {
		return ispk;
	}

	public void setIspk(int ispk) {
		this.ispk = ispk;
	}

	public int getPkid() {
		return pkid;
	}

	public void setPkid(int pkid) {
		this.pkid = pkid;
	}

	public String getLevelscore() {
		return levelscore;
	}

	public void setLevelscore(String levelscore) {
		this.levelscore = levelscore;
	}

	public String getPknum() {
		return pknum;
	}

	public void setPknum(String pknum) {
		this.pknum = pknum;
	}

	public String getHonor() {
		return honor;
	}

	public void setHonor(String honor) {
		this.honor = honor;
	}
}
