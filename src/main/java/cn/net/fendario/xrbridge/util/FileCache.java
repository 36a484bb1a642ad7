package cn.net.fendario.xrbridge.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Bitmaps as PNG files in the "imgcache" folder of the app's cache directory, one file per key
 * (named by the key's md5). The app context comes from setContext, which CrashHandler.init
 * calls at application start; until then nothing is found or stored.
 */
public class FileCache {

	private static final String TAG = "FileCache";
	private static Context appContext;

	public static void setContext(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public FileCache() {
	}

	private File getFile(String key) {
		if (appContext == null || key == null) {
			return null;
		}
		File dir = new File(appContext.getCacheDir(), "imgcache");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, Md5Util.md5(key.getBytes()));
	}

	public Bitmap get(String key) {
		File f = getFile(key);
		if (f == null || !f.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(f.getAbsolutePath());
	}

	public void put(String key, Bitmap bitmap) {
		File f = getFile(key);
		if (f == null || bitmap == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			Log.e(TAG, "缓存图片写入失败:" + key, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
