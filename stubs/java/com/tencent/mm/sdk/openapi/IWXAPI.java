/*
 * Stand-in for com.tencent.mm.sdk.openapi.IWXAPI of the WeChat open SDK, which can't be had here:
 * the app's handle on WeChat (register, send a share or payment request, read the answer).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(BaseReq req);

	/** Hands an answer that WeChat brought back in this intent to handler; false if none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
