/*
 * Stand-in for com.tencent.mm.sdk.constants.ConstantsAPI of the WeChat open SDK (WeChat share
 * and pay), which can't be had here: the command types of requests and responses.
 */
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {
	int COMMAND_SENDMESSAGE_TO_WX = 2;
	int COMMAND_PAY_BY_WX = 5;
}
