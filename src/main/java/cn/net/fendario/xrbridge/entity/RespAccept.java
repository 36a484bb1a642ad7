package cn.net.fendario.xrbridge.entity;

/**
 * Response of accepting a PK invitation. fid and fname are filled in by the caller.
 */
public class RespAccept extends RespRcodeMsg {

	private int pkid;
	private int fid;
	private String fname;

	public int getPkid() {
		return pkid;
	}

	public void setPkid(int pkid) {
		this.pkid = pkid;
	}

	public int getFid() {
		return fid;
	}

	public void setFid(int fid) {
		this.fid = fid;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}
}
