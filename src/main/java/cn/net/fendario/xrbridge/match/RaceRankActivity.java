/*
 * Shows a PK ranking screen with three race-type tabs (1, 2, 3), each with its own list, adapter,
 * page counter, stored response, load-more flag and polling timer; fields with no suffix serve
 * type 1, those ending in h serve type 2, and those ending in m serve type 3. getData starts
 * getDataThread, which posts the parsed ranking to handler with arg1 0, 1 or 2. handler passes it
 * to setView, setViewH or setViewM, which build the header grid and list on the first page and
 * append later pages. The PK button goes through onPK and pkApply, and pkHandler acts on the
 * reply. The reply either enters the game through joinMatch, asks the user through a dialog
 * answered in refreshActivity, or starts a five-second poll through startMatchTimer and
 * backHandler. currentRaceType is saved to preferences on each tab tap and decides which set of
 * fields most methods touch.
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.MyjniHelper;
import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.WebActivity;
import cn.net.fendario.xrbridge.XRBridge;
import cn.net.fendario.xrbridge.entity.RaceRank;
import cn.net.fendario.xrbridge.entity.RespRaceApply;
import cn.net.fendario.xrbridge.entity.RespRaceRank;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.friend.FriendsInfoActivity;
import cn.net.fendario.xrbridge.util.AuthUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.MyDialogListener;
import cn.net.fendario.xrbridge.util.NetUtil;
import cn.net.fendario.xrbridge.util.SysUtil;
import cn.net.fendario.xrbridge.view.NoScrollGridView;

import com.baidu.mobstat.StatService;
import com.caltario.file.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * PK赛场
 * 
 */

public class RaceRankActivity extends Activity implements MyDialogListener {
	private static final String TAG = "RaceRankActivity";
	/**
	 * Per-type views and state: the plain name serves type 1, the h suffix type 2 and the m suffix
	 * type 3, and every triple below follows the same split.
	 */
	private ListView listView,listViewh,listViewm;
	public RaceRankAdapter adapter,adapterh,adapterm;
	private RelativeLayout rl,rl_h,rl_m;
	/**
	 * This week's ranking rows per type. The adapter of the same type is given this list, and
	 * later pages are appended to it in place.
	 */
	public ArrayList<RaceRank> thisweek,thisweekh,thisweekm;
	private Button btn_pk,btn_pk_h,btn_pk_m;
	/**
	 * Count of pages already loaded per type, also sent as the page number of the next request. It
	 * stays 0 until a first page with this-week rows arrives.
	 */
	private int page,pageh,pagem;
	/**
	 * First-page response per type. It is null until that tab's first successful load, and
	 * pkHandler and backHandler later update its status and rarrid in place.
	 */
	private RespRaceRank race,raceh,racem;
	private TextView txtTitle;
	private Context context;
	private int uid;
	private Dialog waitDialog;
	private String sessionid;
	/**
	 * Selected tab, 1 to 3; most methods branch on it with one case per value.
	 */
	private int currentRaceType;
	private TextView typeLabel1,typeLabel2,typeLabel3;
	/**
	 * One polling timer per type. backHandler replaces a timer after cancelling it, because a
	 * cancelled java.util.Timer cannot schedule new tasks.
	 */
	private Timer timer = new Timer(),timerh = new Timer(),timerm = new Timer();
	/**
	 * Load-more gates: true lets the next drag to the list end fetch another page. The scroll
	 * listener clears the flag while a fetch runs, and a short page clears it for good.
	 */
	private boolean scroll = true,scrollh = true,scrollm = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置布局
		setContentView(R.layout.activity_race_rank);
		// 设置session过期时间
		StatService.setSessionTimeOut(600);
		txtTitle = (TextView) findViewById(R.id.tv_headTitle);
		txtTitle.setText("PK竞技场");
		context = this;
		// uid and sessionid come from preferences and go into every request this screen sends.
		uid = SharedPreferencesUtil.loadInt(this, "uid");
		sessionid = SharedPreferencesUtil.loadString(this, "sessionid");
		// A tab saved by the tab listener wins over the intent extra. With neither,
		// type 1 is used.
		currentRaceType = SharedPreferencesUtil.loadInt(context, "raceRankType");
		if(currentRaceType <= 0){
			currentRaceType = getIntent().getIntExtra("racetype", 0);
		}
		if(currentRaceType <= 0){
			currentRaceType = 1;
		}
		// initTabLable styles the tabs by currentRaceType, so it must run after the type is
		// settled above.
		initTabLable();
		btn_pk = (Button) findViewById(R.id.btn_pk);
		btn_pk_h = (Button) findViewById(R.id.btn_pk_h);
		btn_pk_m = (Button) findViewById(R.id.btn_pk_m);
		rl = (RelativeLayout)findViewById(R.id.rl);
		rl_h = (RelativeLayout)findViewById(R.id.rl_h);
		rl_m = (RelativeLayout)findViewById(R.id.rl_m);
		// Loads only the chosen type's first page; the other tabs load on their first tap.
		getData();
	}

	/**
	 * Hooks the three labels to labelClickListener and highlights the one matching
	 * currentRaceType, giving the other two a transparent background and green text. A type
	 * outside 1 to 3 leaves all three as the layout draws them.
	 */
	private void initTabLable(){
		typeLabel1 = (TextView)findViewById(R.id.type_label_1);
		typeLabel2 = (TextView)findViewById(R.id.type_label_2);
		typeLabel3 = (TextView)findViewById(R.id.type_label_3);
		typeLabel1.setOnClickListener(labelClickListener);
		typeLabel2.setOnClickListener(labelClickListener);
		typeLabel3.setOnClickListener(labelClickListener);
		if(currentRaceType == 1){
			typeLabel1.setBackgroundResource(R.drawable.tab);
			typeLabel1.setTextColor(Color.WHITE);
			typeLabel2.setBackgroundColor(Color.TRANSPARENT);
			typeLabel2.setTextColor(Color.parseColor("#6cb515"));
			typeLabel3.setBackgroundColor(Color.TRANSPARENT);
			typeLabel3.setTextColor(Color.parseColor("#6cb515"));
		}else if(currentRaceType == 2){
			typeLabel2.setBackgroundResource(R.drawable.tab);
			typeLabel2.setTextColor(Color.WHITE);
			typeLabel1.setBackgroundColor(Color.TRANSPARENT);
			typeLabel1.setTextColor(Color.parseColor("#6cb515"));
			typeLabel3.setBackgroundColor(Color.TRANSPARENT);
			typeLabel3.setTextColor(Color.parseColor("#6cb515"));
		}else if(currentRaceType == 3){
			typeLabel3.setBackgroundResource(R.drawable.tab);
			typeLabel3.setTextColor(Color.WHITE);
			typeLabel1.setBackgroundColor(Color.TRANSPARENT);
			typeLabel1.setTextColor(Color.parseColor("#6cb515"));
			typeLabel2.setBackgroundColor(Color.TRANSPARENT);
			typeLabel2.setTextColor(Color.parseColor("#6cb515"));
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	/**
	 * 初始化数据显示
	 * 
	 * @param resp
	 *            排行榜数据
	 */
	private void setView(RespRaceRank resp){
		// First page: the response is stored as race and marked loaded, so labelClickListener will
		// not fetch this tab again.
		if (page == 0) {
			rl.setVisibility(View.VISIBLE);
			rl_h.setVisibility(View.GONE);
			rl_m.setVisibility(View.GONE);
			race = resp;
			race.setLoad(1);
			thisweek = resp.getThisweek();
			ArrayList<RaceRank> lastweek = resp.getLastweek();
			// At least one week has rows: last week's header is built either way, and this week's
			// list pages only when it has rows.
			if ((lastweek != null && lastweek.size() != 0) || (thisweek != null && thisweek.size() != 0)) {
				// With last-week rows but none this week, page stays 0 and setThisView is not
				// called, so this list gets no scroll or item-click listener and never loads more.
				if (thisweek == null || thisweek.size() == 0) {
					setLastView(lastweek);
					RelativeLayout rl_empty_this = (RelativeLayout) findViewById(R.id.rl_empty_this);
					TextView tv_empty_this = (TextView) findViewById(R.id.tv_empty_this);
					rl_empty_this.setVisibility(View.VISIBLE);
					tv_empty_this.setText("竞技场开放时间  " + race.getRacetime());
				}else{
					setLastView(lastweek);
					// page becomes 1, so the next request asks for page 1.
					page++;
					// A short first page means nothing more to load; e.g. size 20 with 12 rows
					// clears scroll.
					if (resp.getThisweek().size() < race.getSize()) {
						scroll = false;
					}
					setThisView();
				}
			} else {
				// Neither week has rows: setLastView is not called, so this type gets no list
				// header or adapter, only the empty panel.
				TextView tv_line_this = (TextView) findViewById(R.id.tv_line_this);
				RelativeLayout rl_empty = (RelativeLayout) findViewById(R.id.rl_empty);
				rl_empty.setVisibility(View.VISIBLE);
				tv_line_this.setVisibility(View.GONE);
			}
			// Runs after race is stored, because setButton reads its status.
			setButton(currentRaceType);
		} else {
			// Later pages: only a full page keeps loading enabled, and a null or short page ends
			// it.
			if (resp.getThisweek() != null && resp.getThisweek().size()>=race.getSize()) {
				scroll = true;
			} else {
				scroll = false;
			}
			if (resp.getThisweek() != null) {
				thisweek.addAll(resp.getThisweek());
			}
			// page advances even when the page came back empty.
			page++;
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Same flow as setView for type 2, using raceh, thisweekh, pageh, scrollh, adapterh and the _h
	 * views.
	 */
	private void setViewH(RespRaceRank resp){
		if (pageh == 0) {
			rl.setVisibility(View.GONE);
			rl_h.setVisibility(View.VISIBLE);
			rl_m.setVisibility(View.GONE);
			raceh = resp;
			raceh.setLoad(1);
			thisweekh = resp.getThisweek();
			ArrayList<RaceRank> lastweek = resp.getLastweek();
			if ((lastweek != null && lastweek.size() != 0) || (thisweekh != null && thisweekh.size() != 0)) {
				if (thisweekh == null || thisweekh.size() == 0) {
					setLastView(lastweek);
					RelativeLayout rl_empty_this = (RelativeLayout) findViewById(R.id.rl_empty_this_h);
					TextView tv_empty_this = (TextView) findViewById(R.id.tv_empty_this_h);
					rl_empty_this.setVisibility(View.VISIBLE);
					tv_empty_this.setText("竞技场开放时间  " + raceh.getRacetime());
				}else{
					setLastView(lastweek);
					pageh++;
					if (resp.getThisweek().size() < raceh.getSize()) {
						scrollh = false;
					}
					setThisViewH();
				}
			} else {
				TextView tv_line_this = (TextView) findViewById(R.id.tv_line_this_h);
				RelativeLayout rl_empty = (RelativeLayout) findViewById(R.id.rl_empty_h);
				rl_empty.setVisibility(View.VISIBLE);
				tv_line_this.setVisibility(View.GONE);
			}
			setButton(currentRaceType);
		} else {
			if (resp.getThisweek() != null && resp.getThisweek().size()>=raceh.getSize()) {
				scrollh = true;
			} else {
				scrollh = false;
			}
			if (resp.getThisweek() != null) {
				thisweekh.addAll(resp.getThisweek());
			}
			pageh++;
			adapterh.notifyDataSetChanged();
		}
	}
	
	/**
	 * Same flow as setView for type 3, using racem, thisweekm, pagem, scrollm, adapterm and the _m
	 * views.
	 */
	private void setViewM(RespRaceRank resp){
		if (pagem == 0) {
			rl.setVisibility(View.GONE);
			rl_h.setVisibility(View.GONE);
			rl_m.setVisibility(View.VISIBLE);
			racem = resp;
			racem.setLoad(1);
			thisweekm = resp.getThisweek();
			ArrayList<RaceRank> lastweek = resp.getLastweek();
			if ((lastweek != null && lastweek.size() != 0) || (thisweekm != null && thisweekm.size() != 0)) {
				if (thisweekm == null || thisweekm.size() == 0) {
					setLastView(lastweek);
					RelativeLayout rl_empty_this = (RelativeLayout) findViewById(R.id.rl_empty_this_m);
					TextView tv_empty_this = (TextView) findViewById(R.id.tv_empty_this_m);
					rl_empty_this.setVisibility(View.VISIBLE);
					tv_empty_this.setText("竞技场开放时间  " + racem.getRacetime());
				}else{
					setLastView(lastweek);
					pagem++;
					if (resp.getThisweek().size() < racem.getSize()) {
						scrollm = false;
					}
					setThisViewM();
				}
			} else {
				TextView tv_line_this = (TextView) findViewById(R.id.tv_line_this_m);
				RelativeLayout rl_empty = (RelativeLayout) findViewById(R.id.rl_empty_m);
				rl_empty.setVisibility(View.VISIBLE);
				tv_line_this.setVisibility(View.GONE);
			}
			setButton(currentRaceType);
		} else {
			if (resp.getThisweek() != null && resp.getThisweek().size()>=racem.getSize()) {
				scrollm = true;
			} else {
				scrollm = false;
			}
			if (resp.getThisweek() != null) {
				thisweekm.addAll(resp.getThisweek());
			}
			pagem++;
			adapterm.notifyDataSetChanged();
		}
	}

	/**
	 * Builds the list header holding last week's horizontal grid, then creates this type's list
	 * adapter. It chooses the race fields and the list by currentRaceType, not by the response
	 * passed in, so it reads whichever tab is selected at that moment.
	 */
	private void setLastView(ArrayList<RaceRank> lastweek){
		View headView = getLayoutInflater().inflate(R.layout.race_rank_headview, null);
		HorizontalScrollView hsv = (HorizontalScrollView) headView.findViewById(R.id.hsv);
		TextView tv_last = (TextView) headView.findViewById(R.id.tv_last);
		TextView tv_this = (TextView) headView.findViewById(R.id.tv_this);
		tv_this.setVisibility(View.VISIBLE);
		tv_last.setVisibility(View.VISIBLE);
		int raceid = 0;
		String url = null;
		String racename = null;
		if(currentRaceType == 1 && race != null){
			raceid = race.getLastraceid();
			url = race.getUrl();
			// getRacename holds one entry per type, read at index type minus one; e.g. type 2
			// reads index 1.
			racename = race.getRacename().get(0).getRacename();
		}else if(currentRaceType == 2 && raceh != null){
			raceid = raceh.getLastraceid();
			url = raceh.getUrl();
			racename = raceh.getRacename().get(1).getRacename();
		}else if(currentRaceType == 3 && racem != null){
			raceid = racem.getLastraceid();
			url = racem.getUrl();
			racename = racem.getRacename().get(2).getRacename();
		}
		RaceRankLastAdapter adapterLast = new RaceRankLastAdapter(context, lastweek, raceid, currentRaceType,url,racename);
		NoScrollGridView lastListView = (NoScrollGridView) headView.findViewById(R.id.lastListView);
		lastListView.setAdapter(adapterLast);
		// An extra item with rank 100 is appended after the grid adapter is built, and the grid's
		// column count and width include it.
		RaceRank more = new RaceRank();
		more.setRank(100);
		// With no last-week rows, the extra item is not added and the scroller keeps the
		// visibility the layout gives it.
		if (lastweek != null && lastweek.size() > 0) {
			lastweek.add(more);
			// Width is sized from the list after the extra item; e.g. 4 rows become 5 columns.
			setGridview(lastweek.size(), lastListView);
			hsv.setVisibility(View.VISIBLE);
		}
		if(currentRaceType == 1){
			listView = (ListView) findViewById(R.id.listView);
			// The header takes list position 0, which setThisView offsets by one. On older Android
			// versions, addHeaderView must be called before setAdapter.
			listView.addHeaderView(headView);
			adapter = new RaceRankAdapter(context, thisweek, race.getUrl(), currentRaceType);
			listView.setAdapter(adapter);
		}else if(currentRaceType == 2){
			listViewh = (ListView) findViewById(R.id.listView_h);
			listViewh.addHeaderView(headView);
			adapterh = new RaceRankAdapter(context, thisweekh, raceh.getUrl(), currentRaceType);
			listViewh.setAdapter(adapterh);
		}else if(currentRaceType == 3){
			listViewm = (ListView) findViewById(R.id.listView_m);
			listViewm.addHeaderView(headView);
			adapterm = new RaceRankAdapter(context, thisweekm, racem.getUrl(), currentRaceType);
			listViewm.setAdapter(adapterm);
		}
	}
	
	/**
	 * Attaches load-more and item-click listeners to the type 1 list. It runs once, after the
	 * first page that has this-week rows.
	 */
	private void setThisView(){
		listView.setOnScrollListener(new OnScrollListener() {
			private int lastItem;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 手指拖动到最后一行时加载下一页数据
				if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					// The +1 counts the header, so the check passes when the last visible position
					// reaches the list end; e.g. 20 rows make 21 items, and a fetch starts when
					// first plus visible equals 21. scroll is cleared first so that repeated drags
					// start no new fetch until setView or restoreScroll sets it again.
					if (lastItem == adapter.getCount() + 1 && thisweek != null && thisweek.size() > 0 && scroll) {
						scroll = false;
						getData();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount;
			}

		});
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				// Position 0 is the header, so row i sits at position minus one, and header taps
				// are ignored.
				int i = position - 1;
				if (i >= 0) {
					onMatch(context, uid, sessionid, thisweek.get(i).getRarrid(), thisweek.get(i).getUid());
				}
			}
		});
	}
	
	/**
	 * Same listeners as setThisView for the type 2 list, using adapterh, thisweekh and scrollh.
	 */
	private void setThisViewH(){
		listViewh.setOnScrollListener(new OnScrollListener() {
			private int lastItem;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 手指拖动到最后一行时加载下一页数据
				if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					if (lastItem == adapterh.getCount() + 1 && thisweekh != null && thisweekh.size() > 0 && scrollh) {
						scrollh = false;
						getData();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount;
			}

		});
		listViewh.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				int i = position - 1;
				if (i >= 0) {
					onMatch(context, uid, sessionid, thisweekh.get(i).getRarrid(), thisweekh.get(i).getUid());
				}
			}
		});
	}
	
	/**
	 * Same listeners as setThisView for the type 3 list, using adapterm, thisweekm and scrollm.
	 */
	private void setThisViewM(){
		listViewm.setOnScrollListener(new OnScrollListener() {
			private int lastItem;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 手指拖动到最后一行时加载下一页数据
				if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					if (lastItem == adapterm.getCount() + 1 && thisweekm != null && thisweekm.size() > 0 && scrollm) {
						scrollm = false;
						getData();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount;
			}

		});
		listViewm.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				int i = position - 1;
				if (i >= 0) {
					onMatch(context, uid, sessionid, thisweekm.get(i).getRarrid(), thisweekm.get(i).getUid());
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	/**
	 * Acts on the current tab's stored status: 1 sends an apply request with type 2, and 3 enters
	 * the match with the stored rarrid. Other values, and a tap that SysUtil.isFastDoubleClick
	 * reports as fast, do nothing. pkHandler also calls this after storing status 3.
	 */
	public void onPK(View v){
		int status = 0;
		int rarrid = 0;
		if(currentRaceType == 1){
			status = race.getStatus();
			rarrid = race.getRarrid();
		}else if(currentRaceType == 2){
			status = raceh.getStatus();
			rarrid = raceh.getRarrid();
		}else if(currentRaceType == 3){
			status = racem.getStatus();
			rarrid = racem.getRarrid();
		}
		if(status > 0 && !SysUtil.isFastDoubleClick()){
			if(status == 1){
				if(currentRaceType == 1){
					pkApply(btn_pk, 2);
				}else if(currentRaceType == 2){
					pkApply(btn_pk_h, 2);
				}else if(currentRaceType == 3){
					pkApply(btn_pk_m, 2);
				}
			}else if(status == 3){
				joinMatch(rarrid);
			}
		}
	}

	/**
	 * Loads the cocos2dcpp native library, passes uid, session and rarrid to
	 * MyjniHelper.jumpGamePk, then opens XRBridge. An exception is printed and the screen stays.
	 */
	private void joinMatch(int rarrid){
		try {
			System.loadLibrary("cocos2dcpp");
			MyjniHelper.jumpGamePk(uid, sessionid, rarrid, "PK竞技场", 7);
			Intent intent = new Intent(context, XRBridge.class);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Sends pkrace/raceapply with uid, session, the given type and currentRaceType on a worker
	 * thread. The parsed reply goes to pkHandler with arg2 set to that type, and arg1 is -1 on any
	 * failure. Callers pass type 2 from onPK, 3 after a 0000 reply and 1 from the dialog.
	 */
	private void pkApply(Button btn_pk, int type){
		try {
			if (!NetUtil.checkNet(this)) {
				// Offline, nothing is sent and the button keeps its state; only the type 3
				// follow-up closes the loading dialog.
				if(type == 3){
					DialogUtil.dismissDialog(waitDialog);
				}
			}else{
				// The button stays disabled until a reply handled in pkHandler or a dialog choice
				// in refreshActivity enables it again.
				btn_pk.setClickable(false);
				new Thread(new Runnable() {
					public void run() {
						// The message is built before the try, so the catch can still post a
						// failure to pkHandler.
						Message msgs = new Message();
						try {
							Map<String, Object> bodyMap = new HashMap<String, Object>();
							bodyMap.put("uid", uid);
							bodyMap.put("sessionid", sessionid);
							bodyMap.put("type", type);
							bodyMap.put("racetype", currentRaceType);
							String msg = InterfaceUtil.sendRequest(context, "pkrace/raceapply", bodyMap);
							RespRaceApply resp = JsonUtil.deserializeObject(msg, RespRaceApply.class, null);
							msgs.arg1 = 0;
							msgs.arg2 = type;
							msgs.obj = resp;
							pkHandler.sendMessage(msgs);
						} catch (Exception e) {
							msgs.arg1 = -1;
							pkHandler.sendMessage(msgs);
							FaultCollectUtil.regAndSendErrRec(context, e);
						}
					}
				}).start();
			}
		} catch (Exception e) {
			FaultCollectUtil.regAndSendErrRec(context, e);
		}
	}

	/**
	 * Opens the current type's rules page in WebActivity, titled with that type's race name plus
	 * 公约. Nothing opens until that type's response has loaded.
	 */
	public void OnRight(View v){
		Intent it = new Intent(context, WebActivity.class);
		if(currentRaceType == 1){
			if(race == null){
				return;
			}
			it.putExtra("url", race.getGyurl());
			it.putExtra("title", race.getRacename().get(0).getRacename() + "公约");
		}else if(currentRaceType == 2){
			if(raceh == null){
				return;
			}
			it.putExtra("url", raceh.getGyurl());
			it.putExtra("title", raceh.getRacename().get(1).getRacename() + "公约");
		}else if(currentRaceType == 3){
			if(racem == null){
				return;
			}
			it.putExtra("url", racem.getGyurl());
			it.putExtra("title", racem.getRacename().get(2).getRacename() + "公约");
		}
		it.putExtra("isShare", "unShare");
		startActivity(it);
	}
	
	/**
	 * Opens RaceRankSearchActivity with the current type and its last race id; it does nothing
	 * while that type's response is null.
	 */
	public void OnRightOne(View v){
		Intent it = new Intent(context, RaceRankSearchActivity.class);
		if(currentRaceType == 1){
			if(race == null){
				return;
			}
			it.putExtra("lastraceid", race.getLastraceid());
		}else if(currentRaceType == 2){
			if(raceh == null){
				return;
			}
			it.putExtra("lastraceid", raceh.getLastraceid());
		}else if(currentRaceType == 3){
			if(racem == null){
				return;
			}
			it.putExtra("lastraceid", racem.getLastraceid());
		}
		it.putExtra("racetype", currentRaceType);
		startActivity(it);
	}
	
	/**
	 * 触发事件
	 */
	private OnClickListener labelClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			// Tab taps are ignored until at least one of the three responses has arrived.
			if(race == null && raceh == null && racem==null){
				return;
			}
			// Each branch switches the type, restyles the tabs and shows that type's panel. It
			// fetches only when that type has no response yet or its load flag is still 0.
			if(v == typeLabel1){
				currentRaceType = 1;
				typeLabel1.setBackgroundResource(R.drawable.tab);
				typeLabel1.setTextColor(Color.WHITE);
				typeLabel2.setBackgroundColor(Color.TRANSPARENT);
				typeLabel2.setTextColor(Color.parseColor("#6cb515"));
				typeLabel3.setBackgroundColor(Color.TRANSPARENT);
				typeLabel3.setTextColor(Color.parseColor("#6cb515"));
				rl.setVisibility(View.VISIBLE);
				rl_h.setVisibility(View.GONE);
				rl_m.setVisibility(View.GONE);
				// setView sets load to 1 on the first successful page, so an already loaded tab is
				// not fetched again from here; later pages come from scrolling.
				if(race == null || race.getLoad() == 0){
					getData();
				}
			}else if(v == typeLabel2){
				currentRaceType = 2;
				typeLabel2.setBackgroundResource(R.drawable.tab);
				typeLabel2.setTextColor(Color.WHITE);
				typeLabel1.setBackgroundColor(Color.TRANSPARENT);
				typeLabel1.setTextColor(Color.parseColor("#6cb515"));
				typeLabel3.setBackgroundColor(Color.TRANSPARENT);
				typeLabel3.setTextColor(Color.parseColor("#6cb515"));
				rl.setVisibility(View.GONE);
				rl_h.setVisibility(View.VISIBLE);
				rl_m.setVisibility(View.GONE);
				if(raceh == null || raceh.getLoad() == 0){
					getData();
				}
			}else if(v == typeLabel3){
				currentRaceType = 3;
				typeLabel3.setBackgroundResource(R.drawable.tab);
				typeLabel3.setTextColor(Color.WHITE);
				typeLabel1.setBackgroundColor(Color.TRANSPARENT);
				typeLabel1.setTextColor(Color.parseColor("#6cb515"));
				typeLabel2.setBackgroundColor(Color.TRANSPARENT);
				typeLabel2.setTextColor(Color.parseColor("#6cb515"));
				rl.setVisibility(View.GONE);
				rl_h.setVisibility(View.GONE);
				rl_m.setVisibility(View.VISIBLE);
				if(racem == null || racem.getLoad() == 0){
					getData();
				}
			}
			// Saved on every accepted tap, so onCreate reopens the last chosen tab.
			SharedPreferencesUtil.saveInt(context, "raceRankType", currentRaceType);
		}
	};

	/**
	 * Requests the next page of the current tab; failures are reported through FaultCollectUtil.
	 */
	private void getData(){
		try {
			if (NetUtil.checkNet(RaceRankActivity.this)) {
				// The loading dialog appears only for a tab's first page, and later pages load
				// without it.
				if ((currentRaceType == 1 && page == 0) || (currentRaceType == 2 && pageh == 0) || (currentRaceType == 3 && pagem == 0)) {
					waitDialog = DialogUtil.createLoadingDialog(context);
					waitDialog.show();
				}
				getDataThread(currentRaceType, handler, false);
			}else{
				// Offline, the tab's load-more flag is set back to true after the scroll listener
				// cleared it, so a later drag can retry.
				restoreScroll(currentRaceType);
			}
		} catch (Exception e) {
			FaultCollectUtil.regAndSendErrRec(context, e);
		}
	}


	/**
	 * 在新线程中向服务器请求排行榜数据
	 * 
	 * @param handler
	 */
	private void getDataThread(final int racetype, Handler handler,final Boolean isBack) {
		// Calls pkrace/racerank on a worker thread and posts the parsed RespRaceRank to the given
		// handler, with arg1 0, 1 or 2 for types 1, 2 and 3. handler receives page loads, and
		// backHandler receives the timed polls.
		new Thread(new Runnable() {
			public void run() {
				Message msgs = new Message();
				try {
					Map<String, Object> bodyMap = new HashMap<String, Object>();
					bodyMap.put("uid", uid);
					bodyMap.put("sessionid", sessionid);
					bodyMap.put("racetype", racetype);
					if (racetype == 1) {
						// isBack asks for the page last loaded instead of the next one; e.g. after
						// the first page, page is 1, so a poll sends page 0, and a page of 0 stays
						// 0.
						bodyMap.put("page", (isBack && page > 0) ? page-1 : page);
						msgs.arg1 = 0;
					}else if(racetype == 2){
						bodyMap.put("page", (isBack && pageh > 0) ? pageh-1 : pageh);
						msgs.arg1 = 1;
					}else if(racetype == 3){
						bodyMap.put("page", (isBack && pagem > 0) ? pagem-1 : pagem);
						msgs.arg1 = 2;
					}
					String msg = InterfaceUtil.sendRequest(context, "pkrace/racerank", bodyMap);
					RespRaceRank resp = JsonUtil.deserializeObject(msg, RespRaceRank.class, null);
					msgs.obj = resp;
					handler.sendMessage(msgs);
				} catch (Exception e) {
					// -1 marks a failure and arg2 the type. The handler then logs it and allows
					// loading more again, after closing the dialog.
					msgs.arg1 = -1;
					msgs.arg2 = racetype;
					handler.sendMessage(msgs);
					FaultCollectUtil.regAndSendErrRec(context, e);
				}
			}
		}).start();
	}

	/**
	 * Sizes the last-week grid to one fixed-width column per item, so the surrounding
	 * HorizontalScrollView can scroll it. Each item reserves 140 dp of total width, while the
	 * column itself is 130 dp wide with no spacing. For example, 5 items at density 2 give a 1400
	 * px wide grid with 260 px columns.
	 */
	private void setGridview(int size, NoScrollGridView lastListView) {
		// 计算列表总宽度和列宽
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		int allWidth = (int) (size * 140 * density);
		int itemWidth = (int) (130 * density);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth, LinearLayout.LayoutParams.FILL_PARENT);
		lastListView.setLayoutParams(params);
		lastListView.setColumnWidth(itemWidth); // 设置列表项宽
		lastListView.setHorizontalSpacing(0); // 设置列表项水平间距
		lastListView.setStretchMode(GridView.NO_STRETCH);
		lastListView.setNumColumns(size); // 设置列数量=列表集合数
	}
	
	/**
	 * Re-enables load-more for one type after a failed or skipped fetch; a type outside 1 to 3
	 * changes nothing.
	 */
	private void restoreScroll(int racetype){
		if(racetype == 1){
			scroll = true;
		}else if(racetype == 2){
			scrollh = true;
		}else if(racetype == 3){
			scrollm = true;
		}
	}
	
	/**
	 * Re-enables only the current tab's PK button, whichever tab sent the request.
	 */
	private void btnClickAble(){
		if(currentRaceType == 1){
			btn_pk.setClickable(true);
		}else if(currentRaceType == 2){
			btn_pk_h.setClickable(true);
		}else if(currentRaceType == 3){
			btn_pk_m.setClickable(true);
		}
	}
	
	/**
	 * Maps the given type's stored status to its PK button. Statuses 1 and 3 give a green
	 * clickable button, and 2 and 5 a gray disabled one; 3 is labelled 进入PK and the others 我要PK.
	 * Any other status keeps the text, background and clickability, and the button is made visible
	 * in every case. The type's response must already be stored, since its status is read
	 * directly.
	 */
	private void setButton(int racetype){
		Button btn_pk = null;
		int status = 0;
		if(racetype == 1){
			btn_pk = this.btn_pk;
			status = race.getStatus();
		}else if(racetype == 2){
			btn_pk = this.btn_pk_h;
			status = raceh.getStatus();
		}else if(racetype == 3){
			btn_pk = this.btn_pk_m;
			status = racem.getStatus();
		}
		switch (status) {
		case 1:
			btn_pk.setText("我要PK");
			btn_pk.setBackgroundResource(R.drawable.btn_green);
			btn_pk.setClickable(true);
			break;
		case 2:
			btn_pk.setText("我要PK");
			btn_pk.setBackgroundResource(R.drawable.btn_gray);
			btn_pk.setClickable(false);
			break;
		case 3:
			btn_pk.setText("进入PK");
			btn_pk.setBackgroundResource(R.drawable.btn_green);
			btn_pk.setClickable(true);
			break;
		case 5:
			btn_pk.setText("我要PK");
			btn_pk.setBackgroundResource(R.drawable.btn_gray);
			btn_pk.setClickable(false);
			break;
		}
		btn_pk.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Opens the profile for fid, unless fid equals the viewer's own uid.
	 */
	public void onImg(Context context,int uid, int fid) {
		if(fid != uid){
			Intent it = new Intent(context, FriendsInfoActivity.class);
			it.putExtra("fid", fid);
			context.startActivity(it);
		}
	}
	
	//比赛历史 录像
	public void onMatch(Context context,int uid, String sessionid, int raceid,int fid) {
		// Plays back a past PK for a tapped row: it loads the native library, passes the row's
		// rarrid and owner uid to MyjniHelper.pkRaceRecord, then opens XRBridge from the given
		// context.
		try {
			System.loadLibrary("cocos2dcpp");
			MyjniHelper.pkRaceRecord(uid, sessionid, raceid, fid, 7, "历史PK场");
			Intent intent = new Intent(context, XRBridge.class);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Polls the server while waiting for a match, until backHandler sees status 1 or 3 and cancels
	 * the type's timer. The TimerTask runs on the timer's own thread, so it only posts to
	 * waitHandler. waitHandler is created on the calling thread, the UI thread when called from
	 * pkHandler, and it starts the request.
	 */
	public void startMatchTimer(final int racetype){
		try {
			Log.e(TAG, "startMatchTimer");
			// The local timer hides the field of the same name and takes the timer of the given
			// type.
			Timer timer = null;
			if(racetype == 1){
				timer = this.timer;
			}else if(racetype == 2){
				timer = this.timerh;
			}else if(racetype == 3){
				timer = this.timerm;
			}
			final Handler waitHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					getDataThread(racetype, backHandler, true);
				}
			};
			
			TimerTask tt = new TimerTask() {
				@Override
				public void run() {
					Log.e(TAG, "TimerTask");
					waitHandler.sendEmptyMessage(0);
				}
			};
			// Delay 0 and period 5000 ms: the first poll goes out at once, then one every five
			// seconds.
			timer.schedule(tt, 0, 5000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		// Stops the three handlers through HandlerUtil and cancels all three polling timers.
		super.onDestroy();
		HandlerUtil.stopHandler(handler);
		HandlerUtil.stopHandler(backHandler);
		HandlerUtil.stopHandler(pkHandler);
		timer.cancel();
		timerh.cancel();
		timerm.cancel();
	}
	
	/**
	 * Receives page loads from getDataThread. The dialog is dismissed on every message, including
	 * later pages that never showed one.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			DialogUtil.dismissDialog(waitDialog);
			// arg1 0, 1 and 2 route a reply to types 1, 2 and 3. rcode 0000 renders it, 9998 logs
			// the user out, and any other code re-enables load-more and shows a toast.
			if (msg.arg1 == 0) {
				RespRaceRank resp = (RespRaceRank) msg.obj;
				if ("0000".equals(resp.getRcode())) {
					setView(resp);
				} else if ("9998".equals(resp.getRcode())) {
					AuthUtil.loginOut(context);
				} else {
					restoreScroll(1);
					Toast.makeText(context, "连接失败，请稍后重试！", Toast.LENGTH_LONG).show();
				}
			}else if(msg.arg1 == 1){
				RespRaceRank resp = (RespRaceRank) msg.obj;
				if ("0000".equals(resp.getRcode())) {
					setViewH(resp);
				} else if ("9998".equals(resp.getRcode())) {
					AuthUtil.loginOut(context);
				} else {
					restoreScroll(2);
					Toast.makeText(context, "连接失败，请稍后重试！", Toast.LENGTH_LONG).show();
				}
			}else if(msg.arg1 == 2){
				RespRaceRank resp = (RespRaceRank) msg.obj;
				if ("0000".equals(resp.getRcode())) {
					setViewM(resp);
				} else if ("9998".equals(resp.getRcode())) {
					AuthUtil.loginOut(context);
				} else {
					restoreScroll(3);
					Toast.makeText(context, "连接失败，请稍后重试！", Toast.LENGTH_LONG).show();
				}
			} else {
				// arg1 -1 comes from a thrown failure, and arg2 holds its type.
				restoreScroll(msg.arg2);
				Log.i(TAG, "循环时连接失败");
			}
		}
	};
	
	/**
	 * Receives poll replies. Status 1 or 3 ends polling: the stored status and button are updated,
	 * and the type's timer is cancelled and replaced so startMatchTimer can use it again. Status 3
	 * also stores the new rarrid and enters the match. Other statuses and non-0000 codes leave the
	 * poll running.
	 */
	private Handler backHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.arg1 == 0) {
					RespRaceRank resp = (RespRaceRank) msg.obj;
					if ("0000".equals(resp.getRcode())) {
						if (resp.getStatus() == 3 || resp.getStatus() == 1) {
							race.setStatus(resp.getStatus());
							setButton(1);
							timer.cancel();
							timer = new Timer();
							if(resp.getStatus() == 3){
								race.setRarrid(resp.getRarrid());
								joinMatch(resp.getRarrid());
							}
						}
					}
				} else if (msg.arg1 == 1) {
					RespRaceRank resp = (RespRaceRank) msg.obj;
					if ("0000".equals(resp.getRcode())) {
						if (resp.getStatus() == 3 || resp.getStatus() == 1) {
							raceh.setStatus(resp.getStatus());
							setButton(2);
							timerh.cancel();
							timerh = new Timer();
							if(resp.getStatus() == 3){
								raceh.setRarrid(resp.getRarrid());
								joinMatch(resp.getRarrid());
							}
						}
					}
				}else if (msg.arg1 == 2) {
					RespRaceRank resp = (RespRaceRank) msg.obj;
					if ("0000".equals(resp.getRcode())) {
						if (resp.getStatus() == 3 || resp.getStatus() == 1) {
							racem.setStatus(resp.getStatus());
							setButton(3);
							timerm.cancel();
							timerm = new Timer();
							if(resp.getStatus() == 3){
								racem.setRarrid(resp.getRarrid());
								joinMatch(resp.getRarrid());
							}
						}
					}
				} else {
					Log.e(TAG, "循环时连接失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Handles apply replies for the current tab, branching on rcode.
	 */
	private Handler pkHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 0) {
				RespRaceApply resp = (RespRaceApply) msg.obj;
				// 0000 sends a follow-up apply with type 3 for the current tab's button, then
				// re-enables that button.
				if ("0000".equals(resp.getRcode())) {
					if(currentRaceType == 1){
						pkApply(btn_pk, 3);
					}else if(currentRaceType == 2){
						pkApply(btn_pk_h, 3);
					}else if(currentRaceType == 3){
						pkApply(btn_pk_m, 3);
					}
					btnClickAble();
				}else if("9935".equals(resp.getRcode())){
					DialogUtil.dismissDialog(waitDialog);
					if(currentRaceType == 1){
						race.setStatus(2);
					}else if(currentRaceType == 2){
						raceh.setStatus(2);
					}else if(currentRaceType == 3){
						racem.setStatus(2);
					}
					setButton(currentRaceType);
					startMatchTimer(currentRaceType);
					SysUtil.showMsg(RaceRankActivity.this, "努力匹配中...");
					
				}else if("9936".equals(resp.getRcode())){
					DialogUtil.dismissDialog(waitDialog);
					if(currentRaceType == 1){
						race.setStatus(3);
						race.setRarrid(resp.getRarrid());
					}else if(currentRaceType == 2){
						raceh.setStatus(3);
						raceh.setRarrid(resp.getRarrid());
					}else if(currentRaceType == 3){
						racem.setStatus(3);
						racem.setRarrid(resp.getRarrid());
					}
					setButton(currentRaceType);
					if(currentRaceType == 1){
						onPK(btn_pk);
					}else if(currentRaceType == 2){
						onPK(btn_pk_h);
					}else if(currentRaceType == 3){
						onPK(btn_pk_m);
					}
				}else if("9937".equals(resp.getRcode())){
					DialogUtil.createDialog(context, resp.getMsg(), "放弃PK", "继续PK", "tag_left", "tag_right",RaceRankActivity.this);
				}else if("9945".equals(resp.getRcode())){
					DialogUtil.dismissDialog(waitDialog);
					btnClickAble();
					SysUtil.showMsg(context, resp.getMsg());
				}else if ("9998".equals(resp.getRcode())) {
					DialogUtil.dismissDialog(waitDialog);
					AuthUtil.loginOut(context);
				}else {
					DialogUtil.dismissDialog(waitDialog);
					btnClickAble();
					Toast.makeText(context, "连接失败，请稍后重试！", Toast.LENGTH_LONG).show();
				}
			}else{
				DialogUtil.dismissDialog(waitDialog);
				btnClickAble();
				Toast.makeText(context, "连接失败，请稍后重试！", Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Dialog callback for the 9937 prompt: tag_right sends an apply with type 1 for the current
	 * tab, and tag_left only re-enables its PK button.
	 */
	@Override
	public void refreshActivity(String text) {
		Button btn_pk = null;
		if(currentRaceType == 1){
			btn_pk = this.btn_pk;
		}else if(currentRaceType == 2){
			btn_pk = this.btn_pk_h;
		}else if(currentRaceType == 3){
			btn_pk = this.btn_pk_m;
		}
		if ("tag_right".equals(text)) {
			pkApply(btn_pk, 1);
		} else if ("tag_left".equals(text)) {
			btn_pk.setClickable(true);
		}
	}

	/**
	 * Closes the screen.
	 */
	public void toBack(View v) {
		finish();
	}
}
