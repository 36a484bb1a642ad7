/*
 * Stand-in for the WeChat app itself, behind the WeChat open SDK's IWXAPI (the real app and SDK
 * can't be had here). It counts as installed and answers every request the way WeChat does when
 * the user backs out: it starts the app's <package>.wxapi.WXEntryActivity (shares) or
 * <package>.wxapi.WXPayEntryActivity (payments) with the answer in the intent extras, errCode
 * ERR_USER_CANCEL (-2). Nothing is shared and nothing is ever paid.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

class StandInWXAPI implements IWXAPI {

	private static final String TAG = "WeChatStandIn";
	private final Context context;
	private String appId;
	private boolean registered = false;

	StandInWXAPI(Context context, String appId) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.appId = appId;
	}

	public boolean registerApp(String appId) {
		this.appId = appId;
		registered = true;
		return true;
	}

	public boolean isWXAppInstalled() {
		return true;
	}

	public boolean sendReq(BaseReq req) {
		if (!registered) {
			Log.w(TAG, "app " + appId + " is not registered; request dropped");
			return false;
		}
		BaseResp resp;
		String entry;
		if (req instanceof PayReq) {
			PayResp payResp = new PayResp();
			payResp.prepayId = ((PayReq) req).prepayId;
			resp = payResp;
			entry = ".wxapi.WXPayEntryActivity";
			Log.i(TAG, "pay request for prepayId " + payResp.prepayId + ": cancelled, not paid");
		} else if (req instanceof SendMessageToWX.Req) {
			SendMessageToWX.Req share = (SendMessageToWX.Req) req;
			resp = new SendMessageToWX.Resp();
			entry = ".wxapi.WXEntryActivity";
			Log.i(TAG, "share to scene " + share.scene + " titled "
					+ (share.message == null ? null : share.message.title) + ": cancelled");
		} else {
			return false;
		}
		resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		resp.transaction = req.transaction;
		resp.openId = req.openId;
		Bundle extras = new Bundle();
		resp.toBundle(extras);
		Intent intent = new Intent();
		intent.setClassName(context.getPackageName(), context.getPackageName() + entry);
		intent.putExtras(extras);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}

	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		Bundle extras = intent == null ? null : intent.getExtras();
		if (extras == null || !extras.containsKey("_wxapi_command_type")) {
			return false;
		}
		BaseResp resp;
		int type = extras.getInt("_wxapi_command_type");
		if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
			resp = new PayResp();
		} else if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
			resp = new SendMessageToWX.Resp();
		} else {
			return false;
		}
		resp.fromBundle(extras);
		handler.onResp(resp);
		return true;
	}
}
