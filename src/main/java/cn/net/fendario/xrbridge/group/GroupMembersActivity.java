/*
 * Shows a group's member list from a local database, synced page by page from the server. onResume
 * redraws from the database and starts getDatas on a background thread. Its reply goes to handler,
 * which applies each member's type (add, delete, rename) to the database, reloads the list and
 * moves or ends the saved page counter. After the last page, updateName fetches nickname changes
 * since a saved lastmodtime. notifyDataSetChanged rebuilds the letter-to-position map used by the
 * side letter bar; long-press removes a member when auth is nonzero, and tapping another member
 * opens their profile.
 */
package cn.net.fendario.xrbridge.group;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.RespGroupGinfo;
import cn.net.fendario.xrbridge.entity.RespGroupGinfo.GroupMember;
import cn.net.fendario.xrbridge.entity.RespModNames;
import cn.net.fendario.xrbridge.entity.RespModNames.GroupModMember;
import cn.net.fendario.xrbridge.entity.RespRcode;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.friend.FriendsInfoActivity;
import cn.net.fendario.xrbridge.util.DensityUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.ImageCacheMgr;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;
import cn.net.fendario.xrbridge.view.LetterListView;
import cn.net.fendario.xrbridge.view.SliderDeleteListView;

import com.caltario.file.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * 群组成员活动类
 */
public class GroupMembersActivity extends Activity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	private static final String TAG = "GroupMembersActivity";
	/**
	 * onCreate appends gid and each use appends uid, so page progress is stored per group and
	 * user, e.g. gid 7 and uid 42 give "group_members_page_7_42".
	 */
	private String PAGE_KEY = "group_members_page_";

	private GroupMemberDao groupMemberDao;

	private Context context;
	private int uid;
	private String sessionid;
	private SliderDeleteListView listView;
	public View footer; // 底部loading视图

	private String gname;
	private String gurl;
	private int gid;

	private int auth;

	private String url;

	public int dp;

	/**
	 * Maps an uppercased pin to the first list index with that pin, leaving out the current user;
	 * rebuilt on every notifyDataSetChanged.
	 */
	protected Map<String, Integer> selections;
	protected LetterListView letterListView;
	protected TextView bgText;
	private Timer timer;

	/**
	 * Next page to request, or -1 once the server has returned a short page; saved to preferences
	 * after each reply so a reopened screen resumes from it.
	 */
	private int page;

	/**
	 * Every message first hides the footer and clears loading, whatever the outcome, so a later
	 * scroll can start another load.
	 */
	private final Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			footer.setVisibility(View.GONE);
			loading = false;

			switch (msg.what) {
			case -1:
				Toast.makeText(GroupMembersActivity.this, R.string.server_error, 0).show();
				break;
			case 1:

				RespGroupGinfo resp = (RespGroupGinfo) msg.obj;
				if ("0000".equals(resp.getRcode())) {
					// Base avatar address; each newly added member gets base + uid + "&lut=" +
					// lastuptime, so a changed lastuptime gives a different address for the image
					// cache.
					GroupMembersActivity.this.url = resp.getUrl() + "?uid=";

					ArrayList<GroupMember> list = resp.getDatas();
					if (list != null && !list.isEmpty()) {
						for(GroupMember m : list) {
							// 已有该好友
							if(m.type == 1) {
								// 如果数据库没有该成员保存，则保存
								if(!datas.contains(m)) {
									m.url = GroupMembersActivity.this.url + m.uid + "&lut=" + m.lastuptime;
									// Pins are stored uppercase to match the uppercased keys of
									// selections.
									m.pin = m.pin.toUpperCase();
									groupMemberDao.add(m, uid, gid, resp.getLasttime());
								}
							}
								// 已删除的好友
							else if(m.type == 2) {
								groupMemberDao.delete(m.uid, gid, uid);
							}
								// 有修改过好友昵称
							else if(m.type == 3) {
								m.pin = m.pin.toUpperCase();
								groupMemberDao.updateUname(uid, m.uid, gid, m.uname, m.pin);
							}
						}
						notifyDataSetChanged();
					}
					// A null list or one shorter than resp.getSize() ends the sync: with size 20,
					// a reply of 12 sets page to -1 and starts the nickname sync, while a full 20
					// moves page on by one for the next scroll.
					if(list == null || list.size() < resp.getSize()) {
						page = -1;
						updateName();
					} else {
						page++;
					}
					SharedPreferencesUtil.saveInt(GroupMembersActivity.this, PAGE_KEY + uid, page);
				} else {
					InterfaceUtil.defaultResultCode(GroupMembersActivity.this, resp.getRcode());
				}
				break;
			case 2:// 删除成员成功
				notifyDataSetChanged();
				break;
			case 3:// 删除成员失败
				Toast.makeText(GroupMembersActivity.this, "删除群成员失败", 0).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Lets updateName's worker thread reload the list on the main thread after nicknames change.
	 */
	private final Handler handlerUpdateName = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			notifyDataSetChanged();
		};
	};
	/**
	 * True from a scroll-triggered getDatas until its reply, so onScrollStateChanged does not
	 * start a second load.
	 */
	private boolean loading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_group_members);
		// Six dp converted to pixels and passed to ImageCacheMgr.loadImage for every avatar.
		dp = DensityUtil.dip2px(this, 6);

		context = this;

		Intent intent = getIntent();
		uid = SharedPreferencesUtil.loadInt(context, "uid");
		sessionid = SharedPreferencesUtil.loadString(context, "sessionid");
		gname = intent.getStringExtra("gname");
		gurl = intent.getStringExtra("gurl");
		gid = intent.getIntExtra("gid", 0);
		auth = intent.getIntExtra("auth", 0);
		PAGE_KEY += gid + "_";

		groupMemberDao = new GroupMemberDao(this);


		selections = new HashMap<String, Integer>();
		footer = this.getLayoutInflater().inflate(R.layout.loading_foot, null);
		listView = (SliderDeleteListView) findViewById(R.id.friend_list_view);
		listView.addFooterView(footer);
		listView.setShowDel(false);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		letterListView = (LetterListView) findViewById(R.id.letterView);
		bgText = (TextView) findViewById(R.id.bg_text);
		initEvent();

		// Restored after the views are set up; onResume then sends it with the first request.
		page = SharedPreferencesUtil.loadInt(this, PAGE_KEY + uid);

	}

	protected void onResume() {
		super.onResume();
		// The list is rebuilt from the database before any network call, so stored members show at
		// once.
		selections.clear();
		notifyDataSetChanged();
		getDatas();
	};

	// 获取群成员昵称的更新
	private void updateName() {
		if (NetUtil.checkNet(this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Map<String, Object> bodyMap = new HashMap<String, Object>();
						bodyMap.put("uid", uid);
						bodyMap.put("sessionid", sessionid);
						bodyMap.put("gid", gid);
						// The key has the form "lastmodtime=uid,gid", e.g. "lastmodtime=42,7"; the
						// value the server returns is saved under the same key so the next call
						// asks only for newer changes.
						bodyMap.put("lastmodtime", SharedPreferencesUtil.loadInt(GroupMembersActivity.this,
								"lastmodtime" + "=" + uid+ "," + gid));
						bodyMap.put("page", page);

						String json = InterfaceUtil.sendRequest(GroupMembersActivity.this,
								"http://www.cardgame-server.example/bs/", "group/gmodnames", bodyMap);
						RespModNames resp = JsonUtil.deserializeObject(json, RespModNames.class, null);

						if("0000".equals(resp.getRcode())) {
							// 保存更新服务器返回，下次更新时用
							SharedPreferencesUtil.saveInt(GroupMembersActivity.this, "lastmodtime" + "=" + uid + "," + gid,
									resp.getLastmodtime());
							ArrayList<GroupModMember> list = resp.getDatas();
							if(list != null && !list.isEmpty()) {
								// 更新数据库相应成员昵称
								for(GroupModMember m : list) {
									// Database rows are updated on this worker thread; only the
									// list reload is posted through handlerUpdateName, as views
									// may only be touched on the main thread.
									m.pin = m.pin.toUpperCase();
									groupMemberDao.updateUname(uid, m.uid, gid, m.uname,
											m.pin);
								}
								handlerUpdateName.sendEmptyMessage(0);
							}
						} else {
							Log.e(TAG, "返回码=" + resp.getRcode());
						}
					} catch (Exception e) {
						Log.e(TAG, "", e);
						FaultCollectUtil.regAndSendErrRec(GroupMembersActivity.this, e);
					}
				}
			}).start();
		}


	}

	/**
	 * Reloads datas from the database, then walks it: the current user's index goes to
	 * listView.setNots, and every other member's index is stored under its uppercased pin unless
	 * that pin is already present. E.g. [A uid 5, A uid 42, B uid 9] with uid 42 gives selections
	 * {A:0, B:2} and setNots([1]). The adapter is made and attached on the first call; later calls
	 * only notify it.
	 */
	private void notifyDataSetChanged() {
		datas = groupMemberDao.list(gid, uid);
		selections.clear();
		String pin;
		int uid2;
		boolean flag;
		int i = 0;
		for (GroupMember m : datas) {
			pin = m.getPin().toUpperCase();
			uid2 = m.getUid();
			flag = this.uid != uid2;          // 如果同一个人，不加入快速查找索引

			if(!flag) {
				listView.setNots(new int[] {i});
			}
			if (!selections.containsKey(pin) && flag) {
				selections.put(pin, i);
			}
			i++;
		}

		if(adapter == null) {
			adapter = new MyAdapter(this);
			listView.setAdapter(adapter);
		}
		else{
			adapter.notifyDataSetChanged();
		}
	}

	private void getDatas() {
		if (NetUtil.checkNet(this)) {

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Map<String, Object> bodyMap = new HashMap<String, Object>();
						bodyMap.put("uid", uid);
						bodyMap.put("sessionid", sessionid);
						bodyMap.put("gid", gid);
						// lasttime comes from the database so the server can answer with changes
						// since the last stored sync; the reply reaches handler as what 1, or -1
						// on any exception.
						bodyMap.put("lasttime", groupMemberDao.getLastTime(gid, uid));
						bodyMap.put("page", page);
						Thread.sleep(300);
						String json = InterfaceUtil.sendRequest(GroupMembersActivity.this,
								"http://www.cardgame-server.example/bs/", "group/gusers", bodyMap);
						RespGroupGinfo resp = JsonUtil.deserializeObject(json, RespGroupGinfo.class, null);

						handler.sendMessage(handler.obtainMessage(1, resp));
					} catch (Exception e) {
						Log.e(TAG, "", e);
						handler.sendEmptyMessage(-1);
						FaultCollectUtil.regAndSendErrRec(GroupMembersActivity.this, e);
					}
				}
			}).start();
		}
	}

	/**
	 * Replaced as a whole by notifyDataSetChanged and read by the adapter, item click and
	 * long-press handlers; null until the first onResume.
	 */
	private ArrayList<GroupMember> datas;
	private MyAdapter adapter;

	private void initEvent() {
		letterListView.setOnTouchingChangedListener(new LetterListView.OnTouchingChangedListener() {
			public void onTouchingChanged(String str) {
				// A non-null letter shows it in the overlay, jumps to the first member with that
				// pin if there is one, and tints the bar; null on release hides the overlay and
				// clears the tint.
				if (str != null) {
					bgText.setText(str);
					bgText.setVisibility(View.VISIBLE);
					final Integer index = selections.get(str);
					if (index != null) {
						listView.setSelection(index);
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

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

				// Ignored for position 0, when auth is 0, and at or past datas.size() (the footer
				// row); returning true consumes the press so no item click follows.
				if(position == 0 || auth == 0 || position >= datas.size()) return true;

				new AlertDialog.Builder(GroupMembersActivity.this).
				setItems(new String[]{"删除桥友"}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (NetUtil.checkNet(GroupMembersActivity.this)) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									Map<String, Object> bodyMap = new HashMap<String, Object>();
									bodyMap.put("uid", uid);
									bodyMap.put("sessionid", sessionid);
									bodyMap.put("gid", gid);
									// The member is read from datas on the worker thread using the
									// position captured at the long-press.
									int rmuid = datas.get(position).uid;
									bodyMap.put("rmuid", rmuid);

									try {
										String respStr = InterfaceUtil.sendRequest(GroupMembersActivity.this,
												 "group/guremove", bodyMap);
										RespRcode resp = JsonUtil.deserializeObject(respStr, RespRcode.class, null);
										// On success the local row is deleted here and message 2
										// reloads the list on the main thread; other codes send 3
										// and exceptions send -1.
										if("0000".equals(resp.getRcode())) {
											groupMemberDao.delete(rmuid, gid, uid);
											handler.sendEmptyMessage(2);
										} else {
											handler.sendEmptyMessage(3);
										}
									} catch (Exception e) {
										Log.e(TAG, "请求删除群组成员出错", e);
										handler.sendEmptyMessage(-1);
									}
								}
							}).start();
						}
					}
				}).show();
				return true;
			}
		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (loading)
			return;
		// More is loaded only when a touch scroll starts while lastItem equals the adapter's last
		// index.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && lastItem == adapter.getCount() - 1) {
			loading = true;
			footer.setVisibility(View.VISIBLE);
			getDatas();
			Log.d(GroupMembersActivity.class.getSimpleName(), "--加载更多--");
		}
	}

	private int lastItem;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The extra -1 skips the footer, which visibleItemCount counts but getCount does not:
		// first 10 and visible 6 give 14, which matches getCount()-1 when there are 15 members.
		this.lastItem = firstVisibleItem + visibleItemCount - 1 - 1;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {

			// Position indexes datas directly; tapping your own row does nothing, and an
			// out-of-range position (the footer) throws and is sent to FaultCollectUtil.
			GroupMember member = datas.get(position);
			if(member.getUid() != uid) {
				Intent intent = new Intent(this, FriendsInfoActivity.class);
				intent.putExtra("uid", uid);
				intent.putExtra("sessionid", sessionid);
				intent.putExtra("fid", member.getUid());
				startActivity(intent);
			}
		} catch (Exception e) {
			FaultCollectUtil.regAndSendErrRec(this, e);
		}
	}

	public void toBack(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();

		}
		HandlerUtil.stopHandler(handler);
	}

	/**
	 * Row count follows datas; getItem and getItemId return fixed values, so clicks read datas
	 * themselves.
	 */
	private class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public MyAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			GroupMember member = datas.get(position);
			// Rows are inflated once and reused through ViewHolder; the avatar is loaded on both
			// paths because a reused row may still show another member, and the user's own row
			// uses the stored "picture_key" address.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.friends_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.img.setImageResource(R.drawable.noavatar_big);
				holder.name = (TextView) convertView.findViewById(R.id.name);

				if (member.getUid() != uid) {
					ImageCacheMgr.getInstance().loadImage(member.url, holder.img, dp);
				}
				else {
					String meUrl = SharedPreferencesUtil.loadString(GroupMembersActivity.this, "picture_key");
					ImageCacheMgr.getInstance().loadImage(meUrl, holder.img, dp);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				if (member.getUid() != uid) {
					ImageCacheMgr.getInstance().loadImage(member.url, holder.img, dp);
				}
				else {
					String meUrl = SharedPreferencesUtil.loadString(GroupMembersActivity.this, "picture_key");
					ImageCacheMgr.getInstance().loadImage(meUrl, holder.img, dp);
				}
			}
			holder.name.setText(member.getUname());
			return convertView;
		}
	}


	private class ViewHolder {
		// 头像
		public ImageView img;
		// 姓名
		public TextView name;
	}


}
