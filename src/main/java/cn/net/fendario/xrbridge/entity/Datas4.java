/*
 * A bean holding a group's gid and lut with its GroupMsg list; getD returns the stored list
 * itself, which is null until setD is called.
 */
package cn.net.fendario.xrbridge.entity;

import java.util.ArrayList;

/**
 * The messages of one group in RespTotalMsg.
 */
public class Datas4 {

	private int gid;
	private int lut;
	private ArrayList<GroupMsg> d;

	public int getGid() {
		return gid;
	}

	public void setGid(int gid) {
		this.gid = gid;
	}

	public int getLut() {
		return lut;
	}

	public void setLut(int lut) {
		this.lut = lut;
	}

	public ArrayList<GroupMsg> getD() {
		return d;
	}

	public void setD(ArrayList<GroupMsg> d) {
		this.d = d;
	}
}
