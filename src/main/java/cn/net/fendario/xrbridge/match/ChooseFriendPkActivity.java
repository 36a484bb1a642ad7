/*
 * Lists friends to pick from, taken from the local FriendDao minus the ids stored under
 * "hasMatchPkIds", and opens PKMatchActivity for the chosen one. The list is filled from FriendDao
 * first, then synced: getData posts uid, session, last sync time and page from a worker thread,
 * and handler applies each returned change to FriendDao, reloads friends, rebuilds the letter
 * index and saves lastTime and page under uid-suffixed keys. Scrolling onto the footer asks for
 * the next page. The tapped row's position is the request code, and a true "data" result removes
 * that row.
 */
package cn.net.fendario.xrbridge.match;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.BridgeFriend;
import cn.net.fendario.xrbridge.entity.RespFriend;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.friend.FriendDao;
import cn.net.fendario.xrbridge.rongyun.RongUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.ImageCacheMgr;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;
import cn.net.fendario.xrbridge.view.LetterListView;
import cn.net.fendario.xrbridge.view.SliderDeleteListView;

import com.baidu.mobstat.StatService;
import com.caltario.file.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ChooseFriendPkActivity extends Activity {
	/**
	 * Both keys get the uid appended, so sync progress is kept separately for each user.
	 */
	public static final String PAGE_KEY = "pk_friends_page_";
	public static final String LAST_KEY = "pk_lasttime_";
	private Context context;
	protected int uid;
	protected String sessionid;
	protected Button addBtn;
	protected SliderDeleteListView listView;
	protected MyAdpter adapter;
	protected FriendDao friendService;
	protected ArrayList<BridgeFriend> friends = new ArrayList<BridgeFriend>();
	public View footerView;
	private int page;
	protected LetterListView letterListView;// 字母列表控件
	/**
	 * Maps each upper-cased pin to the list index of its first friend, used by the letter bar to
	 * jump.
	 */
	protected Map<String, Integer> selections;
	protected TextView bgText; // 展示字母的文本
	/**
	 * True when no sync time has been stored yet for this user.
	 */
	public boolean first;
	/**
	 * Friend ids left out of the list; stays null if reading them throws.
	 */
	public ArrayList<Integer> pkIds;
	protected int lastTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_choose_friend);
		StatService.setSessionTimeOut(600);
		this.friendService = new FriendDao(this);
		context = this;
		TextView tv_title = (TextView) findViewById(R.id.tv_headTitle);
		tv_title.setText("选择桥友");
		uid = SharedPreferencesUtil.loadInt(context, "uid");
		sessionid = SharedPreferencesUtil.loadString(context, "sessionid");
		try {
			pkIds = (ArrayList<Integer>) SharedPreferencesUtil.LoadData(this,
					"hasMatchPkIds");
		} catch (Exception e) {
			e.printStackTrace();
		}
		first = SharedPreferencesUtil.loadInt(this, LAST_KEY + uid) == 0 ? true
				: false;
		page = SharedPreferencesUtil.loadInt(this, PAGE_KEY + uid);
		listView = (SliderDeleteListView) findViewById(R.id.friend_list_view);
		footerView = getLayoutInflater().inflate(R.layout.loading_foot, null);
		listView.addFooterView(footerView);
		letterListView = (LetterListView) findViewById(R.id.letterView);
		bgText = (TextView) findViewById(R.id.bg_text);
		selections = new HashMap<String, Integer>();
		friends = friendService.listExclude(uid, pkIds);
		// Local rows are shown at once only if an earlier sync stored a time; otherwise the
		// adapter is created by the first server reply.
		if (SharedPreferencesUtil.loadInt(this, LAST_KEY + uid) > 0) {
			//设置索引
			int count = 0;
			// Example: pins a, a, b give {A:0, B:2}, each letter pointing at its first row.
			for (BridgeFriend friend : friends) {
				if (!selections.containsKey(friend.pin.toUpperCase())) {
					selections.put(friend.pin.toUpperCase(), count);
				}
				count++;
			}
			setListViewData();
		}
		initEvent();

		getData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	private void loadLastTime() {
		Integer time = SharedPreferencesUtil.loadInt(this, LAST_KEY
				+ uid);
		if (time != null) {
			lastTime = time;
		}
	}

	private void initEvent() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastItem;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// lastItem equals getCount() only when the footer row after the last friend is
				// visible, so a touch scroll that starts there fetches the next page unless a
				// request is already running.
				if (!loading && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
						&& lastItem == adapter.getCount()) {
					footerView.setVisibility(View.VISIBLE);
					getData();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Index of the last visible row, footer included.
				this.lastItem = firstVisibleItem + visibleItemCount - 1;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av, View v, int position,
					long id) {
				// Skips taps on the footer, whose position equals friends.size().
				if (position < friends.size()) {
					Intent intent = new Intent(ChooseFriendPkActivity.this,
							PKMatchActivity.class);
					intent.putExtra("fname", friends.get(position).fname);
					intent.putExtra("fid", friends.get(position).fid);
					// The position doubles as request code so onActivityResult knows which row to
					// drop.
					startActivityForResult(intent, position);
				}
			}
		});

		letterListView
				.setOnTouchingChangedListener(new LetterListView.OnTouchingChangedListener() {

					@Override
					public void onTouchingChanged(String s) {
						if (s != null) {
							bgText.setText(s);
							bgText.setVisibility(View.VISIBLE);
							// A letter with no friend leaves the list where it is.
							Integer index = selections.get(s);
							if (index != null) {
								listView.setSelection(index);
							}
							letterListView.setBackgroundColor(0xaa999999);
							letterListView.invalidate();
						} else {
							bgText.setVisibility(View.INVISIBLE);
							letterListView.setBackgroundColor(Color
									.parseColor("#00000000"));
							letterListView.invalidate();
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A true boolean "data" extra removes the friend at the position passed as request code.
		if (data != null) {
			Bundle bundle = data.getExtras();
			boolean result = bundle.getBoolean("data");
			if (result) {
				friends.remove(requestCode);
				adapter.notifyDataSetChanged();
			}
		}
	}

	private boolean loading = false;

	private void getData() {
		if (!NetUtil.checkNetAvailable(this)) {
			showMsg(getString(R.string.net_error));
		} else {
			loadLastTime();
			loading = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Map<String, Object> bodyMap = new HashMap<String, Object>();
						bodyMap.put("uid", uid);
						bodyMap.put("sessionid", sessionid);
						bodyMap.put("lasttime", lastTime);
						bodyMap.put("page", page);

						Thread.sleep(300);
						String json = InterfaceUtil.sendRequest(
								ChooseFriendPkActivity.this, "friend/myfriend",
								bodyMap);
						RespFriend res = JsonUtil.deserializeObject(json,
								RespFriend.class, null);
						// what 0 carries the parsed response; any exception sends what -1 instead
						// and is reported.
						handler.sendMessage(handler.obtainMessage(0, res));

					} catch (Exception e1) {
						handler.sendEmptyMessage(-1);
						FaultCollectUtil.regAndSendErrRec(ChooseFriendPkActivity.this, e1);
					}
				}
			}).start();
		}
	}

	/**
	 * Built during activity construction on the UI thread, so its messages are handled there and
	 * may update views.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Clearing loading lets the scroll listener start another request.
			loading = false;
			footerView.setVisibility(View.GONE);
			if (msg.what == -1) {//完全出错鸟
				showMsg("连接失败，请稍后重试！");
			} else {
				RespFriend res = (RespFriend) msg.obj;
				if ("0000".equals(res.getRcode())) {
					// The server's time is stored before the changes are applied and becomes
					// lasttime for the next request.
					lastTime = res.getLasttime();
					SharedPreferencesUtil.saveInt(ChooseFriendPkActivity.this, LAST_KEY
							+ uid, lastTime);
					List<BridgeFriend> fs = res.getFs();
					if (fs != null && !fs.isEmpty()) {
						for (BridgeFriend f : fs) {
							// Type codes: 1 stores a friend not yet in FriendDao, 2 deletes it and
							// calls RongUtil.clearUserMessage, 3 updates fname, 4 updates ls.
							if (f.getType() == 1) {// 新建好友数据
								f.pin = f.pin.toUpperCase(Locale.getDefault());
								if (friendService.load(f.fid, uid) == null) {
									friends.add(f);
									friendService.add(f,
											uid);
								}
							} else if (f.getType() == 2) {// 删除
								friendService.delete(f.fid, uid);
								RongUtil.clearUserMessage(f.fid);
							} else if (f.getType() == 3) {// 昵称
								friendService.updateFname(f.fid,
										uid, f.fname);
							} else if (f.getType() == 4) {// 等级
								friendService.updateLs(f.fid,
										uid, f.ls);
							}
						}
						// friends is rebuilt from FriendDao after all changes, so the stored rows
						// minus pkIds decide what is shown; the adapter reads this field, so it
						// sees the new list.
						friends.clear();
						friends = friendService.listExclude(uid, pkIds);
						//设置索引
						int count = 0;
						selections.clear();
						for (BridgeFriend friend : friends) {
							if (!selections.containsKey(friend.pin.toUpperCase())) {
								selections.put(friend.pin.toUpperCase(), count);
							}
							count++;
						}
					
						// A non-empty batch advances page; an empty one sets page to -1, which is
						// saved and sent on later requests.
						page++;
					} else {
						page = -1;
					}
					SharedPreferencesUtil.saveInt(ChooseFriendPkActivity.this, PAGE_KEY
							+ uid, page);
					setListViewData();
				} else {
					// Other response codes go to InterfaceUtil.defaultResultCode.
					InterfaceUtil.defaultResultCode(
							ChooseFriendPkActivity.this, res.getRcode());// 根据错误码做不同的业务操作
				}
			}
		};
	};

	/**
	 * Creates the adapter the first time there is data and only refreshes it afterwards.
	 */
	private void setListViewData() {
		if (adapter == null) {
			adapter = new MyAdpter(this);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private void showMsg(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	public void toBack(View view) {//点击返回
		finish();
	}

	/**
	 * Rows come straight from the outer friends field; getItem returns null and getItemId 0, so
	 * clicks are resolved through friends by position.
	 */
	public class MyAdpter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdpter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public boolean hasStableIds() {
			return false;
		}

		@Override
		public int getCount() {
			return friends != null ? friends.size() : 0;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Reused row views keep their ViewHolder in the tag; the placeholder avatar is set
			// only when a view is inflated, while loadImage runs on every bind with the current
			// friend's url.
			ViewHolder holder = null;
			BridgeFriend friend = friends.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.friends_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.img.setImageResource(R.drawable.noavatar_big);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImageCacheMgr.getInstance().loadImage(friend.url, holder.img,
					18);
			holder.name.setText(friend.fname);
			return convertView;
		}

	}

	public final class ViewHolder {
		public ImageView img;
		public TextView name;
		public TextView exp;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// handler is a field initialised at construction, so it is never null here.
		HandlerUtil.stopHandler(this.handler);
	}
}
