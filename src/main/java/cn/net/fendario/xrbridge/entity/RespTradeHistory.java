/*
 * Trade history page: a result code, size, recharge orders in d as nested Record entries, and coin
 * trades in d1 as RecordTrade. Only Record implements Serializable, so a single order can be
 * written by Java serialization, while this response and RecordTrade cannot.
 */
package cn.net.fendario.xrbridge.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Recharge orders and coin trades of the user, one page.
 */
public class RespTradeHistory {

	private String rcode;
	private int size;
	/**
	 * d and d1 are null until set and are returned as the same list objects, not copies.
	 */
	private ArrayList<Record> d;
	private ArrayList<RecordTrade> d1;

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

	public ArrayList<Record> getD() {
		return d;
	}

	public void setD(ArrayList<Record> d) {
		this.d = d;
	}

	public ArrayList<RecordTrade> getD1() {
		return d1;
	}

	public void setD1(ArrayList<RecordTrade> d1) {
		this.d1 = d1;
	}

	/**
	 * A recharge order.
	 */
	public static class Record implements Serializable {

		/**
		 * Kept fixed at 1L so stored forms stay readable after compatible field changes; changing
		 * it makes earlier serialized Records fail to load.
		 */
		private static final long serialVersionUID = 1L;

		private String ordernum;
		/**
		 * For example "12.50元"
		 */
		private String amount;
		/**
		 * createtime and tradetime are kept as text; nothing here orders or compares them.
		 */
		private String createtime;
		private String ordertype;
		private String tradetime;
		/**
		 * 1 paid, 2 and 3 other states
		 */
		private int status;

		public String getOrdernum() {
			return ordernum;
		}

		public void setOrdernum(String ordernum) {
			this.ordernum = ordernum;
		}

		public String getAmount() {
			return amount;
		}

		public void setAmount(String amount) {
			this.amount = amount;
		}

		public String getCreatetime() {
			return createtime;
		}

		public void setCreatetime(String createtime) {
			this.createtime = createtime;
		}

		public String getOrdertype() {
			return ordertype;
		}

		public void setOrdertype(String ordertype) {
			this.ordertype = ordertype;
		}

		public String getTradetime() {
			return tradetime;
		}

		public void setTradetime(String tradetime) {
			this.tradetime = tradetime;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}
	}
}
