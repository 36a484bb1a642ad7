/*
 * Implements press-back-twice-to-exit. A press within 5000 ms of the last one clears the session
 * preferences and finishes the activity; any other press records the time and shows a toast.
 */
package cn.net.fendario.xrbridge.util;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import cn.net.fendario.xrbridge.R;

import com.caltario.file.SharedPreferencesUtil;

public class BackUtil {
	private static final long TIME = 5000;
	/**
	 * Static, so one timestamp is shared by every activity that calls back. It starts at 0, which
	 * makes the first press only show the toast.
	 */
	private static long time;
	
	public static void back(Activity activity){
		// Example: a press at 10000 ms is stored; a press at 13000 gives 3000 < 5000 and exits; a
		// press at 16000 instead gives 6000 and toasts again.
		if (System.currentTimeMillis() - time < TIME) {
			Log.e("BackUtil", "程序返回退出！");
			SharedPreferencesUtil.DeleteData(activity, "home");
			SharedPreferencesUtil.saveBoolean(activity, "xrlogin", false);
			SharedPreferencesUtil.DeleteData(activity, "tab");
			SharedPreferencesUtil.saveBoolean(activity, "frompush", false);
			SharedPreferencesUtil.saveBoolean(activity, "notpush", false);
			activity.finish();
			// Resetting to 0 makes the next press count as a first press, however soon it comes.
			time = 0;
		} else {
			time = System.currentTimeMillis();
			Toast.makeText(activity, R.string.back_msg, Toast.LENGTH_SHORT)
					.show();
		}
		
	}

}
