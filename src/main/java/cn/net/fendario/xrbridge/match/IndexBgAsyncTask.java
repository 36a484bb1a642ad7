/*
 * Downloads the banner pictures in the background, then adds one banner view per picture to a
 * ViewFlipper on the UI thread. doInBackground checks ImageCacheMgr for each picture's URL and
 * downloads and caches only the misses. onPostExecute reads every bitmap back from that cache, so
 * both loops walk the same list in the same order. The task's params and result are unused.
 */
package cn.net.fendario.xrbridge.match;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.RespPortalDynamic;
import cn.net.fendario.xrbridge.util.ImageCacheMgr;

import java.util.ArrayList;

// 下载轮播图片并加入ViewFlipper的任务类
public class  IndexBgAsyncTask extends AsyncTask<Integer, Integer, Integer> {
	private ViewFlipper viewFlipper;
	private ArrayList<RespPortalDynamic.Pic> list;
	private Context context;
	public IndexBgAsyncTask(Context context,ViewFlipper viewFlipper, ArrayList<RespPortalDynamic.Pic> list) {
		this.context=context;
		this.viewFlipper = viewFlipper;
		this.list = list;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		for (int i = 0; i < list.size(); i++) {
			Bitmap bmp = ImageCacheMgr.getInstance().loadImage(list.get(i).getUrl());
			// On a cache miss the download result is stored under the same URL, so onPostExecute
			// finds it.
			if (bmp == null) {
				bmp = ImageCacheMgr.downloadImage(list.get(i).getUrl());
				ImageCacheMgr.getInstance().putImgCache(list.get(i).getUrl(), bmp);
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Integer result) {
		for (int i = 0; i < list.size(); i++) {
			View view = LayoutInflater.from(context).inflate(R.layout.banner_item, null);
			ImageView image = (ImageView) view.findViewById(R.id.welpageImage);
			// Read again from the cache instead of being passed from doInBackground.
			Bitmap bmp = ImageCacheMgr.getInstance().loadImage(list.get(i).getUrl());
			image.setBackgroundDrawable(new BitmapDrawable(bmp));
			// The tag is the picture's index in list.
			view.setTag(i);

			viewFlipper.addView(view);
		}
	}

}
