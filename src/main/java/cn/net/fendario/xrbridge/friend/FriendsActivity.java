/*
 * Shows the signed-in user's bridge-friend list from a local FriendDao store, with a fixed group
 * row on top, and keeps that list in step with the server. Each getData call sends the stored sync
 * time and page to friend/myfriend on a worker thread. The handler applies the returned add,
 * delete, rename and score changes to the DAO, stores the new sync time and page, and re-sorts.
 * Every sort path reloads the list from the DAO, moves the XR_ID entry to the front and rebinds
 * the adapter. The fields type and order are shared by the menu, the tab labels and the handler,
 * and they pick which sort is reapplied after each sync.
 */
package cn.net.fendario.xrbridge.friend;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.BridgeFriend;
import cn.net.fendario.xrbridge.entity.Fvips;
import cn.net.fendario.xrbridge.entity.RespFriend;
import cn.net.fendario.xrbridge.entity.RespFriendDel;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.group.GroupActivity;
import cn.net.fendario.xrbridge.other.VipUtil;
import cn.net.fendario.xrbridge.rongyun.RongUtil;
import cn.net.fendario.xrbridge.util.BackUtil;
import cn.net.fendario.xrbridge.util.Constants;
import cn.net.fendario.xrbridge.util.DensityUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.ImageCacheMgr;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;
import cn.net.fendario.xrbridge.view.LetterListView;
import cn.net.fendario.xrbridge.view.SliderDeleteListView;

import com.baidu.mobstat.StatService;
import com.caltario.file.SharedPreferencesUtil;
import com.caltario.text.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FriendsActivity extends Activity {

	private static final String TAG = "FriendActivity";

	/**
	 * Preference key prefixes; each is joined with the uid, so uid 42 gives "friends_page_42" and
	 * every account keeps its own paging, sync time and tab flag.
	 */
	public static final String PAGE_KEY = "friends_page_";

	public static final String LAST_KEY = "lasttime_";
	/**
	 * When the value stored under this key plus uid is 1, onResume switches back to the default
	 * pinyin sort and resets the value to 0.
	 */
	public static final String TAB_KEY = "friends_from_";

	protected TextView bgText;

	protected LetterListView letterListView;
	protected SliderDeleteListView listView;

	protected Button addBtn;
	protected TextView asc_label;
	protected TextView decs_label;
	/**
	 * Six dp converted to pixels in onCreate and passed to the image loader for each avatar.
	 */
	public int dp = 0;
	protected FriendDao friendService;

	/**
	 * Backing list for the adapter; every sort method replaces it with a fresh list from the DAO,
	 * so code holding an index must re-read it.
	 */
	protected ArrayList<BridgeFriend> friends = new ArrayList<BridgeFriend>();

	protected MyAdpter adapter;
	public View footerView;

	protected int uid;
	protected String sessionid;
	/**
	 * True when no sync time has been stored for this user yet.
	 */
	public boolean first;

	/**
	 * Server-issued sync marker, sent with each request and replaced by the value in each
	 * successful response.
	 */
	protected int lastTime;

	/**
	 * Maps an upper-case pinyin key to the list row of the first friend with it, counting the
	 * header as row 0, for the letter side bar.
	 */
	protected Map<String, Integer> selections;

	private Context context;

	/**
	 * type picks the sort: 0 pinyin, 1 time of becoming friends, 2 level score; order is 0 for
	 * ascending and 1 for descending in the latter two.
	 */
	private int type = 0;
	private int order = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because the framework rejects window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_friends);
		context = this;
		StatService.setSessionTimeOut(600);
		dp = DensityUtil.dip2px(this, 6);
		uid = SharedPreferencesUtil.loadInt(context, "uid");
		sessionid = SharedPreferencesUtil.loadString(context, "sessionid");

		friendService = new FriendDao(this);
		listView = (SliderDeleteListView) findViewById(R.id.friend_list_view);
		// The group entry reuses the friend row layout as a list header, so it takes position 0
		// and every friend row is shifted by one; the loading footer sits after the last friend.
		RelativeLayout head = (RelativeLayout) getLayoutInflater().inflate(R.layout.friends_item, null);
		footerView = getLayoutInflater().inflate(R.layout.loading_foot, null);

		ImageView img = (ImageView) head.findViewById(R.id.img);
		TextView name = (TextView) head.findViewById(R.id.name);

		name.setText("群组");
		img.setImageResource(R.drawable.fgroup);
		listView.addHeaderView(head);
		listView.addFooterView(footerView);
		listView.setShowDel(false);
		letterListView = (LetterListView) findViewById(R.id.letterView);
		bgText = (TextView) findViewById(R.id.bg_text);
		lay_title = (LinearLayout) findViewById(R.id.lay_title);
		// selections must exist before orderByPin, which clears and refills it.
		selections = new HashMap<String, Integer>();
		// Shows the DAO's cached friends sorted by pinyin at once, before any network result
		// arrives.
		orderByPin();
		initEvent();
		first = SharedPreferencesUtil.loadInt(this, "lasttime_" + uid) == 0;

		// A page of -1 saved by the handler marks that the last page was reached; it is read back
		// as is and sent with the next request.
		page = SharedPreferencesUtil.loadInt(this, "friends_page_" + uid);
		initTabLable();
	}

	// 初始化tab页签
	private void initTabLable() {
		asc_label = (TextView) findViewById(R.id.asc_label);
		decs_label = (TextView) findViewById(R.id.decs_label);
		asc_label.setOnClickListener(labelClickListener);
		decs_label.setOnClickListener(labelClickListener);
	}

	// 升序排列
	private void ascLabel() {
		// ascLabel and decsLabel differ only in the order value and which label is highlighted;
		// any type other than 1, including 0, falls through to the level-score sort.
		order = 0;
		asc_label.setBackgroundResource(R.drawable.tab);
		asc_label.setTextColor(Color.WHITE);
		decs_label.setBackgroundColor(Color.TRANSPARENT);
		decs_label.setTextColor(Color.parseColor("#6cb515"));
		if (type == 1) {
			orderByDl(order);
		} else {
			orderByLs(order);
		}
	}

	// 降序排列
	private void decsLabel() {
		order = 1;
		decs_label.setBackgroundResource(R.drawable.tab);
		decs_label.setTextColor(Color.WHITE);
		asc_label.setBackgroundColor(Color.TRANSPARENT);
		asc_label.setTextColor(Color.parseColor("#6cb515"));
		if (type == 1) {
			orderByDl(order);
		} else {
			orderByLs(order);
		}
	}

	private LinearLayout lay_title;

	private int page;

	private View.OnClickListener labelClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.asc_label:
				ascLabel();
				break;
			case R.id.decs_label:
				decsLabel();
				break;
			default:
				break;
			}

			// After re-sorting, refreshes the rows and jumps back to the first row, the group
			// header.
			adapter.notifyDataSetChanged();
			listView.setSelection(0);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);

		// The flag is cleared right after use, so the reset to pinyin order happens once each time
		// it is set.
		if (SharedPreferencesUtil.loadInt(context, TAB_KEY + uid) == 1) {
			orderByPin();
			SharedPreferencesUtil.saveInt(context, TAB_KEY + uid, 0);
		}

		// Fetches on every resume, so returning from the detail, remark or add screens picks up
		// server changes.
		getData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	private void loadLastTime() {
		// Only a non-null stored value replaces lastTime; otherwise the previous value is kept.
		Integer _lastTime = SharedPreferencesUtil.loadInt(this, LAST_KEY + uid);
		if (_lastTime != null) {
			lastTime = _lastTime;
		}
	}

	private void initEvent() {

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			private int lastItem;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Ignores gestures while a fetch is in flight, so one drag cannot start
				// overlapping requests.
				if (loading) {
					return;
				}
				// Fires when a drag starts with the footer in view. Example: header, 10 friends
				// and footer all visible gives firstVisibleItem 0 and visibleItemCount 12, so
				// lastItem is 0 + 12 - 2 = 10, equal to the adapter count of 10.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && lastItem == adapter.getCount()) {
					footerView.setVisibility(View.VISIBLE);
					getData();
					Log.d(FriendsActivity.class.getSimpleName(), "--加载更多--");
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Last visible list position minus one for the header, i.e. the adapter index of
				// the last visible row; it equals getCount only when the footer row is visible.
				lastItem = firstVisibleItem + visibleItemCount - 1 - 1;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = null;
				// Row 0 is the group header; friend rows map to friends index position - 1; the
				// footer row leaves intent null.
				if (position == 0) {
					intent = new Intent(FriendsActivity.this, GroupActivity.class);
				} else if (position - 1 < friends.size()) {
					BridgeFriend f = friends.get(position - 1);
					intent = new Intent(FriendsActivity.this, FriendsInfoActivity.class);
					intent.putExtra("fid", f.fid);
				}

				// For the header this check is always true, since position - 1 is -1; for the
				// footer it fails, so the null intent is never started.
				if (position - 1 < friends.size()) {
					intent.putExtra("uid", uid);
					intent.putExtra("sessionid", sessionid);
					FriendsActivity.this.startActivity(intent);
				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> Adapter, View view, final int position, long id) {
				// The header and footer rows get no menu; returning true still consumes the long
				// press, so no click follows.
				if (position == 0 || position - 1 >= friends.size()) {
					return true;
				}

				new AlertDialog.Builder(FriendsActivity.this).setItems(new String[] { "修改备注", "删除桥友" }, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							// The XR_ID entry is fixed by the system, so the remark screen is not
							// opened for it.
							if (friends.get(position - 1).getFid() == Constants.XR_ID) {
								Toast.makeText(FriendsActivity.this, "系统默认，不能修改！", Toast.LENGTH_SHORT).show();
							} else {
								Intent intent = new Intent(FriendsActivity.this, FriendsRemarkActivity.class);
								intent.putExtra("fid", friends.get(position - 1).getFid());
								intent.putExtra("fname", friends.get(position - 1).getFname());
								FriendsActivity.this.startActivity(intent);
							}
						} else {
							// Passes the list position, not the friends index; onItemlongClick
							// subtracts the header itself.
							onItemlongClick(position);
						}
					}
				}).show();
				return true;
			}
		});

		letterListView.setOnTouchingChangedListener(new LetterListView.OnTouchingChangedListener() {

			@Override
			public void onTouchingChanged(String str) {
				// A null letter means the finger left the bar, so the overlay is hidden and the
				// bar made transparent.
				if (str != null) {
					System.out.println("========str==========" + str);
					bgText.setText(str);
					bgText.setVisibility(View.VISIBLE);
					Integer position = selections.get(str);
					System.out.println("=========index=========" + position);
					// A letter with no friend, or any letter when selections was not built, leaves
					// the scroll position unchanged.
					if (position != null) {
						listView.setSelection(position);
					}

					letterListView.setBackgroundColor(0xAA999999);
					letterListView.invalidate();

				} else {
					bgText.setVisibility(View.INVISIBLE);
					letterListView.setBackgroundColor(Color.parseColor("#00000000"));
					letterListView.invalidate();
				}
			}
		});
	}

	/**
	 * Deletes one friend on the server from a worker thread, then updates the DAO, chat history
	 * and list on the main thread. The target is resolved here, at menu time, so a later re-sort
	 * does not change which friend is deleted.
	 */
	private void onItemlongClick(final int position) {

		// Message codes: -1 the request threw, -2 session code 9998 passed to the default handler,
		// 0 the server refused with 9970, any other value means deleted, with the friend in obj.
		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg.what == -1) {
					Toast.makeText(FriendsActivity.this, "删除桥友失败！", Toast.LENGTH_SHORT).show();
				} else if (msg.what == -2) {
					InterfaceUtil.defaultResultCode(FriendsActivity.this, "9998");
				} else if (msg.what == 0) {
					Toast.makeText(FriendsActivity.this, "系统默认，不能删除！", Toast.LENGTH_SHORT).show();
				} else {
					BridgeFriend target = (BridgeFriend) msg.obj;
					friendService.delete(target.fid, uid);
					RongUtil.clearUserMessage(target.fid);
					// Removes by fid rather than by the original index, because a sync may have
					// re-sorted friends before the reply arrives.
					for (int i = 0; i < friends.size(); i++) {
						if (friends.get(i).fid == target.fid) {
							friends.remove(i);
							break;
						}
					}

					adapter.notifyDataSetChanged();
				}
			};
		};
		final int p = position - 1;
		final BridgeFriend target = friends.get(p);
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("uid", uid);
					params.put("sessionid", sessionid);
					params.put("fid", target.fid);
					String url = "http://www.bridgeapp.example/bs/";
					String jsonResult = InterfaceUtil.sendRequest(FriendsActivity.this, url, "friend/del", params);
					RespFriendDel result = JsonUtil.deserializeObject(jsonResult, RespFriendDel.class, null);
					// Only codes 0000, 9970 and 9998 post a message; any other code leaves the
					// list as it is and shows nothing.
					if ("0000".equals(result.rcode)) {
						Message msg = handler.obtainMessage(1, target);
						handler.sendMessage(msg);
					} else if ("9970".equals(result.rcode)) {
						handler.sendEmptyMessage(0);
					} else if ("9998".equals(result.rcode)) {
						handler.sendEmptyMessage(-2);
					}
				} catch (Exception e) {
					Log.e(TAG, "", e);
					handler.sendEmptyMessage(-1);
					FaultCollectUtil.regAndSendErrRec(FriendsActivity.this, e);
				}
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * Set when getData starts a request and cleared by the handler on every reply, success or
	 * failure.
	 */
	private boolean loading = false;
	/**
	 * Runs on the main thread; what -1 means the request threw, and any other value carries a
	 * RespFriend in obj.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			loading = false;
			footerView.setVisibility(View.GONE);
			if (msg.what == -1) {
				Toast.makeText(FriendsActivity.this, "连接失败，请稍后重试！", Toast.LENGTH_SHORT).show();
				return;
			}
			RespFriend result = (RespFriend) msg.obj;
			if ("0000".equals(result.getRcode())) {
				lastTime = result.getLasttime();
				SharedPreferencesUtil.saveInt(FriendsActivity.this, LAST_KEY + uid, lastTime);

				ArrayList<Fvips> fipvlist = result.getFvips();
				// The VIP table is replaced as a whole on each successful reply, and it is cleared
				// even when the reply lists no VIPs.
				friendService.clearvip();
				if (fipvlist != null && fipvlist.size() > 0) {
					for (Fvips fv : fipvlist) {
						friendService.addvip(fv.getVip(), fv.getFid());
					}
				}

				List<BridgeFriend> list = result.getFs();
				// An empty change list marks the end of paging.
				if (list == null || list.isEmpty()) {
					page = -1;
				} else {
					for (BridgeFriend f : list) {
						// Each entry is a change record: type 1 adds the friend if not already
						// stored, with an upper-cased pinyin; 2 deletes it and its chat history; 3
						// renames it; 4 updates its level score.
						if (f.getType() == 1) {
							f.pin = f.pin.toUpperCase(Locale.getDefault());
							BridgeFriend bf = friendService.load(f.fid, uid);
							if (bf == null) {
								friendService.add(f, uid);
							}
						} else if (f.getType() == 2) {
							friendService.delete(f.fid, uid);

							RongUtil.clearUserMessage(f.fid);

						} else if (f.getType() == 3) {
							friendService.updateFname(f.fid, uid, f.fname);
						} else if (f.getType() == 4) {
							friendService.updateLs(f.fid, uid, f.ls);
						}
					}

					// Re-sorts with the current view, so the DAO changes reach the list and
					// adapter.
					if (type == 0) {
						orderByPin();
					} else if (type == 1) {
						orderByDl(order);
					} else if (type == 2) {
						orderByLs(order);
					}

					// A short page ends paging: with result.size 20, a reply of 20 entries
					// advances page by one, but 15 entries set it to -1.
					if (list.size() < result.size) {
						page = -1;
					} else {
						page++;
					}

				}

				// Saved even after an empty reply, so the next launch resumes from the same page
				// value.
				SharedPreferencesUtil.saveInt(FriendsActivity.this, PAGE_KEY + uid, page);

			} else {
				// 其他错误码处理
				InterfaceUtil.defaultResultCode(FriendsActivity.this, result.getRcode());
			}
		}
	};

	/**
	 * Does nothing without a network connection, leaving loading false and the footer as it was.
	 */
	private void getData() {
		if (NetUtil.checkNet(this)) {
			loadLastTime();
			loading = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("uid", uid);
						params.put("sessionid", sessionid);
						// lastTime and page are read on the worker thread, but they are written
						// only on the main thread.
						params.put("lasttime", lastTime);
						params.put("page", FriendsActivity.this.page);
						// Delays each request by 300 ms before sending.
						Thread.sleep(300);
						String jsonResult = InterfaceUtil.sendRequest(FriendsActivity.this, "http://www.bridgeapp.example/bs/", "friend/myfriend", params);
						RespFriend result = JsonUtil.deserializeObject(jsonResult, RespFriend.class, null);
						handler.sendMessage(handler.obtainMessage(0, result));
					} catch (Exception e) {
						Log.e(FriendsActivity.class.getSimpleName(), "连接失败，请稍后重试", e);
						handler.sendEmptyMessage(-1);
						FaultCollectUtil.regAndSendErrRec(FriendsActivity.this, e);
					}
				}
			}).start();
		}
	}

	private void setListViewData() {
		// A null adapter, as set by onRight when the sort type changes, makes a new one and
		// re-attaches it; otherwise the existing one is refreshed.
		if (adapter == null) {
			adapter = new MyAdpter(this);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reads the outer friends field on each call, so replacing that list and notifying the adapter
	 * is enough to rebind the rows.
	 */
	public class MyAdpter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdpter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		/**
		 * getItem and getItemId return placeholders; the click handlers index friends directly.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public int getCount() {
			return friends != null ? friends.size() : 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// position is the adapter index, which already excludes the header row.
			final BridgeFriend f = friends.get(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.friends_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.img.setImageResource(R.drawable.noavatar_big);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.vip = (TextView) convertView.findViewById(R.id.vip);
				holder.rl_vip = (RelativeLayout) convertView.findViewById(R.id.rl_vip);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImageCacheMgr.getInstance().loadImage(f.url, holder.img, dp);

			// 显示nickname
			String fname = SharedPreferencesUtil.loadString(FriendsActivity.this, "nickname=" + f.fid);
			if (!StringUtil.isEmptyOrNull(fname)) {
				f.setFname(fname);
				SharedPreferencesUtil.DeleteData(FriendsActivity.this, "nickname=" + f.fid);
			}
			VipUtil.setVip(context, f.getVip(), holder.vip, holder.rl_vip);
			holder.name.setText(f.fname);
			return convertView;
		}

	}

	/**
	 * Holds a row's child views in the row tag, so recycled rows skip the findViewById lookups.
	 */
	public final class ViewHolder {
		public ImageView img;
		public TextView name;
		public TextView vip;
		public RelativeLayout rl_vip;
	}

	public void toBack(View view) {
		finish();
	}

	/**
	 * Sort and add menu. Switching the type nulls the adapter so that a new one is attached, then
	 * ascLabel resets to ascending and re-sorts.
	 */
	public void onRight(View view) {
		new AlertDialog.Builder(this).setItems(new String[] { "默认排序", "按成为桥友时间排序", "按等级分高低排序", "添加桥友" }, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Item indexes match the four labels: 0 pinyin, 1 join time, 2 level score, 3 add
				// friend. Choosing the current type again does nothing.
				if (which == 0) {
					if (type != 0) {
						orderByPin();
						listView.setSelection(-1);
					}
				} else if (1 == which) {
					if (type != 1) {
						type = 1;
						asc_label.setText("加桥友时间升序");
						decs_label.setText("加桥友时间降序");
						adapter = null;
						ascLabel();
						listView.setSelection(0);
					}
				} else if (2 == which) {
					if (type != 2) {
						type = 2;
						asc_label.setText("等级分升序");
						decs_label.setText("等级分降序");
						adapter = null;
						ascLabel();
						listView.setSelection(0);
					}
				} else if (3 == which) {
					toAddFriend();
				}
			}
		}).show();
	}

	/**
	 * Resets type and order to 0 before loading, so callers need not set them.
	 */
	private void orderByPin() {
		letterListView.setVisibility(View.VISIBLE);
		lay_title.setVisibility(View.GONE);
		type = 0;
		order = 0;
		friends = friendService.list(uid, type, order);
		toTop();
		selections.clear();
		// Rows start at 1 because the group header is row 0; the XR_ID entry, moved to the front
		// by toTop, gets no letter but still advances the count. Example: XR followed by pins A,
		// A, B maps A to 2 and B to 4.
		int i = 1;
		// The index is only built once a sync time has been stored for this user.
		if (SharedPreferencesUtil.loadInt(this, "lasttime_" + uid) > 0) {
			for (BridgeFriend f : friends) {
				if (!selections.containsKey(f.pin.toUpperCase()) && f.fid != Constants.XR_ID) {
					selections.put(f.pin.toUpperCase(), i);
				}
				i++;
			}
		}

		setListViewData();
	}

	/**
	 * Uses the order argument rather than the field; like orderByLs, it hides the letter bar and
	 * shows the title row.
	 */
	private void orderByDl(int order) {
		letterListView.setVisibility(View.GONE);
		lay_title.setVisibility(View.VISIBLE);
		type = 1;
		friends = friendService.list(uid, type, order);
		toTop();
		setListViewData();
	}

	private void orderByLs(int order) {
		letterListView.setVisibility(View.GONE);
		lay_title.setVisibility(View.VISIBLE);
		type = 2;
		friends = friendService.list(uid, type, order);
		toTop();
		setListViewData();
	}

	/**
	 * Moves the first XR_ID entry, if any, to index 0 so it leads every sort; the relative order
	 * of the other entries is kept.
	 */
	private void toTop() {
		int g = -1;
		int i = 0;
		for (i = 0; i < friends.size(); i++) {
			if (Constants.XR_ID == friends.get(i).fid) {
				g = i;
				break;
			}
		}
		if (g != -1) {
			BridgeFriend xr = friends.remove(g);
			friends.add(0, xr);
		}
	}

	private void toAddFriend() {
		Intent intent = new Intent(this, FriendsAddActivity.class);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed and handed to BackUtil rather than falling through to the
		// default handling.
		boolean flag = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			BackUtil.back(this);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the shared sync handler when the activity is destroyed.
		HandlerUtil.stopHandler(handler);
	}

	/**
	 * Writes nothing and does not call super, so no view state is saved into the bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}
}
