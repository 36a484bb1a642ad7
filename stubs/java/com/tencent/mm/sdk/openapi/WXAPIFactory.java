/*
 * Stand-in for com.tencent.mm.sdk.openapi.WXAPIFactory of the WeChat open SDK, which can't be had
 * here. The handle it makes talks to the stand-in WeChat of StandInWXAPI, which pays nothing.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInWXAPI(context, appId);
	}
}
