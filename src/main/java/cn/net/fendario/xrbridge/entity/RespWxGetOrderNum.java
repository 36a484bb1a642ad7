/*
 * Serializable carrier for a WeChat payment order: a result code, an order number and the fields a
 * client pay request is built from. Every field is a String with a plain getter and setter.
 * Nothing here validates, formats or signs a value; each field holds whatever a setter or a
 * deserializer put in.
 */
package cn.net.fendario.xrbridge.entity;

import java.io.Serializable;

/**
 * A WeChat payment order: the fields of the pay request.
 */
public class RespWxGetOrderNum implements Serializable {

	/**
	 * Pinned at 1 so the Java serialized form keeps one version id, instead of a computed one that
	 * shifts when members change.
	 */
	private static final long serialVersionUID = 1L;

	private String rcode;
	private String ordernum;
	private String appid;
	private String partnerid;
	private String prepayid;
	private String noncestr;
	/**
	 * Kept as a String rather than a number, so the value passes through without any parsing.
	 */
	private String timestamp;
	private String packagevalue;
	private String sign;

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

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getPartnerid() {
		return partnerid;
	}

	public void setPartnerid(String partnerid) {
		this.partnerid = partnerid;
	}

	public String getPrepayid() {
		return prepayid;
	}

	public void setPrepayid(String prepayid) {
		this.prepayid = prepayid;
	}

	public String getNoncestr() {
		return noncestr;
	}

	public void setNoncestr(String noncestr) {
		this.noncestr = noncestr;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getPackagevalue() {
		return packagevalue;
	}

	public void setPackagevalue(String packagevalue) {
		this.packagevalue = packagevalue;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
