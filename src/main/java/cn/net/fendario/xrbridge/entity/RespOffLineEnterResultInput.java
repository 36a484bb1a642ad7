package cn.net.fendario.xrbridge.entity;

import java.util.ArrayList;

/**
 * Deals of an offline match whose results can be entered.
 */
public class RespOffLineEnterResultInput extends RespRcodeMsg {

	private ArrayList<OffLineEnterResultInput> result;

	public ArrayList<OffLineEnterResultInput> getResult() {
		return result;
	}

	public void setResult(ArrayList<OffLineEnterResultInput> result) {
		this.result = result;
	}
}
