/*
 * Holds four integer settings in a mutable bean, read and written only through the paired getters
 * and setters. It implements Serializable with a fixed serialVersionUID, so its serialized form
 * keeps the same declared version across builds.
 */
package cn.net.fendario.xrbridge.entity;

import java.io.Serializable;

public class PersonalCreateInputConf implements Serializable{
	private static final long serialVersionUID = 1L;
private int initcoinnum;           //初始免费次数
  private int stepcoinnum;           //递增免费次数
  /**
   * No check keeps minusernum at or below maxusernum, and no setter rejects negatives; each stores
   * its argument as given.
   */
  private int minusernum;            //成局最小人数
private int maxusernum;            //最大人数

public int getInitcoinnum() {
	return initcoinnum;
}
public void setInitcoinnum(int initcoinnum) {
	this.initcoinnum = initcoinnum;
}
public int getStepcoinnum() {
	return stepcoinnum;
}
public void setStepcoinnum(int stepcoinnum) {
	this.stepcoinnum = stepcoinnum;
}
public int getMinusernum() {
	return minusernum;
}
public void setMinusernum(int minusernum) {
	this.minusernum = minusernum;
}
public int getMaxusernum() {
	return maxusernum;
}
public void setMaxusernum(int maxusernum) {
	this.maxusernum = maxusernum;
}
}
