/*
 * Loads bitmaps on a static five-thread pool and hands them to ImageCallback on the thread that
 * created the ImgLoader, since mhandler binds to that thread's Looper. loadDrawable returns a
 * bitmap from PicManager's cache when it has one, and otherwise starts a background load. That
 * load reads the file from external storage or, failing that, fetches it with ImgUtil and saves it
 * there. imgCache is handed to PicManager, and loadBitmap fills it with rounded resource bitmaps
 * keyed by tag.
 */
package cn.net.fendario.xrbridge.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImgLoader {

	private Handler mhandler = new Handler();
	private static final ExecutorService threadPool = Executors.newFixedThreadPool(5);
	private HashMap<String, Bitmap> imgCache = new HashMap<String, Bitmap>();

	// 记录图片加载次数
	private HashMap<String, Integer> imageCount = new HashMap<String, Integer>();
	/**
	 * Caps background loads per URL: the first call records 1 and each later miss adds one while
	 * the count is below 10, so a URL is submitted at most 10 times.
	 */
	private static final int MAX_LOAD_TIME = 10;

	private int picWidth = 160;
	private PicManager pm = new PicManager(imgCache);

	/**
	 * 设置图片下载的最大长度
	 * 
	 * @param width
	 */
	public void setPicWidth(int width) {
		this.picWidth = width;
	}

	/**
	 * 从缓存读取图片，未取到时使用线程加载
	 * 
	 * @param imageUrl
	 * @param imgPath
	 * @param callback
	 * @return
	 */
	public Bitmap loadDrawable(final String imageUrl, final String imgPath,
			final ImageCallback callback) {
		Bitmap bmp = null;
		try {
			// On the first call the cache is not consulted and null is returned while the load
			// runs; the bitmap then arrives only through callback.
			if (imageCount.containsKey(imageUrl)) {
				// 如果之前加载过，则从缓存中读取
				bmp = pm.getFromCache(imageUrl, imgPath);
				int count = imageCount.get(imageUrl);
				if (bmp == null && count < MAX_LOAD_TIME) {
					loadImageThread(imageUrl, imgPath, callback);
					imageCount.put(imageUrl, count + 1);
				}
			} else {
				// 首次加载,使用线程下载
				loadImageThread(imageUrl, imgPath, callback);
				imageCount.put(imageUrl, 1);
			}

		} catch (Exception e) {
			Log.e("AsyncImageLoader", "异步加载图片失败" + e.getMessage(), e);
		}
		return bmp;
	}

	/**
	 * 使用线程加载图片
	 * 
	 * @param imageUrl
	 * @param imgPath
	 * @param callback
	 */
	private void loadImageThread(final String imageUrl, final String imgPath,
			final ImageCallback callback) {
		threadPool.submit(new Runnable() {
			@Override
			public void run() {
				try {
					String fname = ImgUtil.getFName(imageUrl);
					Bitmap bit = null;
					File f = new File(Environment.getExternalStorageDirectory()
							+ imgPath + fname);
					if (!f.exists()) {
						// A missing file is fetched at the current picWidth and written under
						// imgPath, so the next load can read it from storage.
						bit = ImgUtil.readImgFile(imageUrl, picWidth);
						ImgUtil.saveImage(bit, imgPath, fname);

					} else {
						bit = pm.getFromSDcard(imageUrl, imgPath);
						if (bit == null) {
							bit = ImgUtil.readImgFile(imageUrl, picWidth);
							ImgUtil.saveImage(bit, imgPath, fname);
						}

					}

					final Bitmap bitmap = bit;
					// Posting to mhandler runs the callback on the creating thread, and it is
					// posted even when bit is null.
					mhandler.post(new Runnable() {
						public void run() {
							callback.imageLoaded(imageUrl, bitmap);
						}
					});

				} catch (IOException e) {
					Log.e("AsyncImageLoader",
							"使用线程加载图像失败" + e.getMessage(), e);
				}

			}
		});
	}

	/**
	 * 使用缓存加载图像
	 * 
	 * @param context
	 * @param tag
	 * @param callback
	 * @return
	 */
	public Bitmap loadBitmap(final Context context, final String tag,
			final int resId, final ImageCallback callback) {
		Bitmap bit = null;
		try {

			// A tag hit reuses the stored rounded bitmap; a miss decodes resId and rounds it with
			// px 6. In both cases the callback is posted and the bitmap is also returned directly.
			if (imgCache.containsKey(tag)) {
				synchronized (imgCache) {
					bit = imgCache.get(tag);
				}
			} else {
				bit = ImgUtil.toRoundCorner(BitmapFactory.decodeResource(
						context.getResources(), resId), 6);
				imgCache.put(tag, bit);
			}
			final Bitmap bitmap = bit;
			mhandler.post(new Runnable() {
				public void run() {
					callback.imageLoaded(tag, bitmap);
				}
			});
		} catch (Exception e) {
			Log.e("ImgLoader loadBitmap", "使用缓存加载图像失败" + e.getMessage(), e);
		}
		return bit;
	}

	/**
	 * 回调接口
	 * 
	 */
	public interface ImageCallback {
		void imageLoaded(String imageUrl, Bitmap imageDrawable);
	}

}
