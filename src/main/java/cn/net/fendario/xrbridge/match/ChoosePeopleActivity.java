/*
 * Lets the user pick up to three friends from a pull-to-refresh list loaded from the server, then
 * opens PeopleFourActivity with them. getData sends the request on a worker thread and posts the
 * result to handler. On the main thread, handler replaces friends, drops selections no longer
 * listed, rebuilds the letter index in selections and refreshes MyAdpter. The letter bar jumps the
 * list through that index. The loading flag stops scrolling from starting a second request while
 * one is pending.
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
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.ApplyFriend;
import cn.net.fendario.xrbridge.entity.RespApplyFriend;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.friend.FriendsInfoActivity;
import cn.net.fendario.xrbridge.other.VipUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.ImageCacheMgr;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;
import cn.net.fendario.xrbridge.util.RefreshableView;
import cn.net.fendario.xrbridge.util.SysUtil;
import cn.net.fendario.xrbridge.view.LetterListView;

import com.baidu.mobstat.StatService;
import com.caltario.file.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChoosePeopleActivity extends Activity {
	private Context context;
	private ListView listView;
	private TextView bgText, nofriendText;
	private LetterListView letterListView;
	/**
	 * Maps each pin to the position of its first friend in the last fetched list; for pins A, A, B
	 * this gives A→0 and B→2.
	 */
	private Map<String, Integer> selections;
	private MyAdpter adapter;
	private RefreshableView refreshableView;
	private ArrayList<ApplyFriend> friends = new ArrayList<ApplyFriend>(); // 好友列表

	/**
	 * Capped at three by the row click handler; the order of selection decides which friend goes
	 * to n, w and e in createGroup.
	 */
	private List<ApplyFriend> checkFriends = new ArrayList<ApplyFriend>();

	private int uid;
	private String sessionid, url, opentype1des, opentype2des;
	private boolean loading = false;

	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Cleared before the result is checked, so failed or rejected replies also end the
			// spinner and re-enable scroll loading.
			loading = false;
			refreshableView.finishRefreshing();
			if (msg.what == -1) {
				SysUtil.showErrorMsg(context);
			} else {
				RespApplyFriend res = (RespApplyFriend) msg.obj;
				if ("0000".equals(res.getRcode())) {
					// The template part is removed because getView appends "?uid=<fid>&lut=<lut>"
					// for each row itself.
					url = (res.getUrl() + "").replace("uid=%d&lut=%d", "");
					opentype1des = res.getOpentype1des();
					opentype2des = res.getOpentype2des();
					ArrayList<ApplyFriend> fs = res.getFs();
					// friends is replaced only by a non-empty list; an empty or missing list keeps
					// the previous entries on screen.
					if (fs != null && !fs.isEmpty()) {
						friends.clear();
						friends.addAll(fs);
					}
					if (friends.size() > 0) {
						// Keeps only selections still present in the refreshed list, compared
						// through ApplyFriend equality.
						for (Iterator<ApplyFriend> it = checkFriends.iterator(); it.hasNext();) {
							if (!friends.contains(it.next())) {
								it.remove();
							}
						}
					} else {
						checkFriends.clear();
					}
					// count tracks the position in fs, so each pin keeps the index of its first
					// friend, not its last.
					int count = 0;
					selections.clear();
					if (fs != null) {
						for (ApplyFriend friend : fs) {
							if (!selections.containsKey(friend.getPin())) {
								selections.put(friend.getPin(), count); // 存入字母索引表
							}
							count++;
						}
					}
					setListViewData();
				} else if ("9945".equals(res.getRcode())) {
					// Code 9945 shows the server's own message; any other code goes to the shared
					// result-code handling.
					SysUtil.showMsg(context, res.getMsg());
				} else {
					InterfaceUtil.defaultResultCode(context, res.getRcode());
				}
			}
		};
	};

	private final RefreshableView.PullToRefreshListener refreshListener = new RefreshableView.PullToRefreshListener() {
		public void onRefresh() {
			getData();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_choose_people);

		StatService.setSessionTimeOut(600);
		context = this;
		((TextView) findViewById(R.id.tv_headTitle)).setText("选择桥友");
		uid = SharedPreferencesUtil.loadInt(context, "uid");
		sessionid = SharedPreferencesUtil.loadString(context, "sessionid");
		listView = (ListView) findViewById(R.id.friend_list_view);
		letterListView = (LetterListView) findViewById(R.id.letterView);
		bgText = (TextView) findViewById(R.id.bg_text);
		nofriendText = (TextView) findViewById(R.id.nofriend_text);
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		refreshableView.setOnRefreshListener(refreshListener, 3);
		selections = new HashMap<String, Integer>();
		initEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// While the stored flag people_four_finish is true, every resume closes this screen
		// instead of reloading.
		if (SharedPreferencesUtil.loadBoolean(context, "people_four_finish")) {
			finish();
		} else {
			getData();
		}

	}

	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/** 初始化监听事件 */
	private void initEvent() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastItem;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (!loading) {
					// Loads again when the user starts dragging while lastItem is the
					// adapter's last row and no request is already running.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && lastItem == adapter.getCount() - 1) {
						getData();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Index of the last row on screen, used by onScrollStateChanged to detect the end
				// of the list.
				lastItem = firstVisibleItem + visibleItemCount - 1;
			}
		});
		letterListView.setOnTouchingChangedListener(new LetterListView.OnTouchingChangedListener() {
			public void onTouchingChanged(String s) {
				// A null letter means the touch on the letter bar ended, so the overlay is hidden
				// and the bar background cleared.
				if (s != null) {
					bgText.setText(s);
					bgText.setVisibility(View.VISIBLE);
					Integer integer = selections.get(s);
					// A letter with no friend under it leaves the list position unchanged.
					if (integer != null) {
						listView.setSelection(integer);
					}
					letterListView.setBackgroundColor(0xaa999999);
					letterListView.invalidate();
				} else {
					bgText.setVisibility(View.INVISIBLE);
					letterListView.setBackgroundColor(Color.parseColor("#00000000"));
					letterListView.invalidate();
				}
			}
		});
	}

	private void getData() {
		boolean flag = NetUtil.checkNetAvailable(this);
		// Without a network, only a message is shown; loading stays false and no message reaches
		// handler.
		if (!flag) {
			SysUtil.showNetMsg(context);
		} else {
			loading = true;
			// The request runs off the main thread; what 0 carries the parsed reply and −1 reports
			// any exception, including a parse failure.
			new Thread(new Runnable() {
				public void run() {
					try {
						Map<String, Object> bodyMap = new HashMap<String, Object>();
						bodyMap.put("uid", uid);
						bodyMap.put("sessionid", sessionid);
						bodyMap.put("type", 2);
						String json = InterfaceUtil.sendRequest(context, "people/applyfriend", bodyMap);
						RespApplyFriend res = JsonUtil.deserializeObject(json, RespApplyFriend.class, null);
						handler.sendMessage(handler.obtainMessage(0, res));
					} catch (Exception e) {
						handler.sendEmptyMessage(-1);
						FaultCollectUtil.regAndSendErrRec(context, e);
					}
				};
			}).start();
		}
	}

	private void setListViewData() {
		if (adapter == null) {
			adapter = new MyAdpter(this);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// The empty-list hint is shown only when friends has no entries after the update.
		nofriendText.setVisibility(friends.size() == 0 ? View.VISIBLE : View.GONE);
		listView.setVisibility(View.VISIBLE);
		letterListView.setVisibility(View.VISIBLE);
	}

	public class MyAdpter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdpter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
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
		public long getItemId(final int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows read friends directly by position; getItem and getItemId are not used to find
			// the data.
			final ApplyFriend friend = friends.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.people_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.img.setImageResource(R.drawable.noavatar_big);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.status = (TextView) convertView.findViewById(R.id.status);
				holder.tv_vip = (TextView) convertView.findViewById(R.id.vip);
				holder.rl_vip = (RelativeLayout) convertView.findViewById(R.id.rl_vip);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_select);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Rows are recycled, so the checkbox is reset from checkFriends every time instead of
			// keeping a previous row's state.
			if (checkFriends.contains(friend)) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
			// With url "P", fid 12 and lut 5 this requests "P?uid=12&lut=5".
			ImageCacheMgr.getInstance().loadImage(new StringBuilder(String.valueOf(url)).append("?uid=").append(friend.getFid()).append("&lut=").append(friend.getLut()).toString(), holder.img, 8);
			holder.img.setOnClickListener(new ImgClickListener(friend.getFid()));
			holder.name.setText(friend.getFname());
			if (friend.getType() == 1) {
				holder.status.setText("[在线]");
			} else if (friend.getType() == 2) {
				holder.status.setText("[免打扰]");
			} else if (friend.getType() == 3) {
				holder.status.setText("[离线]");
			}

			// Friends with apply4 of 0 are greyed out; the click handler refuses to select them
			// and shows their alert.
			if (friend.getApply4() == 0) {
				holder.name.setTextColor(Color.GRAY);
			} else {
				holder.name.setTextColor(Color.BLACK);
			}
			VipUtil.setVip(context, friend.getVip(), holder.tv_vip, holder.rl_vip);
			final CheckBox itemCheckBox = holder.checkBox;
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The friend is read again by position when the row is tapped.
					final ApplyFriend friend = friends.get(position);

					// Do-not-disturb (type 2) and offline (type 3) friends are refused before any
					// check or uncheck logic runs.
					if (friend.getType() == 2) {
						Toast.makeText(context, "您不能邀请免打扰好友", 0).show();
					} else if (friend.getType() == 3) {
						Toast.makeText(context, "您不能邀请离线好友", 0).show();
					} else {
						if (checkFriends.contains(friend)) {// 取消勾选
							itemCheckBox.setChecked(false);
							checkFriends.remove(friend);
						} else {// 勾选
							// A size above 2 means three friends are already chosen, so a fourth
							// is refused.
							if (checkFriends.size() > 2) {
								SysUtil.showMsg(context, "最多选择三个好友");
							} else if (friend.getApply4() == 0) {
								SysUtil.showMsg(context, "" + friend.getAlert());
							} else {
								itemCheckBox.setChecked(true);
								if (!checkFriends.contains(friend)) {
									checkFriends.add(friend);
								}
							}
						}
					}
				}
			});
			return convertView;
		}
	}

	public final class ViewHolder {
		public ImageView img;
		public TextView name;
		public TextView status;
		public TextView tv_vip;
		public RelativeLayout rl_vip;
		public CheckBox checkBox;
	}

	public void createGroup(View v) {
		// At least one friend is required; the second and third seats are passed as null when
		// fewer were chosen.
		if (checkFriends.size() < 1) {
			Toast.makeText(this, "至少选择一个桥友！", 0).show();
		} else {
			Intent intent = new Intent(this, PeopleFourActivity.class);
			intent.putExtra("n", checkFriends.get(0));
			intent.putExtra("w", checkFriends.size() > 1 ? checkFriends.get(1) : null);
			intent.putExtra("e", checkFriends.size() > 2 ? checkFriends.get(2) : null);
			intent.putExtra("url", url);
			intent.putExtra("opentype1des", opentype1des);
			intent.putExtra("opentype2des", opentype2des);
			startActivity(intent);
		}
	}

	public void toBack(View view) {
		finish();
	}

	/**
	 * Keeps the fid of its own row so that tapping an avatar opens that friend's profile.
	 */
	private final class ImgClickListener implements android.view.View.OnClickListener {
		private int fid;

		public ImgClickListener(int fid) {
			this.fid = fid;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, FriendsInfoActivity.class);
			intent.putExtra("fid", fid);
			startActivity(intent);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		HandlerUtil.stopHandler(handler);
	}
}
