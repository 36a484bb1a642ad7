/*
 * A bean of four values, remark, groupname, ismy and cmid, each behind a getter and setter with no
 * checks; the ints read 0 and the strings null until set.
 */
package cn.net.fendario.xrbridge.entity;

/**
 * A group shown to a looker-on.
 */
public class LookGroupInfo {

	private String remark;
	private String groupname;
	private int ismy;
	private int cmid;

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public int getIsmy() {
		return ismy;
	}

	public void setIsmy(int ismy) {
		this.ismy = ismy;
	}

	public int getCmid() {
		return cmid;
	}

	public void setCmid(int cmid) {
		this.cmid = cmid;
	}
}
