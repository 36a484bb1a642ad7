/*
 * A bean that pairs a list of Cptournament tables with isout, timeinfo and two paging fields, each
 * behind a plain getter and setter.
 */
package cn.net.fendario.xrbridge.entity;

import java.util.ArrayList;

/**
 * The tables of one championship round. lastPage and page are kept by the screen.
 */
public class CptournamentList {

	/**
	 * dt stays null until setDt is called; getDt returns the stored list itself, so changes made
	 * through it show in this object.
	 */
	private ArrayList<Cptournament> dt;
	private int isout;
	private String timeinfo;
	private boolean lastPage;
	private int page;

	public ArrayList<Cptournament> getDt() {
		return dt;
	}

	public void setDt(ArrayList<Cptournament> dt) {
		this.dt = dt;
	}

	public int getIsout() {
		return isout;
	}

	public void setIsout(int isout) {
		this.isout = isout;
	}

	public String getTimeinfo() {
		return timeinfo;
	}

	public void setTimeinfo(String timeinfo) {
		this.timeinfo = timeinfo;
	}

	public boolean isLastPage() {
		return lastPage;
	}

	public void setLastPage(boolean lastPage) {
		this.lastPage = lastPage;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}
}
