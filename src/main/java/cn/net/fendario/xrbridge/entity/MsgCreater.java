/*
 * A row that the constructor fills in full, all nine fields at once; only getters follow, so a
 * changed conversation needs a new MsgCreater.
 */
package cn.net.fendario.xrbridge.entity;

/**
 * One row of the message list: the last message with one friend or group.
 */
public class MsgCreater {

	private String img;
	private String creater;
	private String lastMsg;
	/**
	 * sameDate, not date, is the sort key, and it is a string, so newest-first order follows text
	 * comparison, which matches time order only when its format sorts that way.
	 */
	private String date;
	/**
	 * Sort key, newest first
	 */
	private String sameDate;
	private int unread;
	private int type;
	private int fid;
	private int maxId;

	public MsgCreater(String img, String creater, String lastMsg, String date, String sameDate, int unread, int type, int fid, int maxId) {
		this.img = img;
		this.creater = creater;
		this.lastMsg = lastMsg;
		this.date = date;
		this.sameDate = sameDate;
		this.unread = unread;
		this.type = type;
		this.fid = fid;
		this.maxId = maxId;
	}

	public String getImg() {
		return img;
	}

	public String getCreater() {
		return creater;
	}

	public String getLastMsg() {
		return lastMsg;
	}

	public String getDate() {
		return date;
	}

	public String getSameDate() {
		return sameDate;
	}

	public int getUnread() {
		return unread;
	}

	public int getType() {
		return type;
	}

	public int getFid() {
		return fid;
	}

	public int getMaxId() {
		return maxId;
	}
}
