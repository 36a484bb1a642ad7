/*
 * Holds one stored fault record for upload: sendFaultRecord fills the detail and occurrence time
 * from a table row and the version from SysUtil, then sends the list of these in the request body.
 */
package cn.net.fendario.xrbridge.faultrecord;

public class FaultEntity{
	private String recorddetail;
	private String curversion;
	private String occurtime;
	
	public FaultEntity(String recorddetail, String curversion, String occurtime) {
		super();
		this.recorddetail = recorddetail;
		this.curversion = curversion;
		this.occurtime = occurtime;
	}
	public String getRecorddetail() {
		return recorddetail;
	}
	public void setRecorddetail(String recorddetail) {
		this.recorddetail = recorddetail;
	}
	public String getCurversion() {
		return curversion;
	}
	public void setCurversion(String curversion) {
		this.curversion = curversion;
	}
	public String getOccurtime() {
		return occurtime;
	}
	public void setOccurtime(String occurtime) {
		this.occurtime = occurtime;
	}
}
