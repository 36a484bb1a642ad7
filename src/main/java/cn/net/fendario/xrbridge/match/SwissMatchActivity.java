/*
 * Shows a Swiss-tournament screen that is either an announcement web page or a paged, swipeable
 * pairing table with one list per round. When the intent carries status 2 and a positive cmid,
 * getData fetches the tournament config on a worker thread and hands it to handler, which calls
 * arrangeMoment to fill turnlist and build one ListView page per round inside the SlidableLayout,
 * plus dot indicators. Swiping to a round with no rows fetches it through nextTurnDateHandler, and
 * scrolling to a list's footer fetches its next page through getPageData and pageHandler. All of
 * these share turnlist (index = round minus one, null = not loaded), config, currentTurn and the
 * scroll flag, and only the main-thread handlers change the views.
 */
package cn.net.fendario.xrbridge.match;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.MyjniHelper;
import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.WebActivity;
import cn.net.fendario.xrbridge.XRBridge;
import cn.net.fendario.xrbridge.entity.Cptournament;
import cn.net.fendario.xrbridge.entity.CptournamentConfig;
import cn.net.fendario.xrbridge.entity.CptournamentList;
import cn.net.fendario.xrbridge.entity.RespCptournament;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.friend.FriendsInfoActivity;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.ImageCacheMgr;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;
import cn.net.fendario.xrbridge.util.SlidableLayout;
import cn.net.fendario.xrbridge.util.SlidableLayoutListener;
import cn.net.fendario.xrbridge.view.MenuSwiss;

import com.caltario.file.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SwissMatchActivity extends Activity {
	/**
	 * Tag used for every log call in this activity.
	 */
	private static final String TAG = "allEliminationDataArray";
	private int uid = 0;
	private String sessionid;
	private CptournamentConfig config;
	private Button btn_regist, btn_record , btn_play, btn_right;
	private View v_match;
	private WebView v_notice;
	private MyAdpter adapter;
	private Context context;
	private TextView tv_title, tv_time;
	private SlidableLayout slidable; // 滚动控件主体容器
	/**
	 * Round whose page was fetched most recently; pageHandler copies its rows into the adapter.
	 */
	private CptournamentList list = new CptournamentList();
	/**
	 * One entry per round, index = round minus one; a null entry is a round whose data has not
	 * been received yet.
	 */
	private ArrayList<CptournamentList> turnlist = new ArrayList<CptournamentList>();
	/**
	 * currcmtid stays 0 until viewArrange copies it from config; currentTurn is the 1-based round
	 * on screen; pageTurn is the round whose page request is pending.
	 */
	private int currcmtid ,currentTurn, pageTurn, cmid,nextcmid , status , btnStatus;
	private LinearLayout dotLayout; // 显示点布局容器
	private ImageView[] mImageViews; // 图片组
	/**
	 * Paging gate: set false while a page request is pending or a round has reached its last page,
	 * and set true again when pageHandler receives a result.
	 */
	private boolean scroll = true;
	ProgressDialog waitdialog;
	private String ggurl,title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_swissmatch);
		
		TextView txtTitle = (TextView) findViewById(R.id.tv_headTitle);
		title = getIntent().getStringExtra("title");
		txtTitle.setText(title);
		context = this;
		btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setBackgroundResource(R.drawable.btn_right2);
		v_match = findViewById(R.id.v_match);
		v_notice = (WebView)findViewById(R.id.v_notice);
		btn_regist = (Button) findViewById(R.id.btn_regist);
		btn_record = (Button) findViewById(R.id.btn_record);
		btn_play = (Button) findViewById(R.id.btn_play);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_time = (TextView) findViewById(R.id.tv_time);
		uid = SharedPreferencesUtil.loadInt(context,  "uid");
		sessionid = SharedPreferencesUtil.loadString(context, "sessionid");
		
		status = getIntent().getIntExtra("status", 0);
		cmid = getIntent().getIntExtra("cmid", 0);
		nextcmid = getIntent().getIntExtra("nextcmid", 0);
		ggurl = getIntent().getStringExtra("ggurl");
		// Takes the single character right after "btnstatus=" in ggurl, so "...&btnstatus=3&..."
		// gives 3; ggurl must be non-null and contain that key followed by one digit, or valueOf
		// throws.
		String btnStatusStr = ggurl.substring((ggurl.indexOf("btnstatus=")+10), (ggurl.indexOf("btnstatus=")+11));
		btnStatus = Integer.valueOf(btnStatusStr);

		// With btnStatus 3 the right button opens the MenuSwiss menu; any other value opens the
		// announcement page.
		if(btnStatus == 3){
			btn_right.setText("更多");
		}else{
			btn_right.setText("公告");
		}
		
		// Only status 2 with a positive cmid shows the pairing table; otherwise only the
		// announcement web page is loaded and no tournament data is requested.
		if(status == 2 && cmid > 0){
			v_match.setVisibility(View.VISIBLE);
			v_notice.setVisibility(View.GONE);	
		}else{
			v_match.setVisibility(View.GONE);
			v_notice.setVisibility(View.VISIBLE);
			v_notice.loadUrl(ggurl);
		}
		
		// Without a next match id there is nothing to register for, so the button is greyed and
		// disabled.
		if (nextcmid <= 0) {
			btn_regist.setEnabled(false);
			btn_regist.setBackgroundResource(R.drawable.btn_gray);
		}
		// Kept disabled until viewArrange enables it after the config arrives.
		btn_record.setEnabled(false);
		btn_record.setBackgroundResource(R.drawable.btn_gray);
		dotLayout = (LinearLayout) findViewById(R.id.dotLayout); // 点点容器
		slidable = (SlidableLayout) findViewById(R.id.slidable);
		slidable.setListener(slidableLayoutListener);

		// Initial request with turn -1, dtype -1 and page 0; handler receives the result, stores
		// the config and lays out every round.
		if(status == 2 && cmid > 0)
			getData(-1, -1, 0, handler, 0);
	}
	
	public void OnRight(View v){
		// MenuSwiss is started with request code 1 so that onActivityResult can react when it
		// closes.
		if (btnStatus == 3) {
			Intent intent = new Intent(this,MenuSwiss.class);
			intent.putExtra("ggurl", ggurl);
			intent.putExtra("cmid", cmid);
			startActivityForResult(intent, 1);  
		} else {
			Intent it =new Intent (this,WebActivity.class);
			it.putExtra("url", ggurl);
			it.putExtra("title",  "赛事公告");
			it.putExtra("isShare",  "unShare");
			startActivity(it);
		}
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data){  
		// A boolean extra "data" set to true means this screen should close as well; a null result
		// Intent is ignored.
		if (data != null) {
			if (requestCode == 1) {  
				Bundle b=data.getExtras(); //data为回传的Intent  
				boolean result =b.getBoolean("data");
				if(result){
					finish();
				}
			}
		}
    } 
	
	

	/**
	 * 报名按钮
	 * @param v
	 */
	public void OnRegist(View v) {
		Intent intent = new Intent( context ,SwissSignUpActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 记分按钮
	 * @param v
	 */
	public void OnScore(View v) {
		Intent it = new Intent(this , ScoreActivity.class);
		it.putExtra("cmid", cmid);
		it.putExtra("sessionid", sessionid);
		it.putExtra("uid",uid);
		it.putExtra("title",title);
		startActivity(it);
	}

	/**
	 * 对局按钮
	 * @param v
	 */
	public void inMatch(View v) {
		try {
			// currcmtid is positive only after viewArrange found the player in an arrangement, so
			// before that the button does nothing; the native library is loaded before MyjniHelper
			// is called and XRBridge is started.
			if (currcmtid > 0) {
				System.loadLibrary("cocos2dcpp");
				MyjniHelper.jumpGamePk(uid, sessionid, currcmtid, title,6);
				startActivity(new Intent(this, XRBridge.class));
	
			}
		} catch (Exception e) {
			Log.e("jumpSwissMatch", "进入瑞士赛打牌界面异常", e);
			FaultCollectUtil.regAndSendErrRec(this, e);
		}
	}

	/**
	 * 根据配置信息布局
	 * @param res
	 * @param lastturn
	 */
	private void arrangeMoment(RespCptournament res ,int lastturn) {
		// Appends one null placeholder per round from config.getTurn1(); turnlist is never
		// cleared, so this must run once per activity.
		initTurn(config.getTurn1() ,false);
		// 设置本轮数据
		setTurn(lastturn <= 0 ?config.getTurn1():lastturn,res.getD(),false);
		// Converts the numeric "in" flag to a boolean: 1 means the player has a table in the
		// current round.
		config.setInArrange( config.getIn() == 1);
		
		// 初始化页面数据及展现
		viewArrange();
		initFlipper();

		// The wait dialog shown by getData is closed only after all pages and dots are built.
		DialogUtil.dismissDialog(waitdialog);
	}

	private void viewArrange() {
		// 记分按钮
		if(status == 2 && cmid > 0 ){
			btn_record.setBackgroundResource(R.drawable.btn_green);
			btn_record.setEnabled(true);
		} else {
			btn_record.setBackgroundResource(R.drawable.btn_gray);
			btn_record.setEnabled(false);
		}

		// The play button only changes colour; it stays clickable, and inMatch does nothing while
		// currcmtid is 0.
		if (config.isInArrange()) {
			btn_play.setBackgroundResource(R.drawable.btn_orange);
			currcmtid =  config.getCurrcmtid();
		} else {
			btn_play.setBackgroundResource(R.drawable.btn_gray);
		}
		
	}

	/**
	 * 下一页的数据获取并展示
	 */
	private void getPageData(final int turn, final int dtype,
			final MyAdpter adapter,
			final ArrayList<CptournamentList> turnlist) {
		// turn is 1-based; a round with no data cannot be paged, so the gate is reopened for a
		// later try.
		if(turnlist.get(turn-1) == null){
			scroll = true;
			return;
		}
		// scroll is left false here, so the scroll listener makes no further page requests.
		if(turnlist.get(turn-1).isLastPage()){
			scroll = false;
			return;
		}
		
		if (!NetUtil.checkNetAvailable(this)) {
			Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_LONG)
					.show();
			scroll = true;
		} else {
			// The request runs off the main thread; the result is posted back to pageHandler so
			// turnlist and the adapter change only on the main thread.
			new Thread(new Runnable() {
				public void run() {
					try {
						// Page counter per round: an unset page becomes 1 and is requested; after
						// a successful append it is advanced, so 0 → request 1 → stored 2 → next
						// request 2.
						int page = 1;
						if(turnlist.get(turn-1).getPage() <= 0){
							//没有值，则从第一页开始获取
							turnlist.get(turn-1).setPage(1);
						}else{
							page = turnlist.get(turn-1).getPage();
						}
						Map<String, Object> bodyMap = new HashMap<String, Object>() ;
						bodyMap.put("uid", uid);
						bodyMap.put("sessionid", sessionid );
						bodyMap.put("cmid", cmid );
						bodyMap.put("turn", turn );
						bodyMap.put("dtype", dtype);
						bodyMap.put("page", page);
						
						String json = InterfaceUtil.sendRequest(SwissMatchActivity.this, "http://www.app-server.example/bs/", "cpmatch/cptournament_new", bodyMap) ;
						final RespCptournament res = JsonUtil.deserializeObject(json, RespCptournament.class, null);
						pageHandler.post(new Runnable() {
							public void run() {
								try {
									// The adapter of the round that started this request becomes
									// the one pageHandler refreshes.
									SwissMatchActivity.this.adapter = adapter;
									// A page shorter than config.getSize() is the last one, for
									// example 12 rows when the size is 20; an empty answer also
									// marks the round finished.
									if(res.getD() !=null && res.getD().size() > 0 && res.getD().get(0).getDt() !=null && res.getD().get(0).getDt().size() > 0){
										ArrayList<CptournamentList> d = res.getD();
										if(d.get(0).getDt().size() < config.getSize()){
											turnlist.get(turn-1).setLastPage(true);
										}
										turnlist.get(turn-1).getDt().addAll(d.get(0).getDt());
										turnlist.get(turn-1).setPage(turnlist.get(turn-1).getPage()+1);
									}else{
										turnlist.get(turn-1).setLastPage(true);
										Log.i(TAG, "没有新数据");
									}
									list = turnlist.get(turn-1);
									// Sent from a Runnable already running on pageHandler's
									// thread, so the message is handled after this Runnable
									// returns and turnlist is updated.
									Message msg = pageHandler.obtainMessage(0, res);
									pageHandler.sendMessage(msg);
								}catch (Exception e) {
									Log.e(SwissMatchActivity.class.getSimpleName(), "连接失败，请稍后重试", e) ;
									pageHandler.sendEmptyMessage(-1);
									FaultCollectUtil.regAndSendErrRec(SwissMatchActivity.this, e);
								}
							}
						});
					}catch (Exception e) {
						// A network or parsing failure sends -1, so pageHandler reopens the gate
						// and shows the error toast.
						Log.e(SwissMatchActivity.class.getSimpleName(), "连接失败，请稍后重试", e) ;
						pageHandler.sendEmptyMessage(-1);
						FaultCollectUtil.regAndSendErrRec(SwissMatchActivity.this, e);
					}
				}
			}).start();
		}
	}

	/**
	 * 进入界面加载配置信息
	 * @param turn 抓取的轮次
	 * @param handler
	 */
	private void getData(final int turn, final int dtype,final int page, final Handler handler,final int conf) {
		if (!NetUtil.checkNetAvailable(this)) {
			Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_LONG)
					.show();
		} else {
			if (waitdialog != null)
				DialogUtil.dismissDialog(waitdialog);
			waitdialog = ProgressDialog.show(this, "", "请稍候，正在读取数据...",
					true);
			waitdialog.setCancelable(true);
			new Thread(new Runnable() {
				public void run() {
					try {
						Map<String, Object> bodyMap = new HashMap<String, Object>() ;
						bodyMap.put("uid", uid);
						bodyMap.put("sessionid", sessionid );
						bodyMap.put("cmid", cmid );
						bodyMap.put("turn", turn );
						bodyMap.put("dtype", dtype);
						bodyMap.put("page", page);
						bodyMap.put("conf", conf);
						
						String json = InterfaceUtil.sendRequest(SwissMatchActivity.this, "http://www.app-server.example/bs/", "cpmatch/cptournament_new", bodyMap) ;
						RespCptournament res = JsonUtil.deserializeObject(json, RespCptournament.class, null);
						res.setTurn(turn);
						res.setTurnisout(dtype==2?true:false);
						Message msg = handler.obtainMessage(0, res);
						handler.sendMessage(msg);
					} catch (Exception e) {
						Log.e(SwissMatchActivity.class.getSimpleName(), "连接失败，请稍后重试", e) ;
						handler.sendEmptyMessage(-1);
						FaultCollectUtil.regAndSendErrRec(SwissMatchActivity.this, e);
					}
				}
			}).start();
		}
	}
	
	/**
	 * Handles the first load: rcode "0000" is success, a conf in the response replaces the stored
	 * config, and without any config the screen cannot be laid out, so a failure toast is shown.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if(msg.what == -1){
					DialogUtil.dismissDialog(waitdialog);
					Toast.makeText(SwissMatchActivity.this, "连接失败，请稍后重试！", Toast.LENGTH_SHORT).show();
				}else{
					RespCptournament res = (RespCptournament) msg.obj;
					if("0000".equals(res.getRcode())) {
						if(res.getConf() != null){
							config = res.getConf();
						}
						
						if (config == null) {
							DialogUtil.dismissDialog(waitdialog);
							Toast.makeText(SwissMatchActivity.this, "连接失败，请稍后重试！", Toast.LENGTH_SHORT).show();
						} else {
							arrangeMoment(res,res.getTurn());
						}
					}else{
						DialogUtil.dismissDialog(waitdialog);
						// Non-success codes go to the shared result-code handling in
						// InterfaceUtil.
						InterfaceUtil.defaultResultCode(SwissMatchActivity.this, res.getRcode()) ;
					}
				}
			} catch(Exception e) {
				Log.e(TAG, "handler", e);
				DialogUtil.dismissDialog(waitdialog);
				Toast.makeText(SwissMatchActivity.this, "连接失败，请稍后重试！", Toast.LENGTH_SHORT).show();
				FaultCollectUtil.regAndSendErrRec(SwissMatchActivity.this, e);
			}
		}
	};

	/**
	 * Handles a single round fetched after a swipe; setTurn with true also pushes the rows into
	 * the already built page, then the round's time text is shown.
	 */
	private Handler nextTurnDateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if(msg.what == 0){
					RespCptournament res = (RespCptournament) msg.obj;
					if("0000".equals(res.getRcode())){
					setTurn(res.getTurn() , res.getD(),true);
					tv_time.setText(turnlist.get(res.getTurn()-1).getTimeinfo());
					DialogUtil.dismissDialog(waitdialog);
					}else{
						DialogUtil.dismissDialog(waitdialog);
						InterfaceUtil.defaultResultCode(SwissMatchActivity.this, res.getRcode()) ;
					}
				}else{
					DialogUtil.dismissDialog(waitdialog);
					Toast.makeText(SwissMatchActivity.this, "连接失败，请稍后重试！", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Log.e(TAG, "handler", e);
				FaultCollectUtil.regAndSendErrRec(SwissMatchActivity.this, e);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Handles page results: the gate is reopened first, and the view is refreshed only if the user
	 * is still on the round that requested the page, although turnlist has already been updated.
	 */
	protected Handler pageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			scroll = true;
			if((pageTurn != currentTurn)) return;
			if(msg.what == -1){
				Toast.makeText(SwissMatchActivity.this, "连接失败，请稍后重试！", Toast.LENGTH_SHORT).show();
			}else{
				RespCptournament res = (RespCptournament) msg.obj;
				if("0000".equals(res.getRcode())) {
					// adapter is the field set by getPageData to the requesting round's adapter,
					// and list is that round's entry.
					adapter.setList(list.getDt());
					adapter.setIsout(list.getIsout() == 1);
					adapter.notifyDataSetChanged();
					
				}else{
					InterfaceUtil.defaultResultCode(SwissMatchActivity.this, res.getRcode()) ;
				}
			}
		}
	};

	/**
	 * Adds turn null entries to the end of turnlist; zero or negative adds nothing.
	 */
	private void initTurn(int turn , boolean out) {
		if( turn > 0 ){
			for(int i = 0 ; i < turn ;i++){
				turnlist.add(null);
			}
		}
	}

	/**
	 * Writes the response lists backwards from round lastTurn: with lastTurn 3 and two lists,
	 * round 3 gets list 0, round 2 gets list 1 and round 1 stays null. It stops once round 1 is
	 * filled, so extra lists are dropped. When resetFilper is true each written round's page is
	 * refreshed as well.
	 */
	private void setTurn(int lastTurn,ArrayList<CptournamentList> list , boolean resetFilper) {
		int i = lastTurn-1;
		if( i >= 0 && list != null && list.size() >= 0){
			for(int num = 0 ; num < list.size(); num++){
				turnlist.set(i, list.get(num));
				if(resetFilper){
					updateFilper(slidable, turnlist, i);
				}
				i--;
				if(i< 0){
					return;
				}
			}
		}
	}

	/**
	 * turn here is a 0-based page index; the page's adapter comes from the ListView tag set in
	 * initFlipper.
	 */
	private void updateFilper(SlidableLayout slidable ,ArrayList<CptournamentList> turnlist, int turn) {
		Log.e(TAG, ""+turn );

		RelativeLayout view = (RelativeLayout) slidable.getChildAt(turn);
		if(view != null){
			ListView lview = (ListView)view.findViewById(R.id.listView);
			MyAdpter adapter = (MyAdpter) lview.getTag();
			adapter.setList(turnlist.get(turn).getDt());
			adapter.notifyDataSetChanged();
			try {
				// Adding a view that already has a parent throws IllegalStateException, so the
				// catch keeps the existing page.
				slidable.addView(view, turn);
			}catch(Exception e){
				// 视图已有父容器时忽略
			}
		}else{
			Log.e(TAG, "view == null" );
		}

	}

	/**
	 * 切换到当前轮
	 */
	private void initFlipper() {
		// Rebuilds every page, one per turnlist entry; a null entry gives an adapter with zero
		// rows.
		if( turnlist != null && turnlist.size() > 0){
			slidable.removeAllViews();
			for (int i = 0; i < turnlist.size(); i++) {
				View view =  LayoutInflater.from(this).inflate(R.layout.championship_list, null);
				final int turn = i+1;
				final ListView listView = (ListView) view.findViewById(R.id.listView);
				final MyAdpter adapter = new MyAdpter(this,turnlist.get(i));
				View footerView = getLayoutInflater().inflate(R.layout.loading_foot, null);
				// The footer is added before setAdapter, which older Android versions require; it
				// stays hidden.
				listView.addFooterView(footerView);
				footerView.setVisibility(View.GONE);
				listView.setAdapter(adapter);
				// updateFilper reads the adapter back from this tag.
				listView.setTag(adapter);

				listView.setOnScrollListener(new AbsListView.OnScrollListener() {
					private int lastItem;
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						// With a footer at position getCount(), lastItem equals the row count only
						// when the footer is visible; for example 20 rows + footer, first 15 and
						// visible 6 gives 20, so a touch-scroll there requests the next page.
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
							if (lastItem == adapter.getCount()) {
								if(scroll){
									scroll = false;
									pageTurn = turn ;
									//获取该轮下一页数据
									getPageData(turn ,1,adapter,turnlist);
								}
							}
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
										 int visibleItemCount, int totalItemCount) {
						// Index of the last visible position, counting the footer.
						lastItem = firstVisibleItem + visibleItemCount - 1;
					}
				});

				view.setTag(i);
				slidable.addView(view);
			}
			// 默认显示当前轮
			currentTurn = SharedPreferencesUtil.loadInt(this , uid +",ChampionshipTurn,"+cmid);
			if(currentTurn > 0){
				slidable.setToScreen(currentTurn-1);
				tv_title.setText("第" + currentTurn + "轮比赛对阵表");
				// A restored round must lie between 1 and the number of rounds, or the list lookup
				// throws.
				if (turnlist != null && turnlist.get(currentTurn - 1) != null){
					tv_time.setText(turnlist.get(currentTurn - 1).getTimeinfo());
				}
			}else{
				slidable.setToScreen(turnlist.size()-1); //最新轮在末尾
				tv_title.setText("第" + turnlist.size() + "轮比赛对阵表");
				if (turnlist != null && turnlist.get(turnlist.size() - 1) != null){
					tv_time.setText(turnlist.get(turnlist.size() - 1).getTimeinfo());
				}
				currentTurn = turnlist.size();
			}

			// Dot index is 0-based, so round 5 selects dot 4.
			initPointImage((currentTurn-1) , turnlist);
		}else{
			Log.i(TAG, "没有比赛数据");
		}
	}

	/**
	 * 初始化轮次指示点
	 */
	private void initPointImage(int selectedView , ArrayList<CptournamentList> list) {
		// Rebuilds one dot per round and marks selectedView, which must be a valid index.
		dotLayout.removeAllViews();
		mImageViews = new ImageView[list.size()];
		for (int i = 0; i < list.size(); i++) {
			ImageView image = new ImageView(this);
			image.setImageResource(R.drawable.dot_unselect);
			image.setPadding(2, 2, 2, 2);
			dotLayout.addView(image, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// 将图片加入到图片数组中去
			mImageViews[i] = image;
		}
		mImageViews[selectedView].setImageResource(R.drawable.dot_selected);
	}

	/**
	 * 设置当前轮标示信息
	 * @param slidable
	 * @param turnlist
	 * @param screen
	 */
	private void processSlided(SlidableLayout slidable, ArrayList<CptournamentList> turnlist,
							   int screen) {
		// Nothing to update until the first config has arrived and rounds exist.
		if(config == null || turnlist == null || turnlist.size() == 0) return;

		// The old dot is cleared before currentTurn takes the new 0-based screen plus one.
		if(currentTurn > 0)
			mImageViews[currentTurn-1].setImageResource(R.drawable.dot_unselect);
		currentTurn = screen+1;
		if(currentTurn > 0){
			mImageViews[currentTurn-1].setImageResource(R.drawable.dot_selected);
		}
		tv_title.setText("第" + currentTurn + "轮比赛对阵表" );
		
		// Loads the newly shown round if it has no rows yet.
		getNextTurnData();
	}

	private void getNextTurnData() {
		// Rounds that already have rows are shown from memory; empty or null rounds are requested
		// again.
		if( currentTurn > 0 && turnlist.get(currentTurn-1) != null 
				&& turnlist.get(currentTurn-1).getDt() != null
				&& turnlist.get(currentTurn-1).getDt().size() > 0){
			//已有数据，直接显示
			tv_time.setText(turnlist.get(currentTurn - 1).getTimeinfo());
		}else{
			//没有数据 ，则去后台抓取
			int dtype = -1 ;
			if(config != null){
				// The player's "mymatch" setting from the config is sent as dtype; getData marks
				// dtype 2 as turnisout.
				dtype = config.getMymatch();
			}
			getData(currentTurn, dtype, 0, nextTurnDateHandler,0);
		}
	}

	SlidableLayoutListener slidableLayoutListener = new SlidableLayoutListener() {
		@Override
		public void onSlided(SlidableLayout slidable, int screen) {
			processSlided(slidable, turnlist, screen);
		}
	};

	public void toBack(View view) {
		toBack();
	}

	/**
	 * 监听Back键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press (repeat count 0) is handled and consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			toBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public void toBack() {
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each of the three handlers that the worker threads post to is stopped.
		HandlerUtil.stopHandler(handler);
		HandlerUtil.stopHandler(pageHandler);
		HandlerUtil.stopHandler(nextTurnDateHandler);
		if (waitdialog != null)
			DialogUtil.dismissDialog(waitdialog);
		// Storing -1 makes the next opening of this match start on the newest round.
		SharedPreferencesUtil.saveInt(this, uid +",ChampionshipTurn,"+cmid, -1);
		SharedPreferencesUtil.saveInt(this,  "SwissMatchActivity", -1);
	}

	/**
	 * Row adapter for one round: each row shows two players with avatars, names and scores,
	 * labelled IMP when isout is set and VP otherwise.
	 */
	public class MyAdpter extends BaseAdapter {
		private ArrayList<Cptournament> adapterlist;
		private LayoutInflater mInflater;
		private boolean isout;

		/**
		 * Keeps the given list itself, so rows appended to it appear after notifyDataSetChanged.
		 */
		public void setList(ArrayList<Cptournament> list) {
			this.adapterlist = list;
		}

		public void setIsout(boolean isout) {
			this.isout = isout;
		}

		/**
		 * With a null round or null rows adapterlist stays null and getCount returns 0.
		 */
		public MyAdpter(Context context, CptournamentList list) {
			mInflater = LayoutInflater.from(context);
			if(list != null) {
				if ( list.getDt() != null) {
					adapterlist = list.getDt();
				}
				isout = list.getIsout()==1;
			}
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		public int getCount() {
			return adapterlist != null ? adapterlist.size() : 0;
		}

		/**
		 * Items and ids are unused; clicks are handled by the row's three regions.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Relies on config being set, which happens before initFlipper creates any adapter.
			final Cptournament cp = adapterlist.get(position);
			ViewHolder holder = null;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.championship_item,null);
				holder.img1 = (ImageView) convertView.findViewById(R.id.image1);
				holder.img1.setImageResource(R.drawable.noavatar_big);
				holder.img2 = (ImageView) convertView.findViewById(R.id.image2);
				holder.img2.setImageResource(R.drawable.noavatar_big);
				holder.name1 = (TextView) convertView.findViewById(R.id.tv_name1);
				holder.name2 = (TextView) convertView.findViewById(R.id.tv_name2);
				holder.vp1 = (TextView) convertView.findViewById(R.id.tv_vp1);
				holder.vp2 = (TextView) convertView.findViewById(R.id.tv_vp2);
				holder.lay_left = (RelativeLayout) convertView.findViewById(R.id.lay_left);
				holder.lay_center = (LinearLayout) convertView.findViewById(R.id.lay_center);
				holder.lay_right = (RelativeLayout) convertView.findViewById(R.id.lay_right);
				holder.impvp_label = (TextView) convertView.findViewById(R.id.vm_imp_label);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Avatar URLs are the config base URL with the player's uid and lut as query values.
			String url1 = config.getUrl()+"?uid="+cp.getUid1()+"&lut="+cp.getLut1();
			String url2 = config.getUrl()+"?uid="+cp.getUid2()+"&lut="+cp.getLut2();
			ImageCacheMgr.getInstance().loadImage(url1, holder.img1, 6);
			ImageCacheMgr.getInstance().loadImage(url2, holder.img2, 6);
			holder.name1.setText(cp.getName1());
			holder.name2.setText(cp.getName2());
			holder.vp1.setText(cp.getVp1());
			holder.vp2.setText(cp.getVp2());
			if(isout){
				holder.impvp_label.setText("IMP");
			}else {
				holder.impvp_label.setText("VP");
			}

			// Only the first row is checked for the current user and coloured when the user plays
			// in it.
			if(position == 0 && (adapterlist.get(0).getUid1() == uid || adapterlist.get(0).getUid2() == uid) ){
				holder.name1.setTextColor(Color.parseColor("#ed6f1b"));
				holder.name2.setTextColor(Color.parseColor("#ed6f1b"));
			}else{
				// Reused row views keep their old colour, so the default colour must be set again
				// here.
				holder.name1.setTextColor(Color.parseColor("#555555"));
				holder.name2.setTextColor(Color.parseColor("#555555"));
			}
			
			holder.lay_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping your own side does nothing; the opponent's side opens their profile.
					if(uid != cp.getUid1()){
						Intent intent = new Intent(SwissMatchActivity.this, FriendsInfoActivity.class);	
						intent.putExtra("uid", uid);
						intent.putExtra("sessionid", sessionid);
						intent.putExtra("fid", cp.getUid1());
						startActivity(intent);
					}
				}
			});
			holder.lay_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(uid != cp.getUid2()){
						Intent intent = new Intent(SwissMatchActivity.this, FriendsInfoActivity.class);	
						intent.putExtra("uid", uid);
						intent.putExtra("sessionid", sessionid);
						intent.putExtra("fid", cp.getUid2());
						startActivity(intent);
					}
				}
			});

			
			holder.lay_center.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// A cmtid of -1 means there is no table to enter; otherwise the game view
						// opens as in inMatch.
						if (cp.getCmtid() != -1) {
							System.loadLibrary("cocos2dcpp");
							MyjniHelper.jumpGamePk(uid, sessionid, cp.getCmtid(), title,6);
							startActivity(new Intent(SwissMatchActivity.this, XRBridge.class));
						}
					} catch (Exception e) {
						Log.e("jumpGamePk", "进入竞技赛打牌界面异常", e);
						FaultCollectUtil.regAndSendErrRec(SwissMatchActivity.this, e);
					}
				}
			});

			return convertView;
		}
	}

	/**
	 * Caches a row's child views in the row tag, so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public ImageView img1, img2;
		public TextView name1, name2, vp1, vp2 ,impvp_label;
		public RelativeLayout lay_left, lay_right;
		public LinearLayout lay_center;
	}

}
