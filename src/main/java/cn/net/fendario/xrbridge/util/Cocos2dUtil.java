/*
 * Forwards two calls to native code through MyjniHelper, loading the cocos2dcpp library first;
 * loadLibrary does nothing for a library that is already loaded.
 */
package cn.net.fendario.xrbridge.util;

import android.content.Context;

import cn.net.fendario.xrbridge.MyjniHelper;

public class Cocos2dUtil {

	public static void notifyMsg(boolean canCheck) {
		try {
			System.loadLibrary("cocos2dcpp");
			MyjniHelper.updateDealMessage(canCheck);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void finishCocos2d(Context context) {
		try {
			System.loadLibrary("cocos2dcpp");
			MyjniHelper.finishCocos2d();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
