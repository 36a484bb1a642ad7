/*
 * Stand-in for com.tencent.mm.sdk.modelbase.BaseReq of the WeChat open SDK, which can't be had
 * here: a request sent to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	/** Chosen by the sender; WeChat hands it back in the response. */
	public String transaction;
	public String openId;

	/** One of ConstantsAPI.COMMAND_*. */
	public abstract int getType();
}
