/*
 * Stand-in for org.cocos2dx.lib.Cocos2dxActivity of the Cocos2d-x game engine, which is not
 * rebuilt here. A plain Activity: it loads the native library named by the manifest meta-data
 * "android.app.lib_name", opens with the view that onCreateView() returns, and hands itself to
 * the static getContext() used by the host activity's static calls. No scene is drawn.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class Cocos2dxActivity extends Activity {

	private static final String TAG = "Cocos2dxActivity";
	private static Context sContext = null;

	private Cocos2dxGLSurfaceView mGLSurfaceView;

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onLoadNativeLibraries();
		sContext = this;
		mGLSurfaceView = onCreateView();
		setContentView(mGLSurfaceView);
	}

	/**
	 * Loads the library named by the activity's meta-data "android.app.lib_name", so that the
	 * engine's natives are there even when nothing loaded them before the activity was started.
	 */
	protected void onLoadNativeLibraries() {
		try {
			ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				String libName = info.metaData.getString("android.app.lib_name");
				if (libName != null) {
					System.loadLibrary(libName);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "no activity info", e);
		}
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 0);
		return glSurfaceView;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (sContext == this) {
			sContext = null;
		}
	}
}
