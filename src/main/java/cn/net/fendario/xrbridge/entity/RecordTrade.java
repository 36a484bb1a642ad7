/*
 * One coin trade as three display strings: time, action text and amount text; RespTradeHistory
 * lists these in d1.
 */
package cn.net.fendario.xrbridge.entity;

/**
 * A coin trade.
 */
public class RecordTrade {

	/**
	 * time is kept as text as received; nothing here parses or orders it.
	 */
	private String time;
	private String actiondes;
	/**
	 * Starts with "+" for income
	 */
	private String moneydes;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getActiondes() {
		return actiondes;
	}

	public void setActiondes(String actiondes) {
		this.actiondes = actiondes;
	}

	public String getMoneydes() {
		return moneydes;
	}

	public void setMoneydes(String moneydes) {
		this.moneydes = moneydes;
	}
}
