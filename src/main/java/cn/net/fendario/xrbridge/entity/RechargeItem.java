/*
 * Pairs an int coin count with a money amount held as a double; no rate or conversion between the
 * two is computed here.
 */
package cn.net.fendario.xrbridge.entity;

public class RechargeItem {
  private int coinNum;     //乐豆的数量
  private double moneyNum; //人民币金额

public int getCoinNum() {
	return coinNum;
}

public void setCoinNum(int coinNum) {
	this.coinNum = coinNum;
}

public double getMoneyNum() {
	return moneyNum;
}

public void setMoneyNum(double moneyNum) {
	this.moneyNum = moneyNum;
}

}
