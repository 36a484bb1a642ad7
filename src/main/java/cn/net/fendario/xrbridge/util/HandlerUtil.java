package cn.net.fendario.xrbridge.util;

import android.os.Handler;

public class HandlerUtil {

	/**
	 * Drops every pending message and callback of handler; a null handler is ignored.
	 */
	public static void stopHandler(Handler handler) {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}
}
