/*
 * Adds a group name and a group portrait URI to RespRcodeMsg, with plain accessors and a toString.
 */
package cn.net.fendario.xrbridge.entity;

/**
 * rongcloud 群组信息
 */
public class RespRongGetGroupInfo extends RespRcodeMsg{
    /** 群名称 */
    private String groupname;
    /** 群头像 */
    private String portraituri;
    
    public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public String getPortraituri() {
		return portraituri;
	}

	public void setPortraituri(String portraituri) {
		this.portraituri = portraituri;
	}

	/**
	 * Does not call super.toString(), so anything inherited from RespRcodeMsg is left out. For
	 * example, groupname "A" with a null portrait gives "RespRongGetGroupInfo [groupname=A,
	 * portraituri=null]".
	 */
	@Override
	public String toString() {
		return "RespRongGetGroupInfo [groupname=" + groupname
				+ ", portraituri=" + portraituri + "]";
	}
    
}
