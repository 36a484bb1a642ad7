/*
 * Stand-in for com.tencent.mm.sdk.openapi.IWXAPIEventHandler of the WeChat open SDK, which can't
 * be had here: receives what WeChat brings back to the app's wxapi entry activities.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
