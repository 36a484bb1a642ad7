/*
 * Shows the people signed up for one championship match. It loads them page by page, keeps them
 * sorted by pinyin with a letter sidebar for jumping, and opens a member's profile on tap. A long
 * press removes a member, and the add button opens a screen to add more, up to the sign-up limit.
 * Network requests run on worker threads and report back to the handler through message codes -1,
 * 1, 2 and 3; the handler then updates list, signnum and the paging state on the main thread.
 * After each change, notifyDataSetChanged re-sorts list and rebuilds the letter index before
 * refreshing the adapter.
 */
package cn.net.fendario.xrbridge.match;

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

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.ChampionshipMatchPersonManager;
import cn.net.fendario.xrbridge.entity.RespChampionshipMatchPersonManager;
import cn.net.fendario.xrbridge.entity.RespRcodeMsg;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.friend.FriendsInfoActivity;
import cn.net.fendario.xrbridge.group.GroupMembersActivity;
import cn.net.fendario.xrbridge.util.ComparatorPinList;
import cn.net.fendario.xrbridge.util.DensityUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.ImageCacheMgr;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;
import cn.net.fendario.xrbridge.util.SysUtil;
import cn.net.fendario.xrbridge.view.LetterListView;
import cn.net.fendario.xrbridge.view.SliderDeleteListView;

import com.caltario.file.SharedPreferencesUtil;
import com.caltario.text.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * 赛事报名管理首页
 */
public class ChampionshipMatchPersonManagerActivity extends Activity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener{

	private static final String TAG = "ChampionshipMatchPersonManagerActivity";

	private SliderDeleteListView listView;

	private Context context;
	private MyAdapter adapter;

	/**
	 * Rebuilt on every notifyDataSetChanged call: maps each uppercase pin to the list position of
	 * the first member with that pin, leaving out the current user's row.
	 */
	protected Map<String, Integer> selections;// 字母表上的索引

	// 字母表
	protected LetterListView letterListView;
	// 右侧选中的
	protected TextView bgText;

	private int uid;
	private String sessionid;
	private String cmid;

	public int dp;
	private String url;

	private int lastItem = 0; //最后一项
	
	/**
	 * Page number sent with the next request; it rises by one after each full page and becomes -1
	 * once a short or empty page shows there is nothing more.
	 */
	private int page = 0; // 分页数，默认0
	private boolean scroll; // 是否可以滑动加载更多，首次返回数据前不加载
	
	/**
	 * The sign-up limit and the current count both come from the server; OnRight compares them
	 * before allowing additions, and message 2 lowers signnum locally.
	 */
	private int maxsignnum;
	
	private int signnum;
	
	public View footer;

	private Timer timer;
	private ArrayList<ChampionshipMatchPersonManager> list = new ArrayList<ChampionshipMatchPersonManager>();

	private TextView tv_headTitle = null;

	// 消息中心
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every result, including failures, hides the footer and clears loading, so a failed
			// page can be requested again by scrolling.
			footer.setVisibility(View.GONE);
			loading = false;

			switch (msg.what) {
			case -1:
				SysUtil.showErrorMsg(context);
				break;
			case 1:
				RespChampionshipMatchPersonManager resp = (RespChampionshipMatchPersonManager)msg.obj;
				if ("0000".equals(resp.getRcode())) {
					// Removing the query template leaves only the avatar prefix; getView appends
					// "?uid=" and "&lut=" with each member's own values.
					url = resp.getUrl().replace("?uid=%d&lut=%d", ""); //头像前缀
					signnum = resp.getSignnum();
					maxsignnum = resp.getMaxsignnum();
					tv_headTitle.setText("报名管理（"+signnum+"人)");
					// On the first page the server's list object becomes list itself; later pages
					// are appended to it.
					if(list.size() == 0)
						list = resp.getD();	//服务端返回报名信息
					else if(resp.getD() != null)
						list.addAll(resp.getD());
					// Example with a page size of 20: 20 rows move page from 0 to 1 and allow more
					// loading, while 13 rows set page to -1 and stop it.
					if(resp.getD() == null || resp.getD().size() < resp.getSize()){ //如果返回的加载信息为0条，或者小于一页
						page = -1; //设置为-1，保证不会再主动去刷新。
						scroll = false;  //不给再加载了
					}else{
						page++;
						scroll = true;    //给加载
					}
					notifyDataSetChanged(); //加载到列表中
				} else {
					InterfaceUtil.defaultResultCode(context, resp.getRcode());
				}
				break;
			case 2:
				//移除成员成功
				list.remove(msg.obj);
				signnum--;
				tv_headTitle.setText("报名管理（"+signnum+"人)");
				notifyDataSetChanged();
				break;
			case 3:
				SysUtil.showMsg(context, (String)msg.obj);
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.championship_match_person_manager);

		// Six dp converted to pixels; this value is passed to every avatar load.
		dp = DensityUtil.dip2px(this, 6.0F);

		context = this;

		uid = SharedPreferencesUtil.loadInt(this, "uid");
		sessionid = SharedPreferencesUtil.loadString(this,
				"sessionid");

		cmid = getIntent().getStringExtra("cmid");

		tv_headTitle = (TextView) findViewById(R.id.tv_headTitle);
		tv_headTitle.setText("报名管理");
		ImageView btn_right = (ImageView) findViewById(R.id.btn_right);
		btn_right.setBackgroundResource(R.drawable.add_btn);

		selections = new HashMap<String, Integer>();

		footer = getLayoutInflater().inflate(R.layout.loading_foot, null);

		listView = (SliderDeleteListView) findViewById(R.id.friend_list_view);
		listView.addFooterView(footer);
		listView.setShowDel(false);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);

		letterListView = (LetterListView) findViewById(R.id.letterView);
		bgText = (TextView) findViewById(R.id.bg_text);

		// 拼音索引事件
		initEvent();

		// The list is still empty here, so this call only clears selections and then returns,
		// because no adapter exists yet.
		selections.clear();
		notifyDataSetChanged();
		
		getDatas();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result carrying a true "data" extra triggers a full reload from page 0; a child
		// that closes without a result returns null data and changes nothing.
		if(data!=null){
			boolean result = data.getExtras().getBoolean("data");
			if(result){
				page = 0; //分页参数设置为0，回到第一页，覆盖刷新
				list.clear();    //清空原来的列表
				getDatas(); //重新加载
			}
		}
	}

	private void notifyDataSetChanged() {
		// Counted after sorting, so it equals each member's row position in the list view.
		int sidebarIndex = 0; // 字母表的位置
		selections.clear();
		if (list == null || list.size() == 0) {
			if (adapter != null)
				adapter.notifyDataSetChanged();
			return;
		}

		ComparatorPinList comp = new ComparatorPinList();
		Collections.sort(list, comp);

		for (ChampionshipMatchPersonManager m : list) {
			String pin = "";
			if (!StringUtil.isEmptyOrNull(m.getPin())) {
				pin = m.getPin().toUpperCase();
			}

			//如果成员为当前用户本身，是不能被删除的，其位置传入 listView.setNots() 中
			boolean isOtherMember = m.getUid() != uid;
			// The current user's row is handed to the list view as the one row that cannot be
			// deleted; if the user is not in list, setNots is not called during this pass.
			if(!isOtherMember){
				listView.setNots(new int[]{sidebarIndex});
			}
			// 保存每一个字母第一次出现的位置
			if (!selections.containsKey(pin) && isOtherMember) {
				selections.put(pin, sidebarIndex);
			}
			sidebarIndex++;
		}

		if (adapter == null) {
			adapter = new MyAdapter(this);
			listView.setAdapter(adapter);

		} else {
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Does nothing when there is no network; otherwise posts message 1 with the parsed response,
	 * or -1 on any exception.
	 */
	private void getDatas() {
		if (NetUtil.checkNet(this)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Map<String, Object> bodyMap = new HashMap<String, Object>();
						bodyMap.put("uid", uid);
						bodyMap.put("sessionid", sessionid);
						bodyMap.put("cmid", cmid);
						// The page value is read when the request is built, so a later change to
						// page does not affect a request already in flight.
						bodyMap.put("page", page);

						// Waits 300 ms before every request, including the first one.
						Thread.sleep(300);

						String json = InterfaceUtil.sendRequest(context,"https://www.bridge.example/bs/", "cpmatch/personalsignmanage", bodyMap);
						RespChampionshipMatchPersonManager resp = JsonUtil.deserializeObject(json,	RespChampionshipMatchPersonManager.class, null);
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

	private void initEvent() {
		letterListView
				.setOnTouchingChangedListener(new LetterListView.OnTouchingChangedListener() {

					@Override
					public void onTouchingChanged(String s) {
						if (s != null) {
							bgText.setText(s);
							bgText.setVisibility(View.VISIBLE);
							// A letter with no member in the index leaves the list where it is.
							Integer position = selections.get(s);
							if (position != null) {
								listView.setSelection(position);
							}
							letterListView.setBackgroundColor(0xAA999999);
							letterListView.invalidate();
						} else {
							bgText.setVisibility(View.INVISIBLE);
							letterListView.setBackgroundColor(Color
									.parseColor("#00000000"));
							letterListView.invalidate();
						}
					}
				});

		// 删除
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				new AlertDialog.Builder(context).setItems(new String[] { "删除成员" },
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (NetUtil.checkNet((Activity)context)) {
									// The member is taken on the main thread before the worker
									// starts, so the request and message 2 both refer to the same
									// object.
									final ChampionshipMatchPersonManager target = list.get(position);
									new Thread(new Runnable() {

										@Override
										public void run() {
											Map<String, Object> bodyMap = new HashMap<String, Object>();
											bodyMap.put("uid", uid);
											bodyMap.put("sessionid", sessionid);
											bodyMap.put("cmid", cmid);
											bodyMap.put("deluid", target.getUid());
											
											try {
												// Success posts message 2 with the member to remove;
												// a non-success code posts message 3 with the
												// server's text; an exception posts -1.
												String respStr = InterfaceUtil.sendRequest(context, "cpmatch/personalsigndel", bodyMap);
												RespRcodeMsg resp = JsonUtil.deserializeObject(respStr, RespRcodeMsg.class, null);
												if ("0000".equals(resp.getRcode())) {
													// On success message 2 removes the row, lowers the
													// count and rebuilds the sort and the
													// letter index.
													handler.sendMessage(handler.obtainMessage(2, target));
												} else {
													handler.sendMessage(handler.obtainMessage(3, resp.getMsg()));
												}
												
											} catch (Exception e) {
												Log.e(TAG, "请求删除成员出错", e);
												handler.sendEmptyMessage(-1);
											}
										}
									}).start();
								}
							}

						}).show();
				// Returning true reports the long press as consumed.
				return true;
			}
		});
	}

	// 滚动的时候
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads more only when no request is pending, the user has started dragging, the last
		// visible data row is the last row, and the last page was full.
		if(!loading && scrollState==AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && adapter != null && lastItem == adapter.getCount()-1 && scroll){
			loading = true;
			footer.setVisibility(View.VISIBLE);
			
			getDatas(); //不用再次设置page了，返回数据时已经处理。
			Log.d(GroupMembersActivity.class.getSimpleName(), "--加载更多--");
		}

	}
	
	// 当滑动的时候
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 当前项
		lastItem = firstVisibleItem + visibleItemCount - 1; // 索引是从0开始的，所以-1
		// 排除加载更多项
		lastItem = lastItem - 1;
	}

	/**
	 * Reads the outer list on every call, so the handler's reassignment of list is picked up
	 * without creating a new adapter.
	 */
	private final class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MyAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null and 0; getView and onItemClick read list directly by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChampionshipMatchPersonManager member = list.get(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.friends_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.img.setImageResource(R.drawable.noavatar_big);
				holder.name = (TextView) convertView.findViewById(R.id.name);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Other members' avatars are built from the stored prefix; the user's own avatar uses
			// the URL saved under "picture_key".
			if(member.getUid() != uid){
				ImageCacheMgr.getInstance().loadImage(new StringBuilder(String.valueOf(url)).append("?uid=").append(member.getUid()).append("&lut=").append(member.getLut()).toString(), holder.img, dp);
			}else{
				String meUrl = SharedPreferencesUtil.loadString(context, "picture_key");
				ImageCacheMgr.getInstance().loadImage(meUrl, holder.img, dp);
			}
			holder.name.setText(member.getName());

			return convertView;
		}

	}

	private class ViewHolder {
		public ImageView img;
		public TextView name;
	}
	
	/**
	 * Set when load-more starts and cleared by every handler message, so that a second page
	 * request is not sent while one is pending.
	 */
	private boolean loading = false; //是否正在加载

	// 查看成员资料
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			ChampionshipMatchPersonManager member = list.get(position);

			// Tapping your own row does nothing; any exception is reported through
			// FaultCollectUtil instead of being thrown.
			if(member.getUid() != uid){
				Intent intent = new Intent(context, FriendsInfoActivity.class);
				intent.putExtra("fid", member.getUid());
				startActivity(intent);
			}

		} catch(Exception e) {
			FaultCollectUtil.regAndSendErrRec(context, e);
		}
	}

	public void toBack(View v) {
		finish();
	}
	
	public void OnRight(View v) {
		// Example: with a limit of 16 and 12 signed up, 4 is passed as the number of free places;
		// request code 1 comes back through onActivityResult.
		if(signnum >= maxsignnum){
			SysUtil.showMsg(context, "已到参赛人数上限！");
		}else{
			Intent intent = new Intent(context, AddMatchMemActivity.class);
			intent.putExtra("cmid", cmid);
			intent.putExtra("signnum", maxsignnum-signnum);
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// The handler is stopped through HandlerUtil after the activity is destroyed;
			// exceptions here are only printed.
			HandlerUtil.stopHandler(handler);
			if (timer != null) {
				timer.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
