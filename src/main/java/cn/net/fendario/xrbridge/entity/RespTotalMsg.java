/*
 * Groups a response code, a day string, a maximum id, two URLs and four typed lists into one bean
 * whose getters and setters store and return values unchanged. The Integer and list fields read
 * null until set.
 */
package cn.net.fendario.xrbridge.entity;

import java.util.ArrayList;

public class RespTotalMsg{
	/**
	 * The field name starts with a capital letter, which is why setRcode can assign it without
	 * this.
	 */
	private String Rcode;
	private String today;
	private Integer maxid;
	private ArrayList<Datas1> datas1;
	private ArrayList<Datas2> datas2;
	/**
	 * Unlike the other fields, datas3 and datas4 are public, so code can replace them without
	 * going through the setters.
	 */
	public ArrayList<Datas3> datas3;
	public ArrayList<Datas4> datas4;
	private String url;
	private String gurl;
	
	public String getRcode() {
		return Rcode;
	}
	public void setRcode(String rcode) {
		Rcode = rcode;
	}
	public String getToday() {
		return today;
	}
	public void setToday(String today) {
		this.today = today;
	}
	public Integer getMaxid() {
		return maxid;
	}
	public void setMaxid(Integer maxid) {
		this.maxid = maxid;
	}
	public ArrayList<Datas1> getDatas1() {
		return datas1;
	}
	public void setDatas1(ArrayList<Datas1> datas1) {
		this.datas1 = datas1;
	}
	public ArrayList<Datas2> getDatas2() {
		return datas2;
	}
	public void setDatas2(ArrayList<Datas2> datas2) {
		this.datas2 = datas2;
	}
	public ArrayList<Datas3> getDatas3() {
		return datas3;
	}
	public void setDatas3(ArrayList<Datas3> datas3) {
		this.datas3 = datas3;
	}
	public ArrayList<Datas4> getDatas4() {
		return datas4;
	}
	public void setDatas4(ArrayList<Datas4> datas4) {
		this.datas4 = datas4;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getGurl() {
		return gurl;
	}
	public void setGurl(String gurl) {
		this.gurl = gurl;
	}
}
