package cn.net.fendario.xrbridge.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;

/**
 * Looks a picture up for ImgLoader: first the loader's own memory map (keyed by URL), then the
 * file ImgUtil.saveImage wrote under external storage + imgPath + ImgUtil.getFName(url).
 */
public class PicManager {

	private HashMap<String, Bitmap> imgCache;

	public PicManager(HashMap<String, Bitmap> imgCache) {
		this.imgCache = imgCache;
	}

	public Bitmap getFromCache(String url, String imgPath) {
		Bitmap bmp;
		synchronized (imgCache) {
			bmp = imgCache.get(url);
		}
		if (bmp == null) {
			bmp = getFromSDcard(url, imgPath);
		}
		return bmp;
	}

	public Bitmap getFromSDcard(String url, String imgPath) {
		File f = new File(Environment.getExternalStorageDirectory() + imgPath + ImgUtil.getFName(url));
		if (!f.exists()) {
			return null;
		}
		Bitmap bmp = BitmapFactory.decodeFile(f.getAbsolutePath());
		if (bmp != null) {
			synchronized (imgCache) {
				imgCache.put(url, bmp);
			}
		}
		return bmp;
	}
}
