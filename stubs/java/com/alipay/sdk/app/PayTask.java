/*
 * Stand-in for com.alipay.sdk.app.PayTask of the Alipay mobile payment SDK, which can't be had
 * here. pay() answers at once the way Alipay does when the user backs out of the payment:
 * resultStatus 6001 (cancelled by the user). Nothing is ever paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {

	private static final String TAG = "AlipayStandIn";
	private static final String VERSION = "15.0.0-standin";

	private final Activity context;

	public PayTask(Activity context) {
		this.context = context;
	}

	public String getVersion() {
		return VERSION;
	}

	/**
	 * Pays the order described by orderInfo (key="value" pairs joined by &amp;). Blocks until the
	 * payment ends, so it runs off the main thread; returns
	 * resultStatus={code};memo={text};result={text}.
	 */
	public String pay(String orderInfo) {
		Log.i(TAG, "pay from " + context.getClass().getName() + ": " + orderInfo
				+ " -> cancelled, not paid");
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
