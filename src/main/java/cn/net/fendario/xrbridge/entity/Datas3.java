package cn.net.fendario.xrbridge.entity;

/**
 * A friend message, from the server (RespTotalMsg) or the local message table.
 */
public class Datas3 {

	public int Id;
	/**
	 * The friend
	 */
	public int requid;
	public int uid;
	public int read;
	public String name;
	public String time;
	private String msg;
	/**
	 * 0 received, 1 sent, 3 time marker, 4 to 7 PK messages
	 */
	public int me;
	private int deal;
	public int msgid;
	public int pkid;
	public String pkresult;
	public String pktitle;
	public String img;
	public int type;
	/**
	 * 0 text, 1 to 4 PK invitation, accept, refusal, result; 5 skipped
	 */
	public int agree;
	/**
	 * "result;pkid" of a PK result
	 */
	public String r;
	private int lut;

	/**
	 * Leaves every field at its default value; the JSON mapper builds Datas3 this way.
	 */
	public Datas3() {
	}

	public Datas3(int Id, int requid, int uid, int read, String name, String time, String msg, int me, int deal, int msgid, int pkid, String pkresult, String pktitle, String img) {
		this.Id = Id;
		this.requid = requid;
		this.uid = uid;
		this.read = read;
		this.name = name;
		this.time = time;
		this.msg = msg;
		this.me = me;
		this.deal = deal;
		this.msgid = msgid;
		this.pkid = pkid;
		this.pkresult = pkresult;
		this.pktitle = pktitle;
		this.img = img;
	}

	/**
	 * A time marker row: its text is the date.
	 */
	public Datas3(int requid, int uid, int read, String name, String time, String date, int me) {
		this.requid = requid;
		this.uid = uid;
		this.read = read;
		this.name = name;
		this.time = time;
		this.msg = date;
		this.me = me;
	}

	public void setId(int id) {
		Id = id;
	}

	public int getRequid() {
		return requid;
	}

	public void setRequid(int requid) {
		this.requid = requid;
	}

	public int getUid() {
		return uid;
	}

	public int getRead() {
		return read;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getMe() {
		return me;
	}

	public int getDeal() {
		return deal;
	}

	public int getMsgid() {
		return msgid;
	}

	public int getPkid() {
		return pkid;
	}

	public void setPkid(int pkid) {
		this.pkid = pkid;
	}

	public String getPkresult() {
		return pkresult;
	}

	public void setPkresult(String pkresult) {
		this.pkresult = pkresult;
	}

	public String getPktitle() {
		return pktitle;
	}

	public void setPktitle(String pktitle) {
		this.pktitle = pktitle;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getAgree() {
		return agree;
	}

	public void setAgree(int agree) {
		this.agree = agree;
	}

	public void setR(String r) {
		this.r = r;
	}

	public int getLut() {
		return lut;
	}

	public void setLut(int lut) {
		this.lut = lut;
	}
}
