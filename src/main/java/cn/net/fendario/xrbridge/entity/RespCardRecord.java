/*
 * Groups lists of Record entries under eight separate keys, together with a result-code string and
 * an int size. Every list holds the same nested Record type, so one Record shape carries fields
 * for several kinds of entry. A given Record may leave many of its fields at null or 0. Each list
 * is stored and returned by reference with no copying. Only the nested Record implements
 * Serializable.
 */
package cn.net.fendario.xrbridge.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class RespCardRecord {
  private ArrayList<Record> dt;
  private ArrayList<Record> om;
  private ArrayList<Record> gm;
  private ArrayList<Record> race;
  private ArrayList<Record> dc;
  /**
   * rcode is a free-form string; this class never checks or interprets it.
   */
  private String rcode;
  /**
   * size is set on its own and is not derived from any list's length, so nothing here keeps it in
   * step with the lists.
   */
  private int size;
  private ArrayList<Record> cm;
  private ArrayList<Record> pk;
  private ArrayList<Record> peo;
  
  /**
   * Getters hand back the stored list itself, not a copy, so a caller that adds to or clears it
   * changes this response.
   */
  public ArrayList<Record> getPeo() {
	return peo;
}

public ArrayList<Record> getOm() {
	return om;
}

public void setOm(ArrayList<Record> om) {
	this.om = om;
}

public void setPeo(ArrayList<Record> peo) {
	this.peo = peo;
}

public ArrayList<Record> getDc() {
	return dc;
}

public void setDc(ArrayList<Record> dc) {
	this.dc = dc;
}

public ArrayList<Record> getRace() {
	return race;
}

public void setRace(ArrayList<Record> race) {
	this.race = race;
}

public String getRcode() {
	return rcode;
}

public void setRcode(String rcode) {
	this.rcode = rcode;
}

public int getSize() {
	return size;
}

public void setSize(int size) {
	this.size = size;
}

public ArrayList<Record> getDt() {
	return dt;
}

public void setDt(ArrayList<Record> dt) {
	this.dt = dt;
}

public ArrayList<Record> getGm() {
	return gm;
}

public void setGm(ArrayList<Record> gm) {
	this.gm = gm;
}

public ArrayList<Record> getPk() {
	return pk;
}

public void setPk(ArrayList<Record> pk) {
	this.pk = pk;
}

public ArrayList<Record> getCm() {
	return cm;
}

public void setCm(ArrayList<Record> cm) {
	this.cm = cm;
}

/**
 * Record is the single entry type shared by all eight lists. Being a static nested class, it can
 * be built without an outer RespCardRecord instance. It implements Serializable with a fixed
 * serialVersionUID, so streams stay compatible while its fields are unchanged.
 */
public static class Record implements Serializable{
	
	private static final long serialVersionUID = -1458557782509038581L;
	private String name;
	private String signurl;
	private int racetype;  //叫牌副的竞赛类型
	private int raceid; //叫牌副的竞赛id
	/**
	 * rnum is a String rather than a number, so it keeps whatever text the sender gives, including
	 * leading zeros.
	 */
	private String rnum;   //叫牌副的竞赛期数
	private String con;   //叫牌副的叫牌过程描述
	private String tags;
	private String dec;   //叫牌副的解析过程描述
	private String score;  //叫牌副的成绩描述
	private String date;   //多日局的日期
	private String rank;   //多日局的名次
	private String result;  //多日局的一日结果
	private String fname;
	private int gmid;       //多日局id
	private String gname;   //多日局名
	private int pkid;
	private int cmid;       //定局id
	private String imp;     //定局的局情
	/**
	 * id sits alongside cmid, gmid and dealid; nothing here copies one into another, so each must
	 * be set on its own.
	 */
	private int id;          //定局或多日局id
	private int dealid;     //定局id
	private int matchid;    //单局竞赛id
	/**
	 * matchtype is an unchecked integer code; when unset it reads as 0.
	 */
	private int matchtype;
	private String opponent1;  //个人赛，第一组人名
	private String opponent2;   //传统个人赛，第二组人名
	public int getMatchtype() {
		return matchtype;
	}

	public void setMatchtype(int matchtype) {
		this.matchtype = matchtype;
	}

	public String getOpponent1() {
		return opponent1;
	}

	public void setOpponent1(String opponent1) {
		this.opponent1 = opponent1;
	}

	public String getOpponent2() {
		return opponent2;
	}

	public void setOpponent2(String opponent2) {
		this.opponent2 = opponent2;
	}

	public int getMatchid() {
		return matchid;
	}

	public void setMatchid(int matchid) {
		this.matchid = matchid;
	}

	public String getCon() {
		return con;
	}

	public void setCon(String con) {
		this.con = con;
	}

	public String getDec() {
		return dec;
	}

	public void setDec(String dec) {
		this.dec = dec;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public int getDealid() {
		return dealid;
	}

	public void setDealid(int dealid) {
		this.dealid = dealid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public int getRacetype() {
		return racetype;
	}

	public void setRacetype(int racetype) {
		this.racetype = racetype;
	}

	public int getRaceid() {
		return raceid;
	}

	public void setRaceid(int raceid) {
		this.raceid = raceid;
	}

	public String getRnum() {
		return rnum;
	}

	public void setRnum(String rnum) {
		this.rnum = rnum;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public int getGmid() {
		return gmid;
	}

	public void setGmid(int gmid) {
		this.gmid = gmid;
	}

	public String getGname() {
		return gname;
	}

	public void setGname(String gname) {
		this.gname = gname;
	}

	public int getPkid() {
		return pkid;
	}

	public void setPkid(int pkid) {
		this.pkid = pkid;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public String getImp() {
		return imp;
	}

	public void setImp(String imp) {
		this.imp = imp;
	}

	public int getCmid() {
		return cmid;
	}

	public void setCmid(int cmid) {
		this.cmid = cmid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSignurl() {
		return signurl;
	}

	public void setSignurl(String signurl) {
		this.signurl = signurl;
	}
	
  }
}
