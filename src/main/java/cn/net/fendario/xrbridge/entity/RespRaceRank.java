/*
 * Holds race ranking data: a list of Racename entries, this week's and last week's RaceRank lists,
 * last week's ranking id, status, application-wait and other int values, a race time, two link
 * strings and a response code. Fields are declared next to their accessors, and each getter
 * returns its field as stored.
 */
package cn.net.fendario.xrbridge.entity;

import java.util.ArrayList;

public class RespRaceRank {
 private ArrayList<Racename> racename;

public ArrayList<Racename> getRacename() {
	return racename;
}
public void setRacename(ArrayList<Racename> racename) {
	this.racename = racename;
}
/**
 * Ints such as load, lastraceid, applywait, status and rarrid read 0 when never set.
 */
private int load;

public int getLoad() {
	return load;
}
public void setLoad(int load) {
	this.load = load;
}
private String racetime;

public String getRacetime() {
	return racetime;
}
public void setRacetime(String racetime) {
	this.racetime = racetime;
}
// 上周排名ID
private int lastraceid;

public int getLastraceid() {
	return lastraceid;
}
public void setLastraceid(int lastraceid) {
	this.lastraceid = lastraceid;
}

private String gyurl;
public String getGyurl() {
	return gyurl;
}
public void setGyurl(String gyurl) {
	this.gyurl = gyurl;
}

/**
 * size is a separate field set only by setSize. Nothing ties it to the lengths of thisweek or
 * lastweek, so it can differ from them.
 */
private int size;

public int getSize() {
	return size;
}
public void setSize(int size) {
	this.size = size;
}
// 当前用户是否在申请流程
private int applywait;

public int getApplywait() {
	return applywait;
}
public void setApplywait(int applywait) {
	this.applywait = applywait;
}

private String rcode;

public String getRcode() {
	return rcode;
}
public void setRcode(String rcode) {
	this.rcode = rcode;
}

// 排名状态
private  int status;

public int getStatus() {
	return status;
}
public void setStatus(int status) {
	this.status = status;
}

private int rarrid;

public int getRarrid() {
	return rarrid;
}
public void setRarrid(int rarrid) {
	this.rarrid = rarrid;
}
private String url;

public String getUrl() {
	return url;
}
public void setUrl(String url) {
	this.url = url;
}

/**
 * lastweek and thisweek are independent lists. Setting one never touches the other, and either can
 * be null.
 */
private ArrayList<RaceRank> lastweek;

public ArrayList<RaceRank> getLastweek() {
	return lastweek;
}
public void setLastweek(ArrayList<RaceRank> lastweek) {
	this.lastweek = lastweek;
}
private ArrayList<RaceRank> thisweek;

public ArrayList<RaceRank> getThisweek() {
	return thisweek;
}
public void setThisweek(ArrayList<RaceRank> thisweek) {
	this.thisweek = thisweek;
}
 
}
