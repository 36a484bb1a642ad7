/*
 * Lets the user pick bridge friends to invite into a championship match, capped at the free entry
 * slots passed in as signnum. On start a worker thread fetches the candidates for cmid and caches
 * the avatar image, and datahandler stores the list and avatar base URL, sorts it by pin and
 * builds the letter-to-position index used by the side letter bar. Row taps toggle entries in
 * checkFriends and update the remaining-slot text. Submitting joins the chosen uids into a comma
 * list and posts it, and handler reports the result, returning RESULT_OK to the caller on success.
 */
package cn.net.fendario.xrbridge.match;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.ChampionshipMatchPersonManager;
import cn.net.fendario.xrbridge.entity.RespChampionshipMatchPersonManager;
import cn.net.fendario.xrbridge.entity.RespRcodeMsg;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.util.ComparatorPinList;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.ImageCacheMgr;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;
import cn.net.fendario.xrbridge.util.SysUtil;
import cn.net.fendario.xrbridge.view.LetterListView;

import com.caltario.file.SharedPreferencesUtil;
import com.caltario.text.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 邀请桥友参赛<br>
 */
public class AddMatchMemActivity extends Activity {
	private static final String TAG = "AddMatchMemActivity";
	private Context context;
	private ListView listView;
	private MyAdapter adapter;
	/**
	 * Sorted in place by notifyDataSetChanged; the adapter reads rows from this field directly.
	 */
	private ArrayList<ChampionshipMatchPersonManager> list;// 排序后的list
	/**
	 * Checked with contains and remove, so the entity's equality decides whether a tapped row
	 * counts as selected; each entry uses one slot.
	 */
	private List<ChampionshipMatchPersonManager> checkFriends;// 已选的list
	public String cmid;
	/**
	 * Avatar base URL with the "?uid=%d&lut=%d" template removed; getView appends each row's uid
	 * and lut.
	 */
	public String url;
	public int signnum;
	private Dialog waitDialog;
	private TextView tv_tip;
	protected LetterListView letterListView; // 首字母集合的视图
	
	private TextView tv_tishi; // 没有信息时，显示提示信息
	protected TextView bgText; // 点击字母表时，显示的在中间的字母
	/**
	 * Maps an upper-cased pin to the first sorted index with that pin; entries with no pin fall
	 * under "".
	 */
	protected Map<String, Integer> selections; // ListView位置
	public int uid;
	public String sessionid;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_match_mem);
		context = this;
		checkFriends = new ArrayList<ChampionshipMatchPersonManager>();
		selections = new HashMap<String, Integer>();
		TextView tv_headTitle = (TextView) findViewById(R.id.tv_headTitle);
		Intent intent = getIntent();
		uid = SharedPreferencesUtil.loadInt(context, "uid");
		sessionid = SharedPreferencesUtil.loadString(context, "sessionid");
		cmid = intent.getStringExtra("cmid");
		signnum = intent.getIntExtra("signnum", 0);
		tv_headTitle.setText("邀请桥友");
		
		listView = (ListView) findViewById(R.id.friend_list_view);
		letterListView = (LetterListView) findViewById(R.id.letterView);
		bgText = (TextView) findViewById(R.id.bg_text);
		tv_tishi = (TextView) findViewById(R.id.tv_tishi);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		// signnum defaults to 0 when absent, and then every unselected row tap hits the cap.
		tv_tip.setText("还有" + signnum + "个参赛名额");
		initEvent();
		getDatas();
	}

	/**
	 * Offline, nothing is fetched and no dialog is shown.
	 */
	private void getDatas() {
		if (NetUtil.checkNet(this)) {
			waitDialog = DialogUtil.createLoadingDialog(context);
			waitDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Map<String, Object> bodyMap = new HashMap<String, Object>();
						bodyMap.put("uid", uid);
						bodyMap.put("sessionid", sessionid);
						bodyMap.put("cmid", cmid);
						String json = InterfaceUtil.sendRequest(context, "https://www.cardgame.example/bs/",
								"cpmatch/personalsignaddinput", bodyMap);
						RespChampionshipMatchPersonManager resp = JsonUtil
								.deserializeObject(json, RespChampionshipMatchPersonManager.class, null);
						// 下载图片放入缓存
						ImageCacheMgr.getInstance().putImgCache(resp.getUrl(),
								ImageCacheMgr.downloadImage(resp.getUrl()));
						datahandler.sendMessage(datahandler.obtainMessage(1, resp));
					} catch (Exception e) {
						Log.e(TAG, "", e);
						datahandler.sendEmptyMessage(-1);
						FaultCollectUtil.regAndSendErrRec(context, e);
					}
				}
			}).start();
		}
	}

	/** 刷新显示 */
	private void notifyDataSetChanged() {
		// Cleared first so an empty result leaves no stale letter positions.
		selections.clear();
		if (list == null || list.size() == 0) {
			return;
		}
		// 根据a-z进行排序
		ComparatorPinList comp = new ComparatorPinList();
		// Sorting before the loop makes the first index seen for a pin the start of its group,
		// e.g. sorted pins A, A, B give selections {A=0, B=2}.
		Collections.sort(list, comp);
		int count = 0;
		for (ChampionshipMatchPersonManager m : list) {
			String pin = "";
			if (!StringUtil.isEmptyOrNull(m.getPin())) {
				pin = m.getPin().toUpperCase();
			}
			if (!selections.containsKey(pin)) {
				selections.put(pin, count);
			}
			count++;
		}
		// The adapter is created and bound on the first non-empty load; later loads only refresh
		// it.
		if (adapter == null) {
			adapter = new MyAdapter(this);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 侧边导航
	 * */
	private void initEvent() {
		letterListView.setOnTouchingChangedListener(new LetterListView.OnTouchingChangedListener() {
			
			@Override
			public void onTouchingChanged(String str) { // 当选定某字母后
				// A null letter means the touch ended: hide the centre letter and make the bar
				// transparent again.
				if (str != null) {
					bgText.setText(str);
					bgText.setVisibility(View.VISIBLE);
					Integer integer = selections.get(str);
					// Letters with no friends have no entry, so the list stays where it is.
					if (integer != null) {
						listView.setSelection(integer);
					}// 滚动至选定位置
					letterListView.setBackgroundColor(0xaa999999); // 设置背景色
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
	 * 邀请所选桥友
	 * */
	public void addMem(View v) {
		// Checks the loaded list first; the selection itself is checked after convertFids below.
		if (list == null || list.size() == 0) {
			Toast.makeText(this, "未选择桥友！", Toast.LENGTH_SHORT).show();
			return;
		}
		String ids = convertFids();
		if (checkFriends == null || checkFriends.isEmpty()) {
			Toast.makeText(this, "未选择桥友！", Toast.LENGTH_SHORT).show();
			return;
		} else {
			add(ids);
		}
	}

	/**
	 * The flag is set only while a request is pending and cleared by the invite-result handler,
	 * so taps in that time are ignored.
	 */
	private boolean sending = false;// 保证只能发送一次接口信息

	/** 添加 */
	private void add(String ids) {
		if (!sending) {
			// sending stays false when offline, so a later tap can try again.
			sending = NetUtil.checkNet(this);
			if (sending) {
				waitDialog = DialogUtil.createLoadingDialog(context);
				waitDialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Map<String, Object> bodyMap = new HashMap<String, Object>();
							bodyMap.put("uid", uid);
							bodyMap.put("sessionid", sessionid);
							// fids is the comma list from convertFids, e.g. uids 12 and 34 give
							// "12,34".
							bodyMap.put("fids", ids);
							bodyMap.put("cmid", cmid);
							String json = InterfaceUtil.sendRequest(context, "https://www.cardgame.example/bs/", "cpmatch/personalsignadd",
									bodyMap);
							RespRcodeMsg resp = JsonUtil.deserializeObject(json,
									RespRcodeMsg.class, null);
							handler.sendMessage(handler.obtainMessage(1, resp));
						} catch (Exception e) {
							Log.e(TAG, "", e);
							handler.sendEmptyMessage(-1);
							FaultCollectUtil.regAndSendErrRec(context, e);
						}
					}
				}).start();
			}
		}
	}

	/** 转换ID */
	private String convertFids() {
		StringBuffer sb = new StringBuffer();
		for (ChampionshipMatchPersonManager f : checkFriends) {
			sb.append(f.getUid()).append(",");
		}
		// Drops the trailing comma; with no selection the result is "".
		if(sb.length()>0){
			sb.deleteCharAt(sb.length()-1);
		}
		return sb.toString();
	}
	public void toBack(View v) {
		finish();
	}

	/** 数据返回 */
	private final Handler datahandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both handlers dismiss the shared waitDialog field, which holds the dialog created
			// last.
			DialogUtil.dismissDialog(waitDialog);
			switch (msg.what) {
			case -1:
				SysUtil.showErrorMsg(context);
				break;
			case 1:
				RespChampionshipMatchPersonManager resp = (RespChampionshipMatchPersonManager) msg.obj;
				if ("0000".equals(resp.getRcode())) {
					// A URL ending in that literal template loses it; one without the template is
					// kept unchanged.
					url = resp.getUrl().replace("?uid=%d&lut=%d", "");
					list = resp.getD();
					if (list == null || list.size() == 0) {
						tv_tishi.setVisibility(View.VISIBLE);
					} else {
						tv_tishi.setVisibility(View.GONE);
					}
					notifyDataSetChanged();
				} else {
					InterfaceUtil.defaultResultCode(context, resp.getRcode());
				}
				break;
			default:
				break;
			}
		}
	};
	/** 邀请结果 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DialogUtil.dismissDialog(waitDialog);
			// Reset on every reply, success or failure, so another submit is accepted.
			sending = false;
			switch (msg.what) {
			case -1:// 通讯异常
				Toast.makeText(context, R.string.server_error, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				RespRcodeMsg resp = (RespRcodeMsg) msg.obj;
				String rcode = resp.getRcode();
				if ("0000".equals(rcode)) {
					Toast.makeText(context, "邀请成功 ！", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(context, ChampionshipMatchPersonManagerActivity.class);
					// The caller gets RESULT_OK with the extra "data" set to true.
					intent.putExtra("data", true);
					setResult(RESULT_OK, intent);
					finish();
				} else if ("9945".equals(rcode)) {
					SysUtil.showMsg(context, resp.getMsg());
				} else {
					InterfaceUtil.defaultResultCode(context, rcode);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both handlers are stopped because either worker thread may still post after the screen
		// closes.
		HandlerUtil.stopHandler(handler);
		HandlerUtil.stopHandler(datahandler);
	}

	private final class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public MyAdapter(Context context) {
			super();
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Before the first load the list is null and zero rows are shown.
			return list == null ? 0 : list.size();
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
			// Rows are recycled, so the checkbox is set from checkFriends on every bind; otherwise
			// a reused row could show another friend's tick.
			final ChampionshipMatchPersonManager friend = list.get(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.group_friends_item, null);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_select);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (checkFriends.contains(friend)) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
			ImageCacheMgr.getInstance().loadImage(
					new StringBuilder(String.valueOf(url)).append("?uid=").append(friend.getUid()).append("&lut=")
							.append(friend.getLut()).toString(), holder.img, 18);
			holder.name.setText(friend.getName());

			/** 选择 */
			final CheckBox checkBox = holder.checkBox;
			// The whole row takes the click; the checkbox only mirrors the state of checkFriends.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					final ChampionshipMatchPersonManager friend = list.get(position);
					if (checkFriends.contains(friend)) {
						checkBox.setChecked(false);
						checkFriends.remove(friend);
						// Remaining slots are signnum minus selections, e.g. 3 slots with 1 picked
						// shows 2.
						tv_tip.setText("还有" + (signnum-checkFriends.size()) + "个参赛名额");
					} else {
						// With signnum 2 and two already picked, a third tap shows the limit
						// message and adds nothing; unselecting is never blocked.
						if (checkFriends.size() >= signnum) {
							SysUtil.showMsg(context, "已到参赛人数上限");
						} else {
							checkBox.setChecked(true);
							if (!checkFriends.contains(friend)) {
								checkFriends.add(friend);
								tv_tip.setText("还有" + (signnum-checkFriends.size()) + "个参赛名额");
							}
						}
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Stored in the row's tag so child views are looked up only when a row is first inflated.
	 */
	private class ViewHolder {
		public CheckBox checkBox;
		public ImageView img;
		public TextView name;
	}
}
