/*
 * A bean of a championship's settings: three turn values, in, mymatch, currcmtid, size, two url
 * strings and two boolean flags. Each accessor only stores or returns its field.
 */
package cn.net.fendario.xrbridge.entity;

/**
 * Settings of a championship. inArrange and inOut are kept by the screen.
 */
public class CptournamentConfig {

	/**
	 * turn1 to turn3 are separate ints, and no order or range between them is enforced here.
	 */
	private int turn1;
	private int turn2;
	private int turn3;
	private int in;
	private int mymatch;
	private int currcmtid;
	private int size;
	private String url;
	private String ggurl;
	/**
	 * Both flags start false, so a new config counts as neither inArrange nor inOut until the
	 * screen sets them.
	 */
	private boolean inArrange;
	private boolean inOut;

	public int getTurn1() {
		return turn1;
	}

	public void setTurn1(int turn1) {
		this.turn1 = turn1;
	}

	public int getTurn2() {
		return turn2;
	}

	public void setTurn2(int turn2) {
		this.turn2 = turn2;
	}

	public int getTurn3() {
		return turn3;
	}

	public void setTurn3(int turn3) {
		this.turn3 = turn3;
	}

	public int getIn() {
		return in;
	}

	public void setIn(int in) {
		this.in = in;
	}

	public int getMymatch() {
		return mymatch;
	}

	public void setMymatch(int mymatch) {
		this.mymatch = mymatch;
	}

	public int getCurrcmtid() {
		return currcmtid;
	}

	public void setCurrcmtid(int currcmtid) {
		this.currcmtid = currcmtid;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getGgurl() {
		return ggurl;
	}

	public void setGgurl(String ggurl) {
		this.ggurl = ggurl;
	}

	public boolean isInArrange() {
		return inArrange;
	}

	public void setInArrange(boolean inArrange) {
		this.inArrange = inArrange;
	}

	public boolean isInOut() {
		return inOut;
	}

	public void setInOut(boolean inOut) {
		this.inOut = inOut;
	}
}
