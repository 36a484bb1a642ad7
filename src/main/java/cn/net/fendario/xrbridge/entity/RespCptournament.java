/*
 * Carries a result code, one CptournamentConfig, a list of CptournamentList entries, an int turn
 * and a boolean flag. Each is stored by reference or value exactly as set.
 */
package cn.net.fendario.xrbridge.entity;

import java.util.ArrayList;

public class RespCptournament {

	private String rcode;
	private CptournamentConfig conf;
	private ArrayList<CptournamentList> d;
	private int turn;
	private boolean turnisout;
	
	/**
	 * The boolean uses an is-prefixed getter, so accessor-based mappers expose it as the property
	 * turnisout.
	 */
	public boolean isTurnisout() {
		return turnisout;
	}

	public void setTurnisout(boolean turnisout) {
		this.turnisout = turnisout;
	}

	public int getTurn() {
		return turn;
	}

	public void setTurn(int turn) {
		this.turn = turn;
	}

	public String getRcode() {
		return rcode;
	}

	public void setRcode(String rcode) {
		this.rcode = rcode;
	}


	public CptournamentConfig getConf() {
		return conf;
	}

	public void setConf(CptournamentConfig conf) {
		this.conf = conf;
	}

	public ArrayList<CptournamentList> getD() {
		return d;
	}

	public void setD(ArrayList<CptournamentList> d) {
		this.d = d;
	}

}
