/*
 * Adds to what RespRcodeMsg carries: two URL strings, a list of ApplyFriend entries, two
 * description strings and an int flag, each reached through plain accessors.
 */
package cn.net.fendario.xrbridge.entity;

import java.util.ArrayList;

public class RespApplyFriend extends RespRcodeMsg {
  private String url;
  private String ggurl;
  private ArrayList<ApplyFriend> fs;
  private String opentype1des;  //豆单局权限描述
  private String opentype2des;  //豆多局权限描述
  /**
   * peoopen is a plain int with no range check, so an unset value reads as 0.
   */
  private int peoopen;

public int getPeoopen() {
	return peoopen;
}

public void setPeoopen(int peoopen) {
	this.peoopen = peoopen;
}

public String getGgurl() {
	return ggurl;
}

public void setGgurl(String ggurl) {
	this.ggurl = ggurl;
}

public String getUrl() {
	return url;
}

public void setUrl(String url) {
	this.url = url;
}

public ArrayList<ApplyFriend> getFs() {
	return fs;
}

/**
 * The list is stored by reference, so later changes made through the caller's list show up in this
 * response.
 */
public void setFs(ArrayList<ApplyFriend> fs) {
	this.fs = fs;
}

public String getOpentype1des() {
	return opentype1des;
}

public void setOpentype1des(String opentype1des) {
	this.opentype1des = opentype1des;
}

public String getOpentype2des() {
	return opentype2des;
}

public void setOpentype2des(String opentype2des) {
	this.opentype2des = opentype2des;
}
}
