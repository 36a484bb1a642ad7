package cn.net.fendario.xrbridge.util;

import android.os.Environment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Bitmaps as PNG files in the "xrbridge/imgcache" folder of the SD card, one file per key (named
 * by the key's md5). Without an SD card nothing is found or stored.
 */
public class FileCache {

	private static final String TAG = "FileCache";
	public FileCache() {
	}

	private File getFile(String key) {
		if (key == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "xrbridge/imgcache");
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
