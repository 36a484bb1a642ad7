package cn.net.fendario.xrbridge.entity;

/**
 * Response of the login request.
 */
public class RespLogin extends RespRcodeMsg {

	/**
	 * Token of the chat service
	 */
	private String rctoken;
	private String sessionid;
	private int uid;
	/**
	 * 0 or 1 opens the main screen
	 */
	private int m;
	/**
	 * Download address of a newer version, empty when there is none
	 */
	private String durl;
	/**
	 * Text shown with the update offer
	 */
	private String alert;
	/**
	 * Update option; 2 means the update cannot be put off, null when absent
	 */
	private Integer option;

	public String getRctoken() {
		return rctoken;
	}

	public void setRctoken(String rctoken) {
		this.rctoken = rctoken;
	}

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getM() {
		return m;
	}

	public void setM(int m) {
		this.m = m;
	}

	public String getDurl() {
		return durl;
	}

	public void setDurl(String durl) {
		this.durl = durl;
	}

	public String getAlert() {
		return alert;
	}

	public void setAlert(String alert) {
		this.alert = alert;
	}

	public Integer getOption() {
		return option;
	}

	public void setOption(Integer option) {
		this.option = option;
	}
}
