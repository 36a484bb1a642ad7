/*
 * Stand-in for the statistics SDK (com.baidu.mobstat.StatService), which is not available here.
 * It sends nothing: each call only logs what it is given (tag "StatService").
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {

	private static final String TAG = "StatService";

	public static void setSessionTimeOut(int seconds) {
		Log.d(TAG, "setSessionTimeOut " + seconds);
	}

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getName());
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.d(TAG, "onEvent " + eventId + " " + label);
	}

	public static void onEvent(Context context, String eventId, String label, int count) {
		Log.d(TAG, "onEvent " + eventId + " " + label + " " + count);
	}
}
