/*
 * Stand-in for com.tencent.mm.sdk.modelbase.BaseResp of the WeChat open SDK, which can't be had
 * here: WeChat's answer to a request, delivered to IWXAPIEventHandler.onResp.
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	public String errStr;
	public String transaction;
	public String openId;

	/** One of ConstantsAPI.COMMAND_*: the command of the request answered. */
	public abstract int getType();

	/** Writes the answer into the extras of the intent that brings it back to the app. */
	public void toBundle(Bundle bundle) {
		bundle.putInt("_wxapi_command_type", getType());
		bundle.putInt("_wxapi_baseresp_errcode", errCode);
		bundle.putString("_wxapi_baseresp_errstr", errStr);
		bundle.putString("_wxapi_baseresp_transaction", transaction);
		bundle.putString("_wxapi_baseresp_openId", openId);
	}

	/** Reads the answer back from those extras. */
	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt("_wxapi_baseresp_errcode");
		errStr = bundle.getString("_wxapi_baseresp_errstr");
		transaction = bundle.getString("_wxapi_baseresp_transaction");
		openId = bundle.getString("_wxapi_baseresp_openId");
	}
}
