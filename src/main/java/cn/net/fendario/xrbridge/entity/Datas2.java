/*
 * A bean for one verification message: id, sender, name, img, time, type, msg, read and status
 * each have a getter and setter, while date has only a setter.
 */
package cn.net.fendario.xrbridge.entity;

/**
 * A verification message (friend or group invitation).
 */
public class Datas2 {

	private int id;
	/**
	 * User who sent it
	 */
	private int requid;
	private String name;
	private String img;
	private String time;
	/**
	 * 13 friend request, others group invitation
	 */
	private int type;
	private String msg;
	/**
	 * read and status are ints with no range checked here, and both read 0 until set.
	 */
	private int read;
	private int status;
	private String date;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getRequid() {
		return requid;
	}

	public void setRequid(int requid) {
		this.requid = requid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getType() {
		return type;
	}

	/**
	 * setType stores any int; only 13 means a friend request, so every other value counts as a
	 * group invitation.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
