package cn.net.fendario.xrbridge.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks.
 */
public class NetUtil {

	/**
	 * True when a network is connected. Otherwise the user is told ("您的网络已断开！").
	 */
	public static boolean checkNet(Activity activity) {
		if (checkNetAvailable(activity)) {
			return true;
		}
		SysUtil.showNetMsg(activity);
		return false;
	}

	/**
	 * True when a network is connected; tells the user nothing.
	 */
	public static boolean checkNetAvailable(Activity activity) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
