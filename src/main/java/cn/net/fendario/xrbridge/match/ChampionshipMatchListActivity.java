/*
 * Lists championship matches and routes a tap to the page that fits each match's status. Each time
 * the screen resumes, a background thread posts uid and sessionid to ucenter/portal_dynamic,
 * parses the reply into RespPortalDynamic and hands it to the UI-thread handler. On a success code
 * the handler swaps the dcm matches into the shared datas list and refreshes the adapter. A row
 * click looks the match up by position in that same list and opens the sign-up, personal or match
 * page. Only the handler, the adapter and the click listener touch datas, and all of them run on
 * the main thread.
 */
package cn.net.fendario.xrbridge.match;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.RespPortalDynamic;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.ImageCacheMgr;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;
import cn.net.fendario.xrbridge.util.SysUtil;

import com.caltario.file.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 冠军赛列表（比赛首页类型7）：取比赛首页数据中的冠军赛（dcm），点击后按冠军赛的状态进入报名、
 * 我的冠军赛或对阵页面（与比赛首页的类型6相同）。
 */
@SuppressLint("HandlerLeak")
public class ChampionshipMatchListActivity extends Activity {
	private static final String TAG = "ChampionshipMatchListActivity";

	/**
	 * Read from SharedPreferences in onCreate, sent with every list request, and passed on to
	 * ChampionshipMatchActivity.
	 */
	private int uid;
	private String sessionid;
	private ListView listView;
	private MyAdapter adapter;
	private Dialog waitDialog;
	/**
	 * Backing list for MyAdapter; it is replaced wholesale on each successful load.
	 */
	private ArrayList<RespPortalDynamic.Match> datas = new ArrayList<RespPortalDynamic.Match>();

	/**
	 * Created on the main thread, so handleMessage runs there. A what of 1 carries the parsed
	 * response, and 0 means the request or the parsing threw.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismissed before the switch, so the loading dialog closes whatever the outcome.
			DialogUtil.dismissDialog(waitDialog);
			switch (msg.what) {
			case 1:
				RespPortalDynamic res = (RespPortalDynamic) msg.obj;
				// Only 0000 is taken as success; any other code goes to
				// InterfaceUtil.defaultResultCode and the list is left as it was.
				if ("0000".equals(res.getRcode())) {
					// Clearing first makes a reload replace the rows instead of appending
					// duplicates. When dcm is null the list stays empty, and the empty-list
					// message below is shown.
					datas.clear();
					if (res.getDcm() != null) {
						datas.addAll(res.getDcm());
					}
					adapter.notifyDataSetChanged();
					if (datas.isEmpty()) {
						SysUtil.showMsg(ChampionshipMatchListActivity.this, "暂无冠军赛");
					}
				} else {
					InterfaceUtil.defaultResultCode(ChampionshipMatchListActivity.this, res.getRcode());
				}
				break;
			case 0:
				SysUtil.showErrorMsg(ChampionshipMatchListActivity.this);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.championship_list);
		uid = SharedPreferencesUtil.loadInt(this, "uid");
		sessionid = SharedPreferencesUtil.loadString(this, "sessionid");

		listView = (ListView) findViewById(R.id.listView);
		adapter = new MyAdapter(this);
		listView.setAdapter(adapter);
		// The position indexes datas directly. This holds because no header or footer rows are
		// added to the list.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(datas.get(position));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate refetches each time the user comes back, so a
		// status changed on a page opened from this list is reflected.
		loadDatas();
	}

	private void loadDatas() {
		// With no network the method returns before the dialog exists, and the rows from the last
		// load stay on screen.
		if (!NetUtil.checkNet(this)) {
			return;
		}
		waitDialog = DialogUtil.createLoadingDialog(this);
		waitDialog.show();
		// The blocking request runs off the main thread; its results reach the UI only through
		// handler messages.
		new Thread(new Runnable() {
			public void run() {
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("uid", uid);
					params.put("sessionid", sessionid);
					String json = InterfaceUtil.sendRequest(ChampionshipMatchListActivity.this,
							"https://www.match-portal.example/bs/", "ucenter/portal_dynamic", params);
					RespPortalDynamic res = JsonUtil.deserializeObject(json, RespPortalDynamic.class, null);
					handler.sendMessage(handler.obtainMessage(1, res));
				} catch (Exception e) {
					handler.sendEmptyMessage(0);
					Log.e(TAG, "", e);
					FaultCollectUtil.regAndSendErrRec(ChampionshipMatchListActivity.this, e);
				}
			}
		}).start();
	}

	/** 按状态进入冠军赛：1 未报名，3 已报名，2 已开始 */
	private void open(RespPortalDynamic.Match match) {
		Integer cmid = match.getCmid();
		Integer status = match.getStatus();
		// A missing or non-positive cmid, or a null status, makes the tap do nothing. Any status
		// other than 1, 2 or 3 also falls through every branch silently.
		if (cmid == null || cmid <= 0 || status == null) {
			return;
		}
		Intent intent;
		if (1 == status) {
			intent = new Intent(this, SignUpActivity.class);
			intent.putExtra("title", match.getMname());
			intent.putExtra("url", match.getSignurl());
			startActivity(intent);
		} else if (3 == status) {
			intent = new Intent(this, ChampionshipMatchPersonActivity.class);
			intent.putExtra("title", match.getMname());
			intent.putExtra("cmid", cmid);
			startActivity(intent);
		} else if (2 == status) {
			// Only this branch forwards uid and sessionid along with the title and cmid.
			intent = new Intent(this, ChampionshipMatchActivity.class);
			intent.putExtra("uid", uid);
			intent.putExtra("sessionid", sessionid);
			intent.putExtra("title", match.getMname());
			intent.putExtra("cmid", cmid);
			startActivity(intent);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		HandlerUtil.stopHandler(handler);
	}

	/**
	 * Reads datas from the enclosing activity directly, so notifyDataSetChanged alone is enough
	 * after the list changes.
	 */
	private final class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is just the position, so it is not stable across reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row view is inflated only when none is offered for reuse. The ViewHolder in its
			// tag saves repeating the findViewById lookups on recycled rows.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.game_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.exp = (TextView) convertView.findViewById(R.id.exp);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			RespPortalDynamic.Match m = datas.get(position);
			holder.name.setText(m.getMname());
			holder.exp.setText(m.getRmark());
			// The logo is loaded through the shared ImageCacheMgr, which is given champion_match
			// as the drawable for this row's image.
			ImageCacheMgr.getInstance().loadImage(m.getLogo(), holder.img, 6, R.drawable.champion_match);
			return convertView;
		}
	}

	private final class ViewHolder {
		ImageView img;
		TextView name;
		TextView exp;
	}
}
