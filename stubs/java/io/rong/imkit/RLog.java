// Stand-in for the RongCloud chat SDK's io.rong.imkit.RLog (the SDK is not served anywhere):
// writes an error line to the Android log under the caller's class name.
package io.rong.imkit;

import android.util.Log;

public class RLog {
	public static void e(Object tag, String msg, String detail) {
		Log.e(tag == null ? "RLog" : tag.getClass().getSimpleName(), msg + ": " + detail);
	}
}
