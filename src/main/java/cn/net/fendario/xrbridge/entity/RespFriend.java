/*
 * Carries a result code, an Integer counter, a list of BridgeFriend and a list of Fvips, plus two
 * Integer counts. rcode, lasttime, fs, all and size are public fields, so code can read or write
 * them without going through the accessors.
 */
package cn.net.fendario.xrbridge.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class RespFriend implements Serializable{

	private static final long serialVersionUID = 406892145928410768L;
	public String rcode;
	public Integer lasttime;
	public ArrayList<BridgeFriend> fs;
	private ArrayList<Fvips> fvips;
	
	public ArrayList<Fvips> getFvips() {
		return fvips;
	}

	public void setFvips(ArrayList<Fvips> fvips) {
		this.fvips = fvips;
	}

	/**
	 * all and size are boxed Integers, so they stay null until set, and unboxing them before then
	 * throws NullPointerException.
	 */
	public Integer all;
	public Integer size;
	
	public String getRcode() {
		return rcode;
	}
	public void setRcode(String rcode) {
		this.rcode = rcode;
	}
	public Integer getLasttime() {
		return lasttime;
	}
	public void setLasttime(Integer lasttime) {
		this.lasttime = lasttime;
	}
	public ArrayList<BridgeFriend> getFs() {
		return fs;
	}
	public void setFs(ArrayList<BridgeFriend> fs) {
		this.fs = fs;
	}
	public Integer getAll() {
		return all;
	}
	public void setAll(Integer all) {
		this.all = all;
	}
	public Integer getSize() {
		return size;
	}
	public void setSize(Integer size) {
		this.size = size;
	}


}
