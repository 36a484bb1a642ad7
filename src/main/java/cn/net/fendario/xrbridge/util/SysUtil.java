/*
 * Static helpers shared across the app's screens: friendly timestamps, version lookups, full-width
 * to half-width text conversion, a global double-tap guard, screen and density measures, toasts,
 * broadcast receiver registration that tolerates null, one screen wake lock, and loading images
 * into views or external files. Two pieces of static state are shared by all callers: the wake
 * lock set by wake and released by wakeRelease, and the last accepted click time used by
 * isFastDoubleClick.
 */
package cn.net.fendario.xrbridge.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 系统常用方法
 */
@SuppressLint("SimpleDateFormat")
public class SysUtil {
	/**
	 * Holds only the lock from the latest wake call; each call replaces it, so wakeRelease
	 * releases that lock alone.
	 */
	private static PowerManager.WakeLock m_wklk;

	/**
	 * Expects today as yyMMdd and time as yyMMddHHmmss. A time within today becomes HH:mm.
	 * Otherwise the whole-day gap between the two midnights picks the label: 1 gives yesterday, 2
	 * to 6 give the weekday name, and anything else, including future days, gives yy-MM-dd. A
	 * parse failure returns null, while blank or null input returns an empty string.
	 */
	public static String getShowTime(String today, String time) {
		String show = "";
		if (today == null || "".equals(today.trim()) || time == null || "".equals(time.trim())) {
			return "";
		}
		try {
			// The same-day branch reads hour and minute at fixed offsets, so time needs at least
			// 10 characters; a shorter one throws StringIndexOutOfBoundsException, which the catch
			// below does not handle.
			if (time.startsWith(today)) {
				show = time.substring(6, 8) + ":" + time.substring(8, 10);
			} else {
				Calendar cal = Calendar.getInstance();
				cal.setTime(new SimpleDateFormat("yyMMdd").parse(today));
				Calendar now = Calendar.getInstance();
				now.setTime(new SimpleDateFormat("yyMMddHHmmss").parse(time));
				Calendar day = (Calendar) now.clone();
				day.set(Calendar.HOUR_OF_DAY, 0);
				day.set(Calendar.MINUTE, 0);
				day.set(Calendar.SECOND, 0);
				day.set(Calendar.MILLISECOND, 0);
				// Rounding instead of truncating absorbs a gap an hour short or long across a
				// daylight-saving change: 47 hours gives 1.96, which rounds to 2, so the weekday
				// branch is taken.
				int diff = (int) Math.round((cal.getTimeInMillis() - day.getTimeInMillis()) / 86400000d);
				if (diff == 1) {
					show = "昨天";
				} else if (diff > 1 && diff <= 6) {
					int dayOfWeek = now.get(Calendar.DAY_OF_WEEK);
					switch (dayOfWeek) {
					case 1:
						show = "周日";
						break;
					case 2:
						show = "周一";
						break;
					case 3:
						show = "周二";
						break;
					case 4:
						show = "周三";
						break;
					case 5:
						show = "周四";
						break;
					case 6:
						show = "周五";
						break;
					case 7:
						show = "周六";
						break;
					default:
						break;
					}
				} else {
					show = time.substring(0, 2) + "-" + time.substring(2, 4) + "-" + time.substring(4, 6);
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
			show = null;
		}
		return show;
	}

	/**
	 * Returns versionName prefixed with V, or an empty string after reporting the failure through
	 * FaultCollectUtil.
	 */
	public static String getVersion(Context context) {
		String version = "";
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = context.getPackageManager();
			// getPackageName()是当前应用的包名
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			version = "V" + packInfo.versionName;
		} catch (Exception e) {
			FaultCollectUtil.regAndSendErrRec(context, e);
		}
		return version;
	}

	public static int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = context.getPackageManager();
			// getPackageName()是当前应用的包名
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (Exception e) {
			FaultCollectUtil.regAndSendErrRec(context, e);
		}
		return versionCode;
	}

	/**
	 * 全角转换为半角
	 * 
	 * @param input
	 * @return
	 */
	public static String toDBC(String input) {
		char[] c = input.toCharArray();
		// The ideographic space 12288 (U+3000) becomes an ASCII space, and full-width forms 65281
		// to 65374 move down by 65248 into ASCII 33 to 126, so full-width A (65313) becomes A
		// (65). A null input throws NullPointerException.
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375) {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}

	/**
	 * 防连点
	 */
	private static long lastClickTime;
	/**
	 * Returns true for any call within 1000 ms of the last accepted one, across every caller. Only
	 * accepted calls move lastClickTime, so taps every 400 ms are rejected until 1000 ms have
	 * passed since the first.
	 */
	public static boolean isFastDoubleClick() {
	    long time = System.currentTimeMillis();
	    if ( time - lastClickTime < 1000) {
	        return true;
	    }
	    lastClickTime = time;
	    return false;
	}
	
	/**
	 * 获得手机屏幕的宽和高
	 * 
	 * @param activity
	 * @return
	 */
	public static double[] getWidthAndHeight(Activity activity) {
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		double[] result = { metric.widthPixels, metric.heightPixels };
		return result;
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel: 3 dp at
		// density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dipValue * scale + 0.5f);
	}

	// 根据id获得图片
	public static Bitmap getBitmapFromResources(Activity act, int resId) {
		Resources res = act.getResources();
		return BitmapFactory.decodeResource(res, resId);
	}

	public static void showMsg(Context context, String msg) {
		if (msg != null) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	public static void showMsgLong(Context context, String msg) {
		if (msg != null) {
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		}
	}

	public static void showErrorMsg(Context context) {
		Toast.makeText(context, "连接失败，请稍后重试！", Toast.LENGTH_SHORT).show();
	}

	public static void showNetMsg(Context context) {
		Toast.makeText(context, "您的网络已断开！", Toast.LENGTH_SHORT).show();
	}

	public static void unregister(Context context, BroadcastReceiver receiver) {
		if (receiver != null) {
			try {
				// Unregistering a receiver that is not registered throws IllegalArgumentException;
				// it is printed and ignored, so callers can unregister unconditionally.
				context.unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void registerLocal(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (receiver != null) {
			try {
				LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void unregisterLocal(LocalBroadcastManager m_localBroadcastManager, BroadcastReceiver receiver) {
		if (receiver != null && m_localBroadcastManager != null) {
			try {
				m_localBroadcastManager.unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void wake(Context context) {
		try {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			// The lock keeps the screen on at full brightness, and ON_AFTER_RELEASE lets it stay
			// on briefly after release; acquire has no timeout, so it holds until wakeRelease
			// runs.
			m_wklk = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "xrbridge");
			m_wklk.acquire();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void wakeRelease() {
		try {
			if (m_wklk != null) {
				// Releasing a lock that is no longer held throws a RuntimeException, which is
				// caught and printed.
				m_wklk.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取背景
	 * @param ctx
	 * @param name
	 * @param view
	 */
	public static void getAssetsBitmap(Context ctx, String name, View view) {
		// Decodes hd/contract/<name> from the assets into the view's background. A stream that
		// does not decode clears the background, while a missing asset or any other failure is
		// printed and leaves the background unchanged.
		try {
			AssetManager am = ctx.getAssets();
			InputStream is = am.open("hd/contract/" + name);
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
				if (bitmap != null) {
					view.setBackgroundDrawable(new BitmapDrawable(bitmap));
				} else {
					view.setBackgroundDrawable(null);
				}
			} finally {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取分享用的资源文件Uri
	 * @param context
	 * @param resId 图片文件对应的R资源ID
	 * @return 对应的URI对象
	 */
	public static Uri getDrawableUri(Context context, int resId) {
		// Copies the raw resource once into an XRBridge folder, on external storage or else in the
		// download cache directory, naming the file by its numeric id; later calls reuse an
		// existing file without checking it. An IOException deletes the partial file and returns
		// null.
		File file = null;
	    try {   
			File dir = null;
			if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
				dir = Environment.getExternalStorageDirectory();
			}else{
				dir = Environment.getDownloadCacheDirectory();
			}
			File cacheDir = new File(dir, "XRBridge"); 
			cacheDir.mkdirs();
			file = new File(cacheDir, ""+resId);
			if(!file.exists()) {
				FileOutputStream out = new FileOutputStream(file);
				InputStream in = context.getResources().openRawResource(resId);
				
				byte[] buff = new byte[1024];
				int length = 0;
				
				try{
					while ((length = in.read(buff)) > 0) {
						out.write(buff, 0, length);
					}
				}finally{
					in.close();
					out.close();
				}
			}
	    } catch (IOException e) {
			e.printStackTrace();
			if (file != null) {
				file.delete();
				file = null;
			}
		}
		return file != null?Uri.parse("file://" + file):null;
	} 
	
	/**
	 * 获取状态栏高度
	 * @param context
	 * @return
	 */
	public static int getStatusHeight(Context context) {
		// The context must be an Activity; otherwise the cast fails and 40 is returned. A frame
		// top of 0 falls back to reading status_bar_height from the platform's internal dimensions
		// by reflection, and if that fails too the result stays 0.
		try{
			int statusHeight = 0;
			Rect localRect = new Rect();
			((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(localRect);
			statusHeight = localRect.top;
			if (0 == statusHeight) {
				Class<?> localClass;
				try {
					// 窗口顶部为0时从系统资源读取状态栏高度
					localClass = Class.forName("com.android.internal.R$dimen");
					Object localObject = localClass.newInstance();
					int i5 = Integer.parseInt(localClass.getField("status_bar_height").get(localObject).toString());
					statusHeight = context.getResources().getDimensionPixelSize(i5);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return statusHeight;
		} catch(Exception e){
			e.printStackTrace();
		}
		return 40;
	}
}
