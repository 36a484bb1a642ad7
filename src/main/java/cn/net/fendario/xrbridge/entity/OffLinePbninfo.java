/*
 * Plain holder for one deal's entry: its number plus vul, declarer, opening lead, contract and
 * result, all kept as text except the number. OffLineEnterResultInput groups these per team.
 */
package cn.net.fendario.xrbridge.entity;

/**
 * Result of one deal of an offline match.
 */
public class OffLinePbninfo {

	/**
	 * The only int field, and 0 until set, since only the implicit constructor exists.
	 */
	private int no;
	private String vul;
	private String declarer;
	/**
	 * Opening lead
	 */
	private String open;
	private String contract;
	private String result;

	public int getNo() {
		return no;
	}

	public void setNo(int no) {
		this.no = no;
	}

	public String getVul() {
		return vul;
	}

	public void setVul(String vul) {
		this.vul = vul;
	}

	public String getDeclarer() {
		return declarer;
	}

	public void setDeclarer(String declarer) {
		this.declarer = declarer;
	}

	public String getOpen() {
		return open;
	}

	public void setOpen(String open) {
		this.open = open;
	}

	public String getContract() {
		return contract;
	}

	public void setContract(String contract) {
		this.contract = contract;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
