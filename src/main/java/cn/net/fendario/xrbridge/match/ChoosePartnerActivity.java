/*
 * Shows the user's friends so one can be picked as a partner and sent an invitation. getData calls
 * "people/applyfriend" on a worker thread and posts the result to handler on the main thread. The
 * handler rebuilds friends with a fixed robot entry at index 0, maps each pin letter to a list
 * row, and refreshes MyAdpter. Tapping an online row opens createMatchDialog, whose confirm button
 * calls createMatch to send "people/apply" with opentype 2 or 3; mhandler then reports the outcome
 * and closes the screen on success. The loading and clickAble flags are set before each request
 * and cleared in the matching handler.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.ApplyFriend;
import cn.net.fendario.xrbridge.entity.RespApplyFriend;
import cn.net.fendario.xrbridge.entity.RespRcodeMsg;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.friend.FriendsInfoActivity;
import cn.net.fendario.xrbridge.other.VipUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.ImageCacheMgr;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;
import cn.net.fendario.xrbridge.util.RefreshableView;
import cn.net.fendario.xrbridge.util.RefreshableView.PullToRefreshListener;
import cn.net.fendario.xrbridge.util.SysUtil;
import cn.net.fendario.xrbridge.view.LetterListView;

import com.baidu.mobstat.StatService;
import com.caltario.file.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChoosePartnerActivity extends Activity{

	private Context context;
	/**
	 * Backs the adapter, the row click handler and createMatch by position, so row N is always
	 * friends.get(N); after any successful load the robot sits at index 0.
	 */
	private ArrayList<ApplyFriend> friends = new ArrayList<ApplyFriend>();
	private RefreshableView refreshableView;
	private TextView nofriendText;
	private ListView listView;
	/**
	 * uid and sessionid are read from preferences in onCreate and sent with both requests.
	 */
	private int uid;
	private String sessionid;
	/**
	 * Avatar base address from the last response, with the "uid=%d&lut=%d" text removed; getView
	 * appends each friend's uid and lut to it.
	 */
	private String url;
	/**
	 * Server templates in which "<v1>" is replaced by the friend's name: opentype1des labels the
	 * left choice (opentype 2), and opentype2des labels the right choice (opentype 3).
	 */
	private String opentype1des, opentype2des;
	/**
	 * 0 hides the right choice in the dialog, and the confirm button only sends opentype 3 when
	 * this is 1.
	 */
	private int peoopen;
	private MyAdpter adapter;
	/**
	 * True from the start of getData until handler runs; it stops the scroll listener from firing
	 * another load while one is pending.
	 */
	private boolean loading = false;
	private LetterListView letterListView; // 右边A-Z
	private TextView bgText; // 选中首字母
	/**
	 * Filled by handler from the response; the letter bar looks up the row to jump to here.
	 */
	private Map<String, Integer> selections; // A-Z以及对应的索引

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_choose_partner);
		StatService.setSessionTimeOut(10 * 60);
		context = this;
		TextView headTitle = (TextView) findViewById(R.id.tv_headTitle);
		headTitle.setText("选择搭档");
		uid = SharedPreferencesUtil.loadInt(context, "uid");
		sessionid = SharedPreferencesUtil.loadString(context,
				"sessionid");
		listView = (ListView) findViewById(R.id.friend_list_view);
		letterListView = (LetterListView) findViewById(R.id.letterView);
		bgText = (TextView) findViewById(R.id.bg_text);
		nofriendText = (TextView) findViewById(R.id.nofriend_text);
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		// refreshListener is a field initializer, so it is already set when onCreate runs.
		refreshableView.setOnRefreshListener(refreshListener, 3);
		nofriendText.setText("当前没有好友在线");
		selections = new HashMap<String, Integer>();
		// Listeners are attached before the first load so the list is ready to react once data
		// arrives.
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
	
	private void initEvent() {
		listView.setOnScrollListener(new OnScrollListener() {
			private int lastItem;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A reload fires only when no load is pending, the user starts a touch scroll, and
				// the last visible row is the adapter's last row. Example: with 10 rows, first
				// visible 6 and 4 visible, lastItem is 9, which equals count − 1, so getData runs.
				// The reload replaces friends rather than appending to it.
				if (!loading && scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && lastItem == adapter.getCount() - 1) {
					getData();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The index of the bottom visible row, kept for onScrollStateChanged.
				lastItem = firstVisibleItem + visibleItemCount - 1;
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//检查对应点击项的可操作性 ！一定要和数组下标一一对应！
				ApplyFriend friend = friends.get(position);
				// The robot entry has type 1, so it always opens the dialog; types other than 1 to
				// 3 do nothing.
				if (friend.getType() == 1) {
					createMatchDialog(friend.getFname(),position);
				} else if (friend.getType() == 2) {
					Toast.makeText(ChoosePartnerActivity.this, "您不能邀请免打扰好友", Toast.LENGTH_SHORT).show();
				} else if (friend.getType() == 3){
					Toast.makeText(ChoosePartnerActivity.this, "您不能邀请离线好友", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		letterListView
				.setOnTouchingChangedListener(new LetterListView.OnTouchingChangedListener() {

					@Override
					public void onTouchingChanged(String s) {
						// A null letter means the touch on the bar ended, so the overlay and the
						// bar tint are cleared. A letter with no entry in selections shows the
						// overlay but does not move the list.
						if (s != null) {
							bgText.setText(s);
							bgText.setVisibility(View.VISIBLE);
							Integer position = selections.get(s);
							if (position != null)
								listView.setSelection(position);
							letterListView
									.setBackgroundColor(0xAA999999);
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

	private void getData() {
		// Without a network only a message is shown; loading stays false and no request starts.
		if (!NetUtil.checkNetAvailable(this)) {
			SysUtil.showNetMsg(context);
		} else {
			loading = true;
			// The request runs off the main thread; the parsed result is handed to handler so that
			// friends and the views are only touched on the main thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Map<String, Object> bodyMap = new HashMap<String, Object>();
						bodyMap.put("uid", uid);
						bodyMap.put("sessionid", sessionid);
						bodyMap.put("type", 1);
						String json = InterfaceUtil.sendRequest(context,
								"people/applyfriend", bodyMap);
						RespApplyFriend res = JsonUtil.deserializeObject(json,
								RespApplyFriend.class, null);
						handler.sendMessage(handler.obtainMessage(0, res));
					} catch (Exception e) {
						// Any failure, including a parse error, is reported as what = −1 and the
						// error is recorded.
						handler.sendEmptyMessage(-1);
						FaultCollectUtil.regAndSendErrRec(context, e);
					}
				}

			}).start();
		}
	}

	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Both success and failure end the pending load and close the pull-to-refresh header.
			loading = false;
			refreshableView.finishRefreshing();
			if (msg.what == -1) {
				SysUtil.showErrorMsg(context);
			} else {
				RespApplyFriend res = (RespApplyFriend) msg.obj;
				if ("0000".equals(res.getRcode())) {
					url = ("" + res.getUrl()).replace("uid=%d&lut=%d", "");
					opentype1des = res.getOpentype1des();
					opentype2des = res.getOpentype2des();
					peoopen = res.getPeoopen();
					ArrayList<ApplyFriend> fs = res.getFs();
					// fid −1 marks the robot; getView and ImgClickListener both check for it.
					ApplyFriend robot = new ApplyFriend();
					//将小新搭档放在集合首位，实现固定显示位置
					robot.setFid(-1);
					robot.setFname("新睿小新");
					robot.setPin("A");
					robot.setType(1);
					// Both branches clear the list and put the robot first, so after a "0000"
					// response friends holds at least one entry.
					if (fs != null && !fs.isEmpty()) {
						friends.clear();
						friends.add(robot);
						friends.addAll(fs);
					} else {
						friends.clear();
						friends.add(robot);
					}
					// Maps each pin letter to the list position of its first friend in fs. Pins A,
					// A, B give A→1 and B→3. Only the first index per letter is kept, so this relies on
					// fs arriving grouped by pin. The count runs over fs and starts at 1, because
					// friends has the robot at index 0.
					int count = 1;
					selections.clear();
					if (fs != null) {
						for (ApplyFriend friend : fs) {
							if (!selections
									.containsKey(friend
											.getPin())) {
								selections.put(friend
										.getPin(), count);
							}
							count++;
						}
					}
					setListViewData();
				} else {
					// Other result codes go to the shared code handler, and friends keeps its
					// previous content.
					InterfaceUtil.defaultResultCode(context, res.getRcode());
				}
			}
		};
	};

	private void setListViewData() {
		// The adapter is created on the first successful load. Later loads only notify it, because
		// it reads friends directly.
		if (adapter == null) {
			adapter = new MyAdpter(this);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		nofriendText.setVisibility(friends.size() == 0 ? View.VISIBLE : View.GONE);
		listView.setVisibility(friends.size() == 0 ? View.GONE : View.VISIBLE);
		letterListView.setVisibility(friends.size() == 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * Reads the outer friends list directly; getItem and getItemId return placeholders, so callers
	 * index friends by position instead.
	 */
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
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ApplyFriend friend = friends.get(position);
			ViewHolder holder;
			// Inflates a row once and caches its child views in the tag. The default avatar is set
			// only on this first inflation, so a recycled row shows its old image until loadImage
			// replaces it.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.partner_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.img.setImageResource(R.drawable.noavatar_big);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.status = (TextView) convertView.findViewById(R.id.status);
				holder.tv_vip = (TextView) convertView.findViewById(R.id.vip);
				holder.rl_vip = (RelativeLayout) convertView
						.findViewById(R.id.rl_vip);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			// The robot's avatar comes from a drawable resource; other avatars come from url with
			// the friend's fid and lut appended.
			if (friend.getFid() == -1) {
				ImageCacheMgr.getInstance().loadImage(ChoosePartnerActivity.this, R.drawable.robot, holder.img,"robot");
			} else {
				ImageCacheMgr.getInstance().loadImage(url + "?uid=" + friend.getFid()+"&lut="+friend.getLut(), holder.img,8);
			}
			// A new listener is made on every bind so that a recycled row opens the profile of the
			// friend it now shows.
			holder.img.setOnClickListener(new ImgClickListener(friend.getFid()));
			holder.name.setText(friend.getFname());
			if (friend.getType() == 1) {
				holder.status.setText("[在线]");
			} else if (friend.getType() == 2) {
				holder.status.setText("[免打扰]");
			} else if (friend.getType() == 3) {
				holder.status.setText("[离线]");
			}
			VipUtil.setVip(context,friend.getVip(), holder.tv_vip, holder.rl_vip);
			return convertView;
		}
	}

	public final class ViewHolder {
		public ImageView img;
		public TextView name;
		public TextView status;
		public TextView tv_vip;
		public RelativeLayout rl_vip;
	}

	// 选择搭档
	private void createMatchDialog(String fname,int position) {
		try {
			// isFastDoubleClick stops a quick second tap from opening a second dialog.
			if (!SysUtil.isFastDoubleClick()) {
				final Dialog dialog = new Dialog(this, R.style.customdialogstyle);
				dialog.setContentView(R.layout.choose_dialog);
				final RadioButton radio_left = (RadioButton) dialog
						.findViewById(R.id.radio_left);
				final RadioButton radio_right = (RadioButton) dialog
						.findViewById(R.id.radio_right);
				if(peoopen==0){
					radio_right.setVisibility(View.GONE);
				}else{
					radio_right.setVisibility(View.VISIBLE);
				}
				dialog.show();

				final TextView titleR = (TextView) dialog
						.findViewById(R.id.titleR);
				// Both titles are filled up front; titleR stays visible until the left choice is
				// checked, and the radio listeners then switch which title is shown.
				titleR.setText(opentype2des.replace("<v1>", fname));
				final TextView titleP = (TextView) dialog
						.findViewById(R.id.titleP);
				titleP.setText(opentype1des.replace("<v1>", fname));
				titleP.setVisibility(View.GONE);

				radio_left
						.setOnCheckedChangeListener(new OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								titleR.setVisibility(View.GONE);
								titleP.setVisibility(View.VISIBLE);
							}
						});
				radio_right
						.setOnCheckedChangeListener(new OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								titleR.setVisibility(View.VISIBLE);
								titleP.setVisibility(View.GONE);
							}
						});

				final TextView yes = (TextView) dialog.findViewById(R.id.yes);
				yes.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogUtil.dismissDialog(dialog);
						// clickAble allows only one request at a time: the left choice sends
						// opentype 2, and the right choice sends opentype 3 only when peoopen is
						// 1. Once the first branch runs, clickAble is false, so the second is
						// skipped. With neither choice checked the dialog simply closes.
						if (clickAble && radio_left.isChecked()) {
							clickAble = false;
							createMatch(position,
									2);
						}
						if (clickAble && peoopen == 1&& radio_right.isChecked()) {
							clickAble = false;
							createMatch(position,
									3);
						}
					}
				});
				final TextView no = (TextView) dialog.findViewById(R.id.no);
				no.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogUtil.dismissDialog(dialog);
					}
				});

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set false just before createMatch and set true again when there is no network or when
	 * mhandler receives a result.
	 */
	private boolean clickAble = true;

	private void createMatch(final int position, final int choose) {
		if (!NetUtil.checkNetAvailable(this)) {
			clickAble = true;
			SysUtil.showNetMsg(context);
		} else {
			// fid is read on the main thread before the worker starts, so the worker never touches
			// friends, which a refresh may rebuild in the meantime.
			final int fid = friends.get(position).getFid();
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Map<String, Object> bodyMap = new HashMap<String, Object>();
						bodyMap.put("uid", uid);
						bodyMap.put("sessionid", sessionid);
						bodyMap.put("fid", fid);
						bodyMap.put("opentype", choose);
						String json = InterfaceUtil.sendRequest(context,
								"people/apply", bodyMap);
						RespRcodeMsg res = JsonUtil.deserializeObject(json,
								RespRcodeMsg.class, null);
						mhandler.sendMessage(mhandler.obtainMessage(0, res));
					} catch (Exception e) {
						mhandler.sendEmptyMessage(-1);
						FaultCollectUtil.regAndSendErrRec(context, e);
					}
				}

			}).start();
		}
	}

	protected Handler mhandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Clearing clickAble first re-enables the confirm button for success, failure and
			// error codes alike.
			clickAble = true;
			if (msg.what == -1) {
				SysUtil.showErrorMsg(context);
			} else {
				RespRcodeMsg res = (RespRcodeMsg) msg.obj;
				if ("0000".equals(res.getRcode())) {
					SysUtil.showMsg(context, "邀请成功！");
					// A successful invitation sets the "people_four_finish" preference to true and
					// then closes the screen; code "9945" shows the server's own message instead.
					SharedPreferencesUtil.saveBoolean(context, "people_four_finish", true);
					finish();
				} else if ("9945".equals(res.getRcode())){
					SysUtil.showMsg(context, res.getMsg());
				} else {
					InterfaceUtil.defaultResultCode(context, res.getRcode());
				}
			}
		};
	};

	public void toBack(View view) {
		finish();
	}

	private final PullToRefreshListener refreshListener = new PullToRefreshListener() {

		@Override
		public void onRefresh() {
			getData();
		}
	};

	@Override
	public void onDestroy() { 
		super.onDestroy(); 
		// Worker threads can still post to these handlers after the activity ends, so both are
		// passed to HandlerUtil.stopHandler here.
		HandlerUtil.stopHandler(handler);
		HandlerUtil.stopHandler(mhandler);
	}
	
	private final class ImgClickListener implements OnClickListener {

		private int fid;

		public ImgClickListener(int fid) {
			this.fid = fid;
		}

		@Override
		public void onClick(View v) {
			// 机器人搭档没有资料页
			if (fid != -1) {
				// Opens the friend's profile, passing the fid captured when the row was bound.
				Intent intent = new Intent(context, FriendsInfoActivity.class);
				intent.putExtra("fid", fid);
				startActivity(intent);
			}
		}
	}
	
}
