/*
 * Shows a paged level-score ranking. getData sends uid, sessionid and the current page to
 * ucenter/levelscorerank on a worker thread. On the main thread, handler stores the first page's
 * list, avatar base url and page size, then appends later pages and notifies MyAdapter. The scroll
 * flag ties the two together: the scroll listener asks for more only while it is true, it is
 * cleared while a request is pending and after a short page, and it is set again after a failure
 * or a full page. MyAdapter draws each row from list and opens a profile when another user's
 * avatar is tapped.
 */
package cn.net.fendario.xrbridge.myself;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.RespScoreRank;
import cn.net.fendario.xrbridge.entity.ScoreRank;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.friend.FriendsInfoActivity;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.ImageCacheMgr;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;

import com.baidu.mobstat.StatService;
import com.caltario.file.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ScoreRankActivity extends Activity {
	private static final String TAG = "ScoreRankActivity";
	private Context context;
	private ArrayList<ScoreRank> list;
	private MyAdapter adapter;
	private ListView listView;
	private int page = 0;
	private String url;
	private int uid;
	private int size;
	private String sessionid;
	/**
	 * Gate for loading more: true when another page may be fetched, false while a request is
	 * running or once a page came back shorter than size.
	 */
	private boolean scroll = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_score_rank);

		StatService.setSessionTimeOut(600);

		context = this;

		((TextView) findViewById(R.id.tv_headTitle)).setText("等级分排行榜");

		uid = SharedPreferencesUtil.loadInt(context, "uid");
		sessionid = SharedPreferencesUtil.loadString(context, "sessionid");

		adapter = new MyAdapter(this);
		listView = (ListView) findViewById(R.id.listView);

		listView.setAdapter(adapter);

		listView.setOnScrollListener(new OnScrollListener() {
			// Position just past the last visible row, updated on every onScroll; for example,
			// first 15 plus 5 visible gives 20.
			private int lastItem;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// lastItem == count 表示已经滚动到底部了
				if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
						&& lastItem == adapter.getCount() && scroll) {
					// Cleared before the call so further touch scrolls at the bottom don't start a
					// second request for the same page.
					scroll = false;
					getData();

				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount;

			}
		});
		getData();
	}

	private Dialog waitdialog = null;

	private void getData() {
		try {
			if (!NetUtil.checkNet((Activity) context)) {
				// Without network no request starts, so the gate is reopened to let a later scroll
				// retry.
				scroll = true;
				return;
			}
			// If the first page came back empty, no further pages are requested.
			if (page > 0 && (list == null || list.size() == 0))
				return;
			// Only the first load shows a cancelable progress dialog; later pages load without
			// one.
			if (page == 0) {
				waitdialog = ProgressDialog.show(this, "", "请稍候，正在读取数据...",
						true);
				waitdialog.setCancelable(true);
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Map<String, Object> bodyMap = new HashMap<String, Object>();
						bodyMap.put("uid", uid);
						bodyMap.put("sessionid", sessionid);
						bodyMap.put("page", page);
						String json = InterfaceUtil.sendRequest(context,
								"http://api.scoreboard.example/bs/",
								"ucenter/levelscorerank", bodyMap);
						RespScoreRank res = (RespScoreRank) JsonUtil
								.deserializeObject(json, RespScoreRank.class,
										null);

						handler.sendMessage(handler.obtainMessage(0, res));
					} catch (Exception e) {
						Log.e(TAG, "连接失败，请稍后重试", e);
						handler.sendEmptyMessage(-1);
						FaultCollectUtil.regAndSendErrRec(context, e);
					}
				}
			}).start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DialogUtil.dismissDialog(waitdialog);
			if (msg.what == -1) {
				// Failures reopen the gate so the user can scroll again to retry.
				Toast.makeText(context, "连接失败，请稍后重试！", 0).show();
				scroll = true;
			} else {
				RespScoreRank res = (RespScoreRank) msg.obj;
				if ("0000".equals(res.getRcode())) {
					// The page 0 response sets list, the avatar base url and size; later responses
					// leave them unchanged.
					if (page == 0) {
						list = res.getD();
						url = res.getUrl();
						size = res.getSize();
					}
					page++;
					// A page with fewer rows than the first page's size is taken as the last one;
					// for example, size 20 with 7 rows returned stops further loading.
					if (res.getD() == null || res.getD().size() < size) {
						scroll = false;
					} else {
						scroll = true;
					}
					// page has already been incremented, so the first response (page now 1) is not
					// appended again onto the list it just became.
					if (page > 1 && res.getD() != null)
						list.addAll(res.getD());
					adapter.notifyDataSetChanged();
				} else
					InterfaceUtil.defaultResultCode(context, res.getRcode());
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		HandlerUtil.stopHandler(handler);
	}

	public void toBack(View v) {
		finish();
	}

	public final class ViewHolder {

		public ImageView img;
		public TextView name;
		public TextView rank;
		public TextView tv_score;
	}

	private class LayLeftClickListener implements OnClickListener {
		int fid;

		public LayLeftClickListener(int fid) {
			this.fid = fid;
		}

		@Override
		public void onClick(View v) {
			// Tapping one's own avatar does nothing; another user's avatar opens
			// FriendsInfoActivity with the caller's uid and sessionid and the tapped fid.
			if (uid != fid) {
				Intent intent = new Intent(context, FriendsInfoActivity.class);
				intent.putExtra("uid", uid);
				intent.putExtra("sessionid", sessionid);
				intent.putExtra("fid", fid);
				startActivity(intent);
			}
		}

	}

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.score_rank_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.img.setImageResource(R.drawable.noavatar_big);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.tv_score = (TextView) convertView
						.findViewById(R.id.tv_score);
				holder.rank = (TextView) convertView
						.findViewById(R.id.tv_rank_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ScoreRank s = list.get(position);
			holder.rank.setText(s.getRank() + "");// 排名
			// 头像
			String url1 = url + "?uid=" + s.getUid() + "&lut=" + s.getLut();
			// The avatar address is the base url from the first page plus the row's uid and lut as
			// query parameters.
			ImageCacheMgr.getInstance().loadImage(url1, holder.img, 6);
			holder.name.setText(s.getUname());
			holder.tv_score.setText(s.getLs());

			// The highlight applies only when the current user is in the first row; the else
			// branch resets the colour because recycled rows may still carry the highlight.
			if (position == 0 && s.getUid() == uid) {// 是自己
				holder.rank.setTextColor(Color.parseColor("#ed6f1b"));
				holder.name.setTextColor(Color.parseColor("#ed6f1b"));
				holder.tv_score.setTextColor(Color.parseColor("#ed6f1b"));
			} else {
				holder.rank.setTextColor(Color.parseColor("#555555"));
				holder.name.setTextColor(Color.parseColor("#555555"));
				holder.tv_score.setTextColor(Color.parseColor("#555555"));
			}
			holder.img.setOnClickListener(new LayLeftClickListener(s.getUid()));
			return convertView;
		}

	}

}
