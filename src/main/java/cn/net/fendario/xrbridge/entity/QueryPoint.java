/*
 * One reward record with type, num, title, two date strings and a status code; RespQueryPoint
 * holds a list of these.
 */
package cn.net.fendario.xrbridge.entity;

/**
 * One reward.
 */
public class QueryPoint {

	/**
	 * type and num are plain ints with no range checks; they hold whatever value is set.
	 */
	private int type;
	private int num;
	private String title;
	/**
	 * Both dates are kept as text, so comparing or ordering them needs parsing.
	 */
	private String mdate;
	private String expiredate;
	/**
	 * 1 taken, 2 can be taken
	 */
	private int status;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMdate() {
		return mdate;
	}

	public void setMdate(String mdate) {
		this.mdate = mdate;
	}

	public String getExpiredate() {
		return expiredate;
	}

	public void setExpiredate(String expiredate) {
		this.expiredate = expiredate;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
