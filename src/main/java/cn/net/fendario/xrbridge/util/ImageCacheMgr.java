/*
 * Loads bitmaps by URL through two cache levels, a process-wide MemoryCache checked first and a
 * FileCache checked second, and falls back to an HTTP GET on a five-thread pool. Every lookup
 * first normalises the URL with formatUrl, so the cache key is the normalised string. A background
 * download posts its Bitmap through a Handler created on the calling thread. That Handler's
 * handleMessage sets the ImageView and writes both caches, so view updates happen on the caller's
 * thread. Several overloads round the corners with ImgUtil.toRoundCorner or show a default image
 * when nothing is found.
 */
package cn.net.fendario.xrbridge.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import cn.net.fendario.xrbridge.R;

import com.caltario.text.StringUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("HandlerLeak")
public class ImageCacheMgr {

	/**
	 * Instance field, so the static methods log under the class name instead.
	 */
	private final String TAG = ImageCacheMgr.class.getSimpleName();

	/**
	 * Static so the static downloadImage reads the same caches the instance methods fill; a
	 * file-cache hit is always copied into memory so later lookups skip the disk.
	 */
	private static MemoryCache memoryCache = new MemoryCache();
	private static FileCache fileCache = new FileCache();

	private static ImageCacheMgr mgr = new ImageCacheMgr();
	/**
	 * Fixed pool of five threads shared by every download overload; at most five downloads run at
	 * once and the rest queue.
	 */
	private ExecutorService threadPool = Executors.newFixedThreadPool(5);

	private ImageCacheMgr() {

	}

	public static ImageCacheMgr getInstance() {
		return mgr;
	}

	/**
	 * 加载imageview
	 * 
	 * @param url
	 * @param imageView
	 */
	public void loadImage(String url, final ImageView imageView) {
		try {
			final String urlStr = formatUrl(url);
			Bitmap bm = memoryCache.get(urlStr);
			if (bm == null) {
				bm = fileCache.get(urlStr);
				if (bm != null) {
					memoryCache.put(urlStr, bm);
				}
			}

			if (bm != null) {
				imageView.setImageBitmap(bm);
			} else {
				// A no-arg Handler binds to the Looper of the calling thread, so this method must
				// be called on a thread with a Looper, normally the UI thread; otherwise the
				// constructor throws and the catch below only logs it.
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						Bitmap bm = (Bitmap) msg.obj;
						if (bm != null) {
							imageView.setImageBitmap(bm);
							memoryCache.put(urlStr, bm);
							fileCache.put(urlStr, bm);
						}
					}
				};
				// The worker only downloads; cache writes and the view update are left to the
				// Handler so they happen on the caller's thread. A null result leaves the view
				// unchanged.
				threadPool.submit(new Runnable() {
					public void run() {
						Bitmap bm = downloadImage(urlStr);
						Message msg = handler.obtainMessage(0, bm);
						handler.sendMessage(msg);
					}
				});
			}

		} catch (Exception e) {
			Log.e(TAG, "下载头像失败" + e);
		}
	}

	/**
	 * 读取了存到本地
	 * 
	 * @param url
	 */
	public void loadImageToLocal(String url) {
		try {
			final String urlStr = formatUrl(url);
			Bitmap bm = memoryCache.get(urlStr);
			if (bm == null) {
				bm = fileCache.get(urlStr);
				if (bm != null) {
					memoryCache.put(urlStr, bm);
				}
			}
			// Only warms the caches: on a miss the downloaded bitmap is stored but no view is
			// touched, and on a hit nothing more happens.
			if (bm == null) {
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						Bitmap bm = (Bitmap) msg.obj;
						if (bm != null) {
							memoryCache.put(urlStr, bm);
							fileCache.put(urlStr, bm);
						}
					}
				};
				threadPool.submit(new Runnable() {
					public void run() {
						Bitmap bm = downloadImage(urlStr);
						Message msg = handler.obtainMessage(0, bm);
						handler.sendMessage(msg);
					}
				});
			}
		} catch (Exception e) {
			Log.e(TAG, "下载头像失败" + e);
		}
	}

	/**
	 * 本地加载
	 * 
	 * @param url
	 * @param imageView
	 */
	public void loadImageLocal(String url, ImageView imageView,
			Bitmap defaultImg) {
		try {
			String urlStr = formatUrl(url);
			Bitmap bm = memoryCache.get(urlStr);
			if (bm == null) {
				bm = fileCache.get(urlStr);
				if (bm != null) {
					memoryCache.put(urlStr, bm);
				}
			}

			if (bm != null) {
				imageView.setImageBitmap(bm);
			} else {
				// A miss starts no download; defaultImg is shown instead, so this overload never
				// touches the network.
				imageView.setImageBitmap(defaultImg);
			}
		} catch (Exception e) {
			Log.e(TAG, "下载头像失败" + e);
		}
	}

	/**
	 * 不读缓存，直接下载加载
	 * 
	 * @param url
	 * @param imageView
	 */
	public void loadImageNew(String url, final ImageView imageView,
			final Activity activity) {
		try {
			// No cache lookup here, but downloadImage itself checks the memory and file caches
			// before opening a connection, so a cached image still comes back without network
			// access.
			final String urlStr = formatUrl(url);
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Bitmap bm = (Bitmap) msg.obj;
					if (bm != null) {
						imageView.setImageBitmap(bm);
						memoryCache.put(urlStr, bm);
						fileCache.put(urlStr, bm);
					} else {
						// A null result, from a network error or undecodable data, shows
						// R.drawable.img_default loaded through the given activity.
						imageView.setImageBitmap(ImgUtil
								.getBitmapFromResources(activity,
										R.drawable.img_default));
					}
				}
			};
			threadPool.submit(new Runnable() {
				public void run() {
					Bitmap bm = downloadImage(urlStr);
					Message msg = handler.obtainMessage(0, bm);
					handler.sendMessage(msg);
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "下载头像失败" + e);
		}
	}

	/**
	 * 加载圆角imageview
	 * 
	 * @param url
	 * @param imageView
	 * @param px
	 */
	public void loadImage(String url, final ImageView imageView, final int px,
			final Activity activity) {
		try {
			final String urlStr = formatUrl(url);
			Bitmap bm = memoryCache.get(urlStr);
			if (bm == null) {
				bm = fileCache.get(urlStr);
				if (bm != null) {
					memoryCache.put(urlStr, bm);
				}
			}
			if (bm != null) {
				// Only the rounded copy goes to the view; the caches keep the unrounded bitmap, so
				// other overloads can use it as is or with a different px.
				imageView.setImageBitmap(ImgUtil.toRoundCorner(bm, px));
			} else {
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						Bitmap bm = (Bitmap) msg.obj;
						if (bm != null) {
							imageView.setImageBitmap(ImgUtil.toRoundCorner(bm,
									px));
							memoryCache.put(urlStr, bm);
							fileCache.put(urlStr, bm);
						} else {
							imageView.setImageBitmap(ImgUtil
									.getBitmapFromResources(activity,
											R.drawable.img_default));
						}
					}
				};
				threadPool.submit(new Runnable() {
					public void run() {
						Bitmap bm = downloadImage(urlStr);
						Message msg = handler.obtainMessage(0, bm);
						handler.sendMessage(msg);
					}
				});
			}
		} catch (Exception e) {
			Log.e(TAG, "下载头像失败" + e);
		}
	}

	/**
	 * 加载圆角本地图片
	 * 
	 * @param url
	 * @param imageView
	 * @param px
	 */
	public void loadImageLocal(String url, final ImageView imageView,
			final int px, final Activity activity, final Bitmap defImg) {
		try {
			String urlStr = formatUrl(url);
			Bitmap bm = null;
			// A null or empty URL skips the cache lookup and goes straight to defImg.
			if (!StringUtil.isEmptyOrNull(urlStr)) {
				bm = memoryCache.get(urlStr);
				if (bm == null) {
					bm = fileCache.get(urlStr);
					if (bm != null) {
						memoryCache.put(urlStr, bm);
					}
				}
			}
			if (bm != null) {
				imageView.setImageBitmap(ImgUtil.toRoundCorner(bm, px));
			} else {
				imageView.setImageBitmap(ImgUtil.toRoundCorner(defImg, px));
			}
		} catch (Exception e) {
			Log.e(TAG, "下载头像失败" + e);
		}
	}

	/**
	 * 加载圆角本地图片
	 * 
	 * @param url
	 * @param px
	 */
	public Bitmap loadImageLocal(String url, final int px,
			final Activity activity, final Bitmap defImg) {
		Bitmap bm = null;
		try {
			String urlStr = formatUrl(url);
			if (!StringUtil.isEmptyOrNull(urlStr)) {
				bm = memoryCache.get(urlStr);
				if (bm == null) {
					bm = fileCache.get(urlStr);
					if (bm != null) {
						memoryCache.put(urlStr, bm);
					}
				}
			}
			if (bm != null) {
				return ImgUtil.toRoundCorner(bm, px);
			} else {
				return ImgUtil.toRoundCorner(defImg, px);
			}
		} catch (Exception e) {
			Log.e(TAG, "下载头像失败" + e);
		}
		// Reached only when the try block throws, so callers get null rather than defImg.
		return null;
	}

	public void loadImageLocalAndLoad(String url, final ImageView imageView,
			final int px, final Context context, Bitmap defImg) {
		// formatUrl runs outside the try so urlStr is in scope for the catch's log message.
		final String urlStr = formatUrl(url);
		Bitmap bm = null;
		try {
			bm = memoryCache.get(urlStr);
			if (bm == null) {
				bm = fileCache.get(urlStr);
				if (bm != null) {
					memoryCache.put(urlStr, bm);
				}
			}
			if (bm != null) {
				imageView.setImageBitmap(ImgUtil.toRoundCorner(bm, px));
				return;
			} else {
				// downloadImage runs on the worker pool. Until it succeeds, and on any failure, the
				// defImg fallback below is shown.
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						Bitmap b = (Bitmap) msg.obj;
						if (b != null) {
							imageView.setImageBitmap(ImgUtil.toRoundCorner(b, px));
							// putImgCache writes both caches, the same pair of writes other
							// overloads do inline.
							putImgCache(urlStr, b);
						}
					}
				};
				threadPool.submit(new Runnable() {
					public void run() {
						handler.sendMessage(handler.obtainMessage(0, downloadImage(urlStr)));
					}
				});
			}

		} catch (Exception e) {
			Log.e(ImageCacheMgr.class.getName(), "下载图片失败:" + urlStr);
		}
		// Reached only on a cache miss or an exception, since a hit returns above; on a miss bm is
		// still null, so defImg is shown at once and the Handler replaces it later if the download
		// succeeds.
		if (bm != null) {
			imageView.setImageBitmap(ImgUtil.toRoundCorner(bm, px));
		} else {
			imageView.setImageBitmap(ImgUtil.toRoundCorner(defImg, px));
		}
	}

	/**
	 * 加载圆角imageview
	 * 
	 * @param url
	 * @param imageView
	 * @param px
	 */
	public void loadImage(String url, final ImageView imageView, final int px) {
		try {
			final String urlStr = formatUrl(url);
			Bitmap bm = memoryCache.get(urlStr);
			if (bm == null) {
				bm = fileCache.get(urlStr);
				if (bm != null) {
					memoryCache.put(urlStr, bm);
				}
			}
			if (bm != null) {
				imageView.setImageBitmap(ImgUtil.toRoundCorner(bm, px));
			} else {
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						Bitmap b = (Bitmap) msg.obj;
						if (b != null) {
							imageView
									.setImageBitmap(ImgUtil.toRoundCorner(b, px));
							memoryCache.put(urlStr, b);
							fileCache.put(urlStr, b);
						} else {
							imageView
									.setImageDrawable(ImgUtil
											.toRoundCorner(
													imageView
															.getContext()
															.getResources()
															.getDrawable(
																	R.drawable.noavatar_big),
													px));
						}
					}
				};
				threadPool.submit(new Runnable() {
					public void run() {
						Bitmap bm = downloadImage(urlStr);
						// The what value, 1 here and 0 elsewhere, is not read by handleMessage;
						// only msg.obj matters.
						handler.sendMessage(handler.obtainMessage(1, bm));
					}
				});
			}
		} catch (Exception e) {
			Log.e(TAG, "下载头像失败" + e);
		}
	}

	/**
	 * 加载圆角imageview
	 * 
	 * @param url
	 * @param imageView
	 * @param px
	 */
	public void loadImage(String url, final ImageView imageView,
			final int px, final int defaultImg) {
		try {
			// A null or empty URL sets the rounded defaultImg resource, then continues into the
			// same cache lookup and download path.
			if (StringUtil.isEmptyOrNull(url)) {
				imageView.setImageDrawable(ImgUtil.toRoundCorner(imageView
						.getContext().getResources().getDrawable(defaultImg),
						px));
			}
			final String urlStr = formatUrl(url);
			Bitmap bm = memoryCache.get(urlStr);
			if (bm == null) {
				bm = fileCache.get(urlStr);
				if (bm != null) {
					memoryCache.put(urlStr, bm);
				}
			}
			if (bm != null) {
				imageView.setImageBitmap(ImgUtil.toRoundCorner(bm, px));
			} else {
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						Bitmap b = (Bitmap) msg.obj;
						if (b != null) {
							imageView
									.setImageBitmap(ImgUtil.toRoundCorner(b, px));
							memoryCache.put(urlStr, b);
							fileCache.put(urlStr, b);
						} else {
							imageView
									.setImageDrawable(ImgUtil
											.toRoundCorner(
													imageView
															.getContext()
															.getResources()
															.getDrawable(
																	defaultImg),
													px));
						}
					}
				};
				threadPool.submit(new Runnable() {
					public void run() {
						Bitmap bm = downloadImage(urlStr);
						handler.sendMessage(handler.obtainMessage(1, bm));
					}
				});
			}
		} catch (Exception e) {
			Log.e(TAG, "下载头像失败" + e);
		}
	}

	/**
	 * 加载图片
	 * 
	 * @param url
	 */
	public Bitmap loadImage(String url) {
		// Synchronous and cache-only: a miss returns null without starting any download.
		String urlStr = formatUrl(url);
		Bitmap bm = memoryCache.get(urlStr);
		if (bm == null) {
			bm = fileCache.get(urlStr);
			if (bm != null) {
				memoryCache.put(urlStr, bm);
			}
		}
		return bm;
	}

	/**
	 * 加载资源图片
	 * 
	 * @param act
	 * @param resid
	 * @param imageView
	 * @param resname
	 */
	public void loadImage(Activity act, int resid, ImageView imageView,
			String resname) {
		try {
			Bitmap bm = null;
			// The "lp:" prefix keeps resource keys apart from URL keys in the shared caches.
			String urlStr = "lp:" + resname;
			bm = memoryCache.get(urlStr);
			if (bm == null) {
				bm = fileCache.get(urlStr);
				if (bm != null) {
					memoryCache.put(urlStr, bm);
				}
			}
			if (bm != null) {
				imageView.setImageBitmap(bm);
			} else {
				// On a miss the resource is decoded on the calling thread and then stored in both
				// caches, so later calls with the same resname skip decoding.
				bm = SysUtil.getBitmapFromResources(act, resid);
				if (bm != null) {
					memoryCache.put(urlStr, bm);
					fileCache.put(urlStr, bm);
				}
				imageView.setImageBitmap(bm);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Blocking network call, so it must run off the UI thread, as every caller here arranges
	 * through threadPool. Both caches are checked before the network, but a downloaded bitmap is
	 * not written back here; callers do that. Any exception, such as a malformed URL or an I/O
	 * error, yields null.
	 */
	public static Bitmap downloadImage(String url) {
		Bitmap bitmap = null;
		String urlStr = formatUrl(url);
		try {
			bitmap = memoryCache.get(urlStr);
			if (bitmap == null) {
				bitmap = fileCache.get(urlStr);
				if (bitmap != null) {
					memoryCache.put(urlStr, bitmap);
				}
			}
			if (bitmap == null) {
				URL u = new URL(urlStr);
				HttpURLConnection conn = (HttpURLConnection) u.openConnection();
				InputStream ins = null;
				try {
					// Connect timeout is 2000 ms; decodeStream returns null for data it cannot
					// decode, which callers treat like a failed download.
					conn.setConnectTimeout(2000);
					conn.setRequestMethod("GET");
					ins = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(ins);
				} finally {
					// Runs whether decoding succeeds or throws, so the stream and connection are
					// released before the outer catch sees the error.
					closeConnection(ins, conn);
				}
			}
		} catch (Exception e) {
			Log.e(ImageCacheMgr.class.getName(), "下载图片失败:" + urlStr);
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * An error while closing the stream is swallowed so that disconnect still runs.
	 */
	private static void closeConnection(InputStream ins, HttpURLConnection conn) {
		try {
			if (ins != null) {
				ins.close();
			}
		} catch (Exception e) {
			// ignored
		}
		if (conn != null) {
			conn.disconnect();
		}
	}

	/**
	 * 添加图片到缓存
	 * 
	 * @param url
	 *            图片地址
	 * @param img
	 *            图片Bitmap
	 */
	public void putImgCache(String url, Bitmap img) {
		String s = formatUrl(url);
		try {
			// A null key or bitmap is logged and not cached, so neither cache receives a null
			// entry from here.
			if (s != null && img != null) {
				memoryCache.put(s, img);
				fileCache.put(s, img);
			} else {
				Log.e(ImageCacheMgr.class.getName(), "缓存图片失败:" + s);
			}
		} catch (Exception e) {
			Log.e(ImageCacheMgr.class.getName(), "缓存图片失败:" + s);
		}
	}

	/**
	 * Exposes the download pool itself, so tasks submitted through it compete with image loads for
	 * the five threads.
	 */
	public ExecutorService getThreadPool() {
		return threadPool;
	}

	/**
	 * 截取url,防止多次读取同一个图像
	 * 
	 * @param url
	 * @return
	 */
	private static String formatUrl(String url) {
		if (url != null
				&& (url.contains("lastmodify") || url.contains("lastuptime"))) {
			url = url.replace("lastmodify", "lut");
			url = url.replace("lastuptime", "lut");
			url = url.replace("&size=big", "");
		}
		return url;
	}

}
