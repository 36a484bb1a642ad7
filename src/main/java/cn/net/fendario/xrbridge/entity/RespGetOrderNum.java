/*
 * Carries a result code, an order-number string, an int timelen and several URL and
 * goods-description strings, all stored as given with no validation.
 */
package cn.net.fendario.xrbridge.entity;

public class RespGetOrderNum {
  private String rcode;
  /**
   * ordernum is a String, so any format the sender uses, including leading zeros, is kept
   * unchanged.
   */
  private String ordernum;
  /**
   * timelen has no range check; unset it reads as 0.
   */
  private int timelen;
  private String url;
  private String goodsdes;
  private String goodsname;
  private String alipayurl;
  
public String getRcode() {
	return rcode;
}
public void setRcode(String rcode) {
	this.rcode = rcode;
}
public String getOrdernum() {
	return ordernum;
}
public void setOrdernum(String ordernum) {
	this.ordernum = ordernum;
}
public int getTimelen() {
	return timelen;
}
public void setTimelen(int timelen) {
	this.timelen = timelen;
}
public String getUrl() {
	return url;
}
public void setUrl(String url) {
	this.url = url;
}
public String getGoodsname() {
	return goodsname;
}
public void setGoodsname(String goodsname) {
	this.goodsname = goodsname;
}
public String getGoodsdes() {
	return goodsdes;
}
public void setGoodsdes(String goodsdes) {
	this.goodsdes = goodsdes;
}
public String getAlipayurl() {
	return alipayurl;
}
public void setAlipayurl(String alipayurl) {
	this.alipayurl = alipayurl;
}
  

  
  
}
