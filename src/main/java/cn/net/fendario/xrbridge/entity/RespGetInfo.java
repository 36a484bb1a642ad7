/*
 * Holds a result code and a wide set of profile and setting values, mixing Strings, primitive
 * ints, boxed Integers and one Float. The boxed fields (pushopen, coin, reset, resetstate,
 * resetcoin, resetcardnum, resetscore) start null, while the primitive ints start at 0. Callers
 * must therefore check the boxed ones before unboxing. The no-argument constructor leaves
 * everything at defaults, and the seven-argument constructor fills only rcode, username, portrait,
 * email, bidsystem, birthday and experice.
 */
package cn.net.fendario.xrbridge.entity;

import java.io.Serializable;

public class RespGetInfo implements Serializable{
  /**
   * The version is fixed at 1, so adding or removing fields keeps the same declared version. Java
   * serialization then fills missing fields with defaults instead of rejecting older streams.
   */
  private static final long serialVersionUID = 1L;
  private String rcode; //状态码
  private String username; //昵称
  private String portrait; //头像地址
  private String email; //邮件
  private String bidsystem; //叫牌
  private String birthday; //生日
  private String experice;
  private Integer pushopen;
  private int cardsound;
  private int direcreverse;
  private String updurl;
  /**
   * Because coin is boxed, an unset balance is null, which stays distinct from a real balance of
   * 0.
   */
  private Integer coin;  //乐豆
  private int agreeaddgroup;
  private int modnamecardnum;
  private String levelscore;
  private String honor;
  private String pknum;  //PK获胜场数
  /**
   * resetscore is a Float, so values carry single-precision rounding; for example 0.1f is not
   * exactly 0.1.
   */
  private Float resetscore;
 private Integer reset;
 private  Integer resetstate;
  private int changeconfirm;
  private String zqxmno;
  private String realname; //实名
  private String msisdn;  //电话
  private String pkwin;  //pk胜负
  private  Integer resetcoin;
  private  Integer resetcardnum;
  private String vip;
  private int bidsystemopen;
  
public int getBidsystemopen() {
	return bidsystemopen;
}
public void setBidsystemopen(int bidsystemopen) {
	this.bidsystemopen = bidsystemopen;
}
public String getVip() {
    return vip;
}
public void setVip(String vip) {
    this.vip = vip;
}
public int getChangeconfirm() {
	return changeconfirm;
}
public void setChangeconfirm(int changeconfirm) {
	this.changeconfirm = changeconfirm;
}
public int getCardsound() {
	return cardsound;
}
public void setCardsound(int cardsound) {
	this.cardsound = cardsound;
}
public int getDirecreverse() {
	return direcreverse;
}
public void setDirecreverse(int direcreverse) {
	this.direcreverse = direcreverse;
}
public int getAgreeaddgroup() {
	return agreeaddgroup;
}
public void setAgreeaddgroup(int agreeaddgroup) {
	this.agreeaddgroup = agreeaddgroup;
}
public int getModnamecardnum() {
	return modnamecardnum;
}
public void setModnamecardnum(int modnamecardnum) {
	this.modnamecardnum = modnamecardnum;
}
public String getMsisdn() {
	return msisdn;
}
public void setMsisdn(String msisdn) {
	this.msisdn = msisdn;
}
public String getRealname() {
	return realname;
}
public void setRealname(String realname) {
	this.realname = realname;
}
public String getZqxmno() {
	return zqxmno;
}
public void setZqxmno(String zqxmno) {
	this.zqxmno = zqxmno;
}
public Integer getPushopen() {
	return pushopen;
}
public void setPushopen(Integer pushopen) {
	this.pushopen = pushopen;
}
public Integer getResetcardnum() {
	return resetcardnum;
}
public void setResetcardnum(Integer resetcardnum) {
	this.resetcardnum = resetcardnum;
}
public Integer getReset() {
	return reset;
}
public void setReset(Integer reset) {
	this.reset = reset;
}
public Integer getResetstate() {
	return resetstate;
}
public void setResetstate(Integer resetstate) {
	this.resetstate = resetstate;
}
public Float getResetscore() {
	return resetscore;
}
public void setResetscore(Float resetscore) {
	this.resetscore = resetscore;
}
public Integer getResetcoin() {
	return resetcoin;
}
public void setResetcoin(Integer resetcoin) {
	this.resetcoin = resetcoin;
}
public Integer getCoin() {
	return coin;
}
public void setCoin(Integer coin) {
	this.coin = coin;
}
public String getPkwin() {
	return pkwin;
}
public void setPkwin(String pkwin) {
	this.pkwin = pkwin;
}
public String getExperice() {
	return experice;
}
public void setExperice(String experice) {
	this.experice = experice;
}
/**
 * Declaring the seven-argument constructor removes Java's implicit default one, so this explicit
 * constructor is what lets reflection-based code create an empty instance.
 */
public RespGetInfo(){    
}
/**
 * Assigns the seven parameters to the matching fields in order and leaves every other field null
 * or 0. Because all seven parameters are Strings, passing them in the wrong order still compiles
 * and silently stores values in the wrong fields.
 */
public RespGetInfo(String rcode, String username, String portrait, String email, String bidsystem,
		String birthday, String experice){
	this.rcode = rcode;
	this.username = username;
	this.portrait = portrait;
	this.email = email;
	this.bidsystem = bidsystem;
	this.birthday = birthday;
	this.experice = experice;
}
public String getRcode() {
	return rcode;
}
public void setRcode(String rcode) {
	this.rcode = rcode;
}
public String getUsername() {
	return username;
}
public void setUsername(String username) {
	this.username = username;
}
public String getPortrait() {
	return portrait;
}
public void setPortrait(String portrait) {
	this.portrait = portrait;
}
public String getEmail() {
	return email;
}
public void setEmail(String email) {
	this.email = email;
}
public String getBidsystem() {
	return bidsystem;
}
public void setBidsystem(String bidsystem) {
	this.bidsystem = bidsystem;
}
public String getBirthday() {
	return birthday;
}
public void setBirthday(String birthday) {
	this.birthday = birthday;
}
public String getUpdurl() {
	return updurl;
}
public void setUpdurl(String updurl) {
	this.updurl = updurl;
}
public String getLevelscore() {
	return levelscore;
}
public void setLevelscore(String levelscore) {
	this.levelscore = levelscore;
}
public String getHonor() {
	return honor;
}
public void setHonor(String honor) {
	this.honor = honor;
}
public String getPknum() {
	return pknum;
}
public void setPknum(String pknum) {
	this.pknum = pknum;
}
  

}
