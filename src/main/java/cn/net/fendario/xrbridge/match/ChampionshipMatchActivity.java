/*
 * Shows a knockout tournament's pairings turn by turn, with one swipeable page per turn on two
 * tabs: the by-round tab (按轮对阵, backed by turnlist and slidable) and the advancement tab (出线,
 * backed by turnlistOut and slidableOut). getData fetches a turn on a worker thread and posts the
 * response to one of four Handlers, which fill the per-turn slots through setTurn and build the
 * pages through initFlipper or initFlipperOut. Scrolling a page to its end pulls further pages of
 * pairings through getPageData and pageHandler. The shown turn and tab are saved in
 * SharedPreferences before opening a match, read back in onCreate, and reset to -1 on leaving.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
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

import com.caltario.file.SharedPreferencesUtil;
import com.caltario.text.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

// 全淘汰赛 分轮对阵表
public class ChampionshipMatchActivity extends Activity {

	// 用于存放turn和对应turnlist的list
	private ArrayList<CptournamentList> turnlist = new ArrayList<CptournamentList>();
	// 用于存放出线turn和对应turnlist的list
	private ArrayList<CptournamentList> turnlistOut = new ArrayList<CptournamentList>();
	// 当前轮次
	private int currentTurn;
	// 是否处于按轮对阵状态，false表示处于按轮对阵状态
	private boolean currentIsout;
	private TextView tv_title, tv_time;
	// 页签部分
	private Button btn_right, btn_inmatch;
	private TextView arrange_label, out_label, tv_line;
	private LinearLayout lay_title;
	private static final String TAG = "allEliminationDataArray";
	private int uid = 0;

	private int cmid;
	/**
	 * True once outMoment has run, meaning the event has both stages and both tabs are usable;
	 * arrangeMoment sets it false and the tab labels then do nothing.
	 */
	private boolean isout;
	/**
	 * True when config.getMymatch() is 2, i.e. the user's own pairing lies on the advancement
	 * side; outMoment uses it to pick the default tab.
	 */
	private boolean myisout;
	private Context context;
	private CptournamentConfig config;
	private String sessionid;
	private SlidableLayout slidable, slidableOut;
	private LinearLayout dotLayout;
	private ImageView[] mImageViews;
	private String title;
	/**
	 * Key in SharedPreferences holding which tab was shown when the user left for a match; it
	 * holds VIEW_TAG_ARRANGE, VIEW_TAG_OUT or -1 for none.
	 */
	private static final String VIEW_TAG = "ChampionshipView";
	private static final int VIEW_TAG_ARRANGE = 1;
	private static final int VIEW_TAG_OUT = 2;
	ProgressDialog waitdialog;
	/**
	 * The turn entry most recently extended by getPageData; pageHandler reads it to refresh the
	 * adapter, so it must be set before pageHandler receives its message.
	 */
	private CptournamentList list = new CptournamentList();
	/**
	 * Adapter of the page that last requested more data, paired with list for pageHandler.
	 */
	private MyAdpter adapter;
	/**
	 * Gate for paging: cleared when a page request starts and set again by pageHandler or when no
	 * request is sent, so only one request runs at a time; it stays false for a turn whose last
	 * page has been loaded.
	 */
	private boolean scroll = true;
	private int currcmtid;// 当前比赛cmtid
	/**
	 * Number of turns common to both stages; setTurn copies any turn index below it into both
	 * lists so the early turns match on both tabs.
	 */
	private int turn1;// 按轮对阵场次

	/**
	 * Wires up the views, reads uid and sessionid from preferences, then makes the first request;
	 * all later layout happens in handler once the config arrives.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_championship);
		TextView txtTitle = (TextView) findViewById(R.id.tv_headTitle);
		title = getIntent().getStringExtra("title");
		txtTitle.setText(title);
		context = ChampionshipMatchActivity.this;
		btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setBackgroundResource(R.drawable.btn_right2);
		btn_right.setText("公告");
		// 进入比赛按钮
		btn_inmatch = (Button) findViewById(R.id.btn_inmatch);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_time = (TextView) findViewById(R.id.tv_time);
		// 按轮对阵和出线对阵收缩标题栏
		arrange_label = (TextView) findViewById(R.id.arrange_label);
		out_label = (TextView) findViewById(R.id.out_label);
		arrange_label.setOnClickListener(labelClickListener);
		out_label.setOnClickListener(labelClickListener);
		tv_line = (TextView) findViewById(R.id.tv_line);
		lay_title = (LinearLayout) findViewById(R.id.lay_title);
		// 联网部分
		uid = SharedPreferencesUtil.loadInt(context, "uid");
		sessionid = SharedPreferencesUtil.loadString(context, "sessionid");
		// The event id comes from the launching Intent; when the extra is absent it falls back to
		// 1.
		cmid = getIntent().getIntExtra("cmid", 1);
		int look = getIntent().getIntExtra("look", 0);

		if (look == 1) {
			Button btn_look = (Button) findViewById(R.id.btn_look);
			btn_look.setVisibility(View.VISIBLE);
		}
		dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
		slidable = (SlidableLayout) findViewById(R.id.slidable);
		slidable.setListener(slidableLayoutListener);
		slidableOut = (SlidableLayout) findViewById(R.id.slidableOut);
		slidableOut.setListener(slidableLayoutListener);
		// 如果从出线界面进入，则跳转到出线界面(判断是否有记忆，取第几轮的值)
		if (SharedPreferencesUtil.loadInt(this, VIEW_TAG) == VIEW_TAG_OUT)
			getData(SharedPreferencesUtil.loadInt(this, uid + ",ChampionshipTurn," + cmid), VIEW_TAG_OUT, 0, handler,
					1);
		else if (SharedPreferencesUtil.loadInt(this, VIEW_TAG) == VIEW_TAG_ARRANGE) {
			// A tab was saved before leaving for a match, so the saved turn is requested on that
			// tab and conf 1 is sent along with it.
			getData(SharedPreferencesUtil.loadInt(this, uid + ",ChampionshipTurn," + cmid), VIEW_TAG_ARRANGE, 0,
					handler, 1);
		} else {
			// No saved state: turn -1 and dtype -1 with conf 0; handler then shows the latest
			// turn.
			getData(-1, -1, 0, handler, 0);
		}
	}

	/**
	 * Clears the saved turn and tab, then opens the announcement page when the config has a
	 * non-empty announcement URL; the result comes back through onActivityResult with request code
	 * 1.
	 */
	public void OnRight(View v) {
		if (null != config) {
			SharedPreferencesUtil.saveInt(this, uid + ",ChampionshipTurn," + cmid, -1);
			SharedPreferencesUtil.saveInt(this, VIEW_TAG, -1);
			if (!StringUtil.isEmptyOrNull(config.getGgurl())) {
				Intent it = new Intent(this, SignUpActivity.class);
				it.putExtra("url", config.getGgurl());
				it.putExtra("title", "赛事公告");
				startActivityForResult(it, 1);
			}
		}
	}

	/**
	 * Any activity started for a result can close this screen by returning a true boolean under
	 * the extra "data"; a null Intent or false leaves it open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			Bundle bundle = data.getExtras();
			boolean result = bundle.getBoolean("data");
			if (result) {
				finish();
			}
		}
	}

	/**
	 * Opens the score screen only once the config has loaded, passing the event id and session so
	 * that screen can make its own requests.
	 */
	public void OnScore(View v) {
		if (null != config) {
			Intent it = new Intent(this, ScoreActivity.class);
			it.putExtra("cmid", cmid);
			it.putExtra("sessionid", sessionid);
			it.putExtra("uid", uid);
			it.putExtra("title", title);
			startActivity(it);
		}
	}

	public void OnLook(View v) {
		if (null != config) {
			Intent it = new Intent(this, LookActivity.class);
			it.putExtra("cmid", cmid);
			it.putExtra("look", 0);
			startActivity(it);
		}
	}

	/**
	 * Enters the match for the visible tab. With one stage it needs config.isInArrange(); with two
	 * stages it needs isInOut() while the advancement tab is shown and isInArrange() while the
	 * by-round tab is shown.
	 */
	public void inMatch(View v) {
		try {
			// 当前页签对应的比赛可进入时，记录当前轮次并进入比赛
			if (null != config && (isout || config.isInArrange()) && (!isout || (!currentIsout || config.isInOut()))
					&& (!isout || currentIsout || config.isInArrange())) {

				// Saving the current turn lets onCreate reopen the same turn after the match
				// screen returns.
				SharedPreferencesUtil.saveInt(this, uid + ",ChampionshipTurn," + cmid, currentTurn);

				// The native library has to be loaded before MyjniHelper calls into it; XRBridge
				// is then started to show the table for currcmtid.
				System.loadLibrary("cocos2dcpp");

				MyjniHelper.jumpGamePk(uid, sessionid, currcmtid, title, 6);

				Intent it = new Intent(this, XRBridge.class);
				startActivity(it);
			}
		} catch (Exception e) {
			Log.e("jumpGamePk", "进入竞技赛打牌界面异常", e);
			FaultCollectUtil.regAndSendErrRec(this, e);
		}
	}

	/**
	 * Tab labels work only when both stages exist; a tap on the tab not currently shown clears the
	 * saved state and jumps to that tab's last turn.
	 */
	private OnClickListener labelClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (null != config) {
				SharedPreferencesUtil.saveInt(context, uid + ",ChampionshipTurn," + cmid, -1);
				SharedPreferencesUtil.saveInt(context, VIEW_TAG, -1);
				if (isout) {
					if (v == arrange_label && currentIsout) {
						resetFlipper();
					} else if (v == out_label && !currentIsout) {
						resetFlipperOut();
					}
				}
			}

		}
	};

	/**
	 * Single-stage layout: reserves turn1 empty slots, fills them backwards from the requested
	 * turn or, by default, from the last turn, then builds the by-round pages with the single
	 * title and no tab bar.
	 */
	private void arrangeMoment(RespCptournament res, int lastturn) {
		initTurn(config.getTurn1(), false);
		// lastturn is -1 on a fresh load, so the server data is placed from config.getTurn1()
		// downward.
		setTurn(lastturn > 0 ? lastturn : config.getTurn1(), false, res.getD(), false);
		config.setInArrange(config.getIn() == 1);
		isout = false;
		viewArrange();
		btn_right.setText("公告");
		myisout = config.getMymatch() == 2;
		lay_title.setVisibility(View.GONE);
		tv_title.setVisibility(View.VISIBLE);
		tv_line.setVisibility(View.GONE);
		initFlipper();
		DialogUtil.dismissDialog(waitdialog);
	}

	/**
	 * Two-stage layout. turnlistOut gets turn2 + turn1 slots and turnlist gets turn3 + turn1
	 * slots. Data goes to the side named by getMymatch(): 1 fills the by-round side and may enable
	 * its entry button, 2 fills the advancement side and may enable its button.
	 */
	private void outMoment(RespCptournament res, int lastturn) {

		if (config.getMymatch() == 1) {
			turn1 = config.getTurn1();
			// 先init turn2+T1的空list(出线)
			initTurn(config.getTurn2() + turn1, true);
			// init turn3+T1的空list(T1)
			initTurn(config.getTurn3() + turn1, false);
			// 设置turn3数据和title
			if (lastturn <= 0) {
				// Example: turn1 = 3 and turn3 = 2 gives default turn 5, the last by-round slot.
				lastturn = config.getTurn3() + turn1;
			}
			setTurn(lastturn, false, res.getD(), false);
			if (config.getIn() == 1) {
				// 进入T1
				config.setInArrange(true);
			} else {
				config.setInArrange(false);
			}
			config.setInOut(false);
		} else if (config.getMymatch() == 2) {
			turn1 = config.getTurn1();
			// 先init turn2+T1的空list(出线)
			initTurn(config.getTurn2() + turn1, true);
			// init turn3+T1的空list(T1)
			initTurn(config.getTurn3() + turn1, false);
			// 设置turn2数据和title
			if (lastturn <= 0) {
				lastturn = config.getTurn2() + turn1;
			}
			setTurn(lastturn, true, res.getD(), false);
			if (config.getIn() == 1) {
				// 进入出线(T2)
				config.setInOut(true);
			} else {
				config.setInOut(false);
			}
			config.setInArrange(false);
		}
		// Both tabs are now usable; the tab bar and divider replace the single title.
		isout = true;
		myisout = config.getMymatch() == 2;
		tv_title.setVisibility(View.GONE);
		lay_title.setVisibility(View.VISIBLE);
		tv_line.setVisibility(View.VISIBLE);
		// A saved tab overrides the user's own side. When the saved tab differs from myisout, the
		// other list is cleared, re-reserved and refilled so the data lands in the list the saved
		// tab shows.
		if (SharedPreferencesUtil.loadInt(this, VIEW_TAG) == VIEW_TAG_OUT) {
			if (!myisout) {
				// 其他轮次重新添加头部数据
				turnlist.clear();
				// 重新init turn3+T1的空list(T1)
				initTurn(config.getTurn3() + turn1, false);
				// 设置出线数据和title
				setTurn(lastturn > 0 ? lastturn : config.getTurn2() + turn1, true, res.getD(), false);
			}

			viewOut();
			initFlipperOut();
		} else if (SharedPreferencesUtil.loadInt(this, VIEW_TAG) == VIEW_TAG_ARRANGE) {
			if (myisout) {
				// 其他轮次重新添加头部数据
				turnlistOut.clear();
				// 重新init turn2+T1的空list(出线)
				// 设置按轮对阵数据和title
				initTurn(config.getTurn2() + turn1, true);
				setTurn(lastturn > 0 ? lastturn : config.getTurn3() + turn1, false, res.getD(), false);
			}

			viewArrange();
			initFlipper();
		} else {
			// No saved tab: the user's own side is shown.
			if (myisout) {
				viewOut();
				initFlipperOut();
			} else {
				viewArrange();
				initFlipper();
			}
		}
		DialogUtil.dismissDialog(waitdialog);
	}

	/**
	 * Both SlidableLayouts share this listener; the pair handled follows which tab is visible.
	 */
	SlidableLayoutListener slidableLayoutListener = new SlidableLayoutListener() {

		@Override
		public void onSlided(SlidableLayout s, int screen) {
			if (isout && currentIsout)
				processSlided(slidableOut, turnlistOut, screen);
			else
				processSlided(slidable, turnlist, screen);
		}
	};

	/**
	 * Receives the first load from onCreate. what -1 means the network call failed; otherwise a
	 * "0000" code means success and any other code goes to the shared result-code handling.
	 */
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == -1) {
					DialogUtil.dismissDialog(waitdialog);
					DialogUtil.dismissDialog(waitdialog);
					Toast.makeText(ChampionshipMatchActivity.this, "连接失败，请稍后重试！", Toast.LENGTH_SHORT).show();
				} else {
					RespCptournament res = (RespCptournament) msg.obj;
					if ("0000".equals(res.getRcode())) {
						if (res.getConf() != null) {
							config = res.getConf();
						}
						if (config == null) {
							DialogUtil.dismissDialog(waitdialog);
							Toast.makeText(ChampionshipMatchActivity.this, "连接失败，请稍后重试！", Toast.LENGTH_SHORT).show();
						} else {
							// Single-stage only when the request was not for the advancement side
							// and one of turn2 or turn3 is not positive; any other case takes the
							// two-stage path.
							if (!res.isTurnisout() && (config.getTurn2() <= 0 || config.getTurn3() <= 0)) {
								arrangeMoment(res, res.getTurn());
							} else {
								outMoment(res, res.getTurn());
							}

						}
					} else {
						DialogUtil.dismissDialog(waitdialog);
						InterfaceUtil.defaultResultCode(ChampionshipMatchActivity.this, res.getRcode());
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "handler", e);
				DialogUtil.dismissDialog(waitdialog);
				Toast.makeText(ChampionshipMatchActivity.this, "连接失败，请稍后重试！", Toast.LENGTH_SHORT).show();
				FaultCollectUtil.regAndSendErrRec(ChampionshipMatchActivity.this, e);
			}
		}
	};

	/**
	 * Receives a tab switch requested by resetFlipper or resetFlipperOut when the target tab's
	 * last turn had no data yet.
	 */
	private Handler switchHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == 0) {
					RespCptournament res = (RespCptournament) msg.obj;
					if ("0000".equals(res.getRcode())) {
						if (res.isTurnisout()) {
							viewOut();
							// The list size is the last turn, so setTurn fills backwards from
							// there before the pages are rebuilt.
							setTurn(turnlistOut.size(), true, res.getD(), false);
							initFlipperOut();
							DialogUtil.dismissDialog(waitdialog);
						} else {
							viewArrange();
							setTurn(turnlist.size(), false, res.getD(), false);
							initFlipper();
							DialogUtil.dismissDialog(waitdialog);
						}
					} else {
						DialogUtil.dismissDialog(waitdialog);
						InterfaceUtil.defaultResultCode(ChampionshipMatchActivity.this, res.getRcode());
					}
				} else {
					DialogUtil.dismissDialog(waitdialog);
					Toast.makeText(ChampionshipMatchActivity.this, "连接失败，请稍后重试！", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Log.e(TAG, "handler", e);
				FaultCollectUtil.regAndSendErrRec(ChampionshipMatchActivity.this, e);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Receives one turn fetched after a swipe; setTurn is told to update the existing page views
	 * instead of rebuilding them.
	 */
	private Handler nextTurnDateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			try {
				if (msg.what == 0) {
					RespCptournament res = (RespCptournament) msg.obj;
					if ("0000".equals(res.getRcode())) {
						if (res.isTurnisout()) {
							setTurn(res.getTurn(), true, res.getD(), true);
							// res.getTurn() is the turn getData was called with, which matches a
							// 1-based slot index.
							tv_time.setText(turnlistOut.get(res.getTurn() - 1).getTimeinfo());
							DialogUtil.dismissDialog(waitdialog);
						} else {

							setTurn(res.getTurn(), false, res.getD(), true);
							tv_time.setText(turnlist.get(res.getTurn() - 1).getTimeinfo());
							DialogUtil.dismissDialog(waitdialog);
						}
					} else {
						DialogUtil.dismissDialog(waitdialog);
						InterfaceUtil.defaultResultCode(ChampionshipMatchActivity.this, res.getRcode());
					}
				} else {
					DialogUtil.dismissDialog(waitdialog);
					Toast.makeText(ChampionshipMatchActivity.this, "连接失败，请稍后重试！", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				DialogUtil.dismissDialog(waitdialog);
				FaultCollectUtil.regAndSendErrRec(ChampionshipMatchActivity.this, e);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * If the last by-round turn has no data yet it is fetched and switchHandler finishes the
	 * switch; otherwise the pager jumps to that turn at once.
	 */
	private void resetFlipper() {
		if (turnlist.get(turnlist.size() - 1) == null)
			getData(turnlist.size(), VIEW_TAG_ARRANGE, 0, switchHandler, 0);
		else {
			viewArrange();
			slidable.setToScreen(turnlist.size() - 1);
			tv_title.setText("第" + turnlist.size() + "轮：");
			tv_time.setText(turnlist.get(turnlist.size() - 1).getTimeinfo());
			currentTurn = turnlist.size();
			initPointImage(currentTurn - 1, turnlist);
			slidable.setVisibility(View.VISIBLE);
			slidableOut.setVisibility(View.GONE);
		}
	}

	/**
	 * Same as resetFlipper for the advancement tab and its list.
	 */
	private void resetFlipperOut() {
		if (turnlistOut.get(turnlistOut.size() - 1) == null)
			getData(turnlistOut.size(), VIEW_TAG_OUT, 0, switchHandler, 0);
		else {
			viewOut();
			slidableOut.setToScreen(turnlistOut.size() - 1);
			tv_title.setText("第" + turnlistOut.size() + "轮：");
			tv_time.setText(turnlistOut.get(turnlistOut.size() - 1).getTimeinfo());
			currentTurn = turnlistOut.size();
			initPointImage(currentTurn - 1, turnlistOut);
			slidable.setVisibility(View.GONE);
			slidableOut.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Marks the by-round tab as selected and sets currentIsout false. The entry button is orange
	 * and currcmtid is taken from the config only when entry is open; otherwise it turns grey.
	 */
	private void viewArrange() {
		arrange_label.setBackgroundResource(R.drawable.tab);
		arrange_label.setTextColor(Color.WHITE);
		out_label.setBackgroundColor(0);
		out_label.setTextColor(Color.parseColor("#6cb515"));
		currentIsout = false;
		if (config.isInArrange()) {
			btn_inmatch.setBackgroundResource(R.drawable.btn_orange);
			currcmtid = config.getCurrcmtid();
		} else
			btn_inmatch.setBackgroundResource(R.drawable.btn_gray);
	}

	/**
	 * Advancement counterpart of viewArrange; it also makes the entry button visible in both
	 * cases.
	 */
	private void viewOut() {
		out_label.setBackgroundResource(R.drawable.tab);
		out_label.setTextColor(Color.WHITE);
		arrange_label.setBackgroundColor(0);
		arrange_label.setTextColor(Color.parseColor("#6cb515"));
		currentIsout = true;
		if (config.isInOut()) {
			btn_inmatch.setBackgroundResource(R.drawable.btn_orange);
			btn_inmatch.setVisibility(View.VISIBLE);
			currcmtid = config.getCurrcmtid();
		} else {
			btn_inmatch.setBackgroundResource(R.drawable.btn_gray);
			btn_inmatch.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Turn whose page request is in flight; pageHandler drops the result when the user has since
	 * swiped to another turn.
	 */
	private int pageTurn;

	/**
	 * Loads the next page of pairings for one turn. The network call runs on a worker thread; the
	 * merge into the turn's list runs on the main thread through pageHandler.post, and then a
	 * message tells pageHandler to refresh the adapter.
	 */
	private void getPageData(final int turn, final int dtype, final MyAdpter adapter,
			final ArrayList<CptournamentList> turnlist) {

		// An empty slot or a finished turn sends no request, so scroll must be reset here or
		// paging would stay blocked.
		if (turnlist.get(turn - 1) == null) {
			scroll = true;
		} else if (turnlist.get(turn - 1).isLastPage()) {
			scroll = false;
		} else {
			if (!NetUtil.checkNetAvailable(this)) {
				Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_LONG).show();
				scroll = true;
			} else {
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// A page counter of 0 or below means no page has been loaded, so page
							// 1 is requested and the counter set to 1; otherwise the stored
							// counter is the next page to ask for.
							int page = 1;
							if (turnlist.get(turn - 1).getPage() <= 0) {
								// 从服务器上取第一页数据
								turnlist.get(turn - 1).setPage(1);
							} else {
								// 从服务器上取下一页数据
								page = turnlist.get(turn - 1).getPage();
							}
							Map<String, Object> bodyMap = new HashMap<String, Object>();
							bodyMap.put("uid", uid);
							bodyMap.put("sessionid", sessionid);
							bodyMap.put("cmid", cmid);
							bodyMap.put("turn", turn);
							bodyMap.put("dtype", dtype);
							bodyMap.put("page", page);
							String json = InterfaceUtil.sendRequest(ChampionshipMatchActivity.this,
									"http://www.matchserver.example/bs/", "cpmatch/cptournament_new", bodyMap);
							final RespCptournament res = JsonUtil.deserializeObject(json, RespCptournament.class, null);
							pageHandler.post(new Runnable() {

								@Override
								public void run() {
									try {
										ChampionshipMatchActivity.this.adapter = adapter;
										if (res.getD() != null && res.getD().size() > 0
												&& res.getD().get(0).getDt() != null && res.getD().get(0).getDt().size() > 0) {
											ArrayList<CptournamentList> d = res.getD();
											// Fewer rows than the configured page size marks the
											// end. Example: size 20 and 12 rows returned sets
											// lastPage, and the 12 rows are still appended.
											if (d.get(0).getDt().size() < config.getSize())
												turnlist.get(turn - 1).setLastPage(true);
											// 将取到数据设置进入当前turn的数据中
											turnlist.get(turn - 1).getDt().addAll(d.get(0).getDt());
											turnlist.get(turn - 1).setPage(turnlist.get(turn - 1).getPage() + 1);
										} else {
											turnlist.get(turn - 1).setLastPage(true);
											Log.i(TAG, "没有新数据");
										}
										// Stored for pageHandler; an empty response also lands
										// here after lastPage has been set.
										list = turnlist.get(turn - 1);

										pageHandler.sendMessage(pageHandler.obtainMessage(0, res));
									} catch (Exception e) {
										Log.e(ChampionshipMatchActivity.class.getSimpleName(), "连接失败，请稍后重试", e);
										pageHandler.sendEmptyMessage(-1);
										FaultCollectUtil.regAndSendErrRec(ChampionshipMatchActivity.this, e);
									}
								}
							});
						} catch (Exception e) {
							Log.e(ChampionshipMatchActivity.class.getSimpleName(), "连接失败，请稍后重试", e);
							pageHandler.sendEmptyMessage(-1);
							FaultCollectUtil.regAndSendErrRec(ChampionshipMatchActivity.this, e);
						}
					}
				}).start();
			}
		}
	}

	protected Handler pageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Paging is re-enabled even when the result belongs to a turn no longer shown.
			scroll = true;
			// 只处理当前显示轮次的分页数据
			if (pageTurn == currentTurn) {
				if (msg.what == -1) {
					Toast.makeText(ChampionshipMatchActivity.this, "连接失败，请稍后重试！", Toast.LENGTH_SHORT).show();
				} else {
					RespCptournament res = (RespCptournament) msg.obj;
					if ("0000".equals(res.getRcode())) {
						adapter.setList(list.getDt());
						adapter.setIsout(list.getIsout() == 1 ? true : false);
						adapter.notifyDataSetChanged();
					} else {
						InterfaceUtil.defaultResultCode(ChampionshipMatchActivity.this, res.getRcode());
					}
				}
			}

		}
	};

	/**
	 * Shared request for one turn: it shows a cancelable progress dialog, sends the request on a
	 * worker thread and posts what 0 with the parsed response, or what -1 on any exception, to the
	 * given handler. When no network is available it only shows a toast and no message is sent.
	 */
	private void getData(final int turn, final int dtype, final int page, final Handler handler, final int conf) {
		if (!NetUtil.checkNetAvailable(this)) {
			Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_LONG).show();
		} else {
			if (waitdialog != null)
				DialogUtil.dismissDialog(waitdialog);
			waitdialog = ProgressDialog.show(this, "", "请稍候，正在读取数据...", true);
			waitdialog.setCancelable(true);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Map<String, Object> bodyMap = new HashMap<String, Object>();
						bodyMap.put("uid", uid);
						bodyMap.put("sessionid", sessionid);
						bodyMap.put("cmid", cmid);
						bodyMap.put("turn", turn);
						bodyMap.put("dtype", dtype);
						bodyMap.put("page", page);
						bodyMap.put("conf", conf);
						String json = InterfaceUtil.sendRequest(ChampionshipMatchActivity.this,
								"http://www.matchserver.example/bs/", "cpmatch/cptournament_new", bodyMap);
						RespCptournament res = JsonUtil.deserializeObject(json, RespCptournament.class, null);
						// The request's turn and side are copied onto the response so the handlers
						// know where the data belongs.
						res.setTurn(turn);
						res.setTurnisout(dtype == VIEW_TAG_OUT ? true : false);
						handler.sendMessage(handler.obtainMessage(0, res));
					} catch (Exception e) {
						Log.e(ChampionshipMatchActivity.class.getSimpleName(), "连接失败，请稍后重试", e);
						handler.sendEmptyMessage(-1);
						FaultCollectUtil.regAndSendErrRec(ChampionshipMatchActivity.this, e);
					}
				}
			}).start();
		}
	}

	/**
	 * Appends turn null slots to one list; a null slot means that turn has not been fetched. A
	 * count of 0 or below adds nothing.
	 */
	private void initTurn(int turn, boolean out) {

		// 按轮次数添加空的占位数据
		if (turn > 0) {
			for (int i = 0; i < turn; i++)
				if (out)
					turnlistOut.add(null);
				else
					turnlist.add(null);
		}

	}

	/**
	 * Writes the server's turn entries backwards starting at lastTurn. Example: lastTurn 3 and
	 * three entries fill indexes 2, 1, 0 in that order; extra entries stop once index 0 is passed.
	 * An index below turn1 is written to both lists. With resetFilper true the already built page
	 * for each index is refreshed.
	 */
	private void setTurn(int lastTurn, boolean out, ArrayList<CptournamentList> list, boolean resetFilper) {

		// A lastTurn of 0 or below gives a negative index and nothing is written.
		int i = lastTurn - 1;
		if (i >= 0 && null != list && list.size() >= 0) {
			for (int j = 0; j < list.size(); j++) {
				if (out) {
					if (i < turn1) {
						turnlist.set(i, list.get(j));
						if (resetFilper) {
							if (null != turnlist && turnlist.get(turnlist.size() - 1) != null)
								updateFilper(slidable, turnlist, i);
						}
					}
					turnlistOut.set(i, list.get(j));
					if (resetFilper)
						updateFilper(slidableOut, turnlistOut, i);
				} else {
					if (i < turn1) {
						turnlistOut.set(i, list.get(j));
						if (resetFilper) {
							if (null != turnlistOut && turnlistOut.get(turnlistOut.size() - 1) != null)
								updateFilper(slidableOut, turnlistOut, i);
						}
					}
					turnlist.set(i, list.get(j));
					if (resetFilper)
						updateFilper(slidable, turnlist, i);
				}

				i--;
				if (i < 0)
					return;
			}
		}
	}

	/**
	 * Refreshes the page for a 0-based turn index in place through the ListView's tagged adapter,
	 * leaving the other pages untouched.
	 */
	private void updateFilper(SlidableLayout slidable, ArrayList<CptournamentList> turnlist, int turn) {
		Log.e(TAG, "" + turn);
		// A null child means the page has not been built yet, which is only logged.
		RelativeLayout view = (RelativeLayout) slidable.getChildAt(turn);
		if (view != null) {
			ListView lview = (ListView) view.findViewById(R.id.listView);
			MyAdpter adapter = (MyAdpter) lview.getTag();
			adapter.setList(turnlist.get(turn).getDt());
			adapter.notifyDataSetChanged();
			try {
				slidable.addView(view, turn);
			} catch (Exception e) {
			}
		} else {
			Log.e(TAG, "view == null");
		}
	}

	/**
	 * Rebuilds every by-round page, one inflated list per slot. Each list carries a hidden footer
	 * and a scroll listener that asks getPageData for more. Afterwards it goes to the saved turn
	 * or, by default, the last turn, and sets the title, time and dots.
	 */
	private void initFlipper() {
		if (null != turnlist && turnlist.size() > 0) {
			slidable.removeAllViews();
			for (int i = 0; i < turnlist.size(); i++) {
				View view = LayoutInflater.from(this).inflate(R.layout.championship_list, null);
				final int turn = i + 1;
				ListView listView = (ListView) view.findViewById(R.id.listView);
				final MyAdpter adapter = new MyAdpter(this, turnlist.get(i));
				// The footer adds one row to the ListView beyond the adapter's count, which the
				// end-of-list test below depends on.
				View footerView = getLayoutInflater().inflate(R.layout.loading_foot, null);
				listView.addFooterView(footerView);
				footerView.setVisibility(View.GONE);
				listView.setAdapter(adapter);
				listView.setTag(adapter);
				listView.setOnScrollListener(new OnScrollListener() {

					// Index of the last visible row, footer included, kept from onScroll for the
					// next state change.
					private int lastItem;

					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && lastItem == adapter.getCount()
								&& scroll) {
							scroll = false;
							pageTurn = turn;
							getPageData(turn, VIEW_TAG_ARRANGE, adapter, turnlist);
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						// Example: 10 pairings plus the footer; when the footer at index 10 is
						// visible this gives 10, equal to adapter.getCount(), and a touch scroll
						// triggers paging.
						lastItem = firstVisibleItem + visibleItemCount - 1;
					}
				});

				view.setTag(i);
				slidable.addView(view);
			}
			// A turn saved before entering a match reopens that page; -1 falls through to the last
			// turn.
			currentTurn = SharedPreferencesUtil.loadInt(this, uid + ",ChampionshipTurn," + cmid);
			if (currentTurn > 0) {
				slidable.setToScreen(currentTurn - 1);
				tv_title.setText("第" + currentTurn + "轮比赛对阵表");
				if (null != turnlist && turnlist.get(currentTurn - 1) != null)
					tv_time.setText(turnlist.get(currentTurn - 1).getTimeinfo());
			} else {
				// When there is no saved turn, currentTurn becomes the number of turns, i.e. the
				// last page.
				slidable.setToScreen(turnlist.size() - 1);
				tv_title.setText("第" + turnlist.size() + "轮比赛对阵表");
				if (null != turnlist && turnlist.get(turnlist.size() - 1) != null)
					tv_time.setText(turnlist.get(turnlist.size() - 1).getTimeinfo());
				currentTurn = turnlist.size();
			}
			initPointImage(currentTurn - 1, turnlist);
			slidable.setVisibility(View.VISIBLE);
			slidableOut.setVisibility(View.GONE);
		} else
			Log.i(TAG, "没有比赛数据");
	}

	/**
	 * Mirror of initFlipper for the advancement tab, with paging requests sent with dtype
	 * VIEW_TAG_OUT against turnlistOut.
	 */
	private void initFlipperOut() {
		if (null != turnlistOut && turnlistOut.size() > 0) {
			slidableOut.removeAllViews();
			for (int i = 0; i < turnlistOut.size(); i++) {
				View view = LayoutInflater.from(this).inflate(R.layout.championship_list, null);
				final int turn = i + 1;
				ListView listView = (ListView) view.findViewById(R.id.listView);
				final MyAdpter adapter = new MyAdpter(this, turnlistOut.get(i));
				View footerView = getLayoutInflater().inflate(R.layout.loading_foot, null);
				listView.addFooterView(footerView);
				footerView.setVisibility(View.GONE);
				listView.setAdapter(adapter);
				listView.setTag(adapter);
				listView.setOnScrollListener(new OnScrollListener() {

					private int lastItem;

					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && lastItem == adapter.getCount()
								&& scroll) {
							scroll = false;
							pageTurn = turn;
							getPageData(turn, VIEW_TAG_OUT, adapter, turnlistOut);
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						lastItem = firstVisibleItem + visibleItemCount - 1;
					}
				});

				view.setTag(i);
				slidableOut.addView(view);
			}
			currentTurn = SharedPreferencesUtil.loadInt(this, uid + ",ChampionshipTurn," + cmid);
			if (currentTurn > 0) {
				slidableOut.setToScreen(currentTurn - 1);
				tv_title.setText("第" + currentTurn + "轮比赛对阵表");
				if (turnlistOut.get(currentTurn - 1) != null)
					tv_time.setText(turnlistOut.get(currentTurn - 1).getTimeinfo());
			} else {
				slidableOut.setToScreen(turnlistOut.size() - 1);
				tv_title.setText("第" + turnlistOut.size() + "轮比赛对阵表");
				if (turnlistOut.get(turnlistOut.size() - 1) != null)
					tv_time.setText(turnlistOut.get(turnlistOut.size() - 1).getTimeinfo());
				currentTurn = turnlistOut.size();
			}
			initPointImage(currentTurn - 1, turnlistOut);
			slidable.setVisibility(View.GONE);
			slidableOut.setVisibility(View.VISIBLE);
		} else
			Log.i(TAG, "没有比赛数据");
	}

	/**
	 * Draws one dot per turn and highlights selectedView, a 0-based index; processSlided later
	 * flips single dots using mImageViews.
	 */
	private void initPointImage(int selectedView, ArrayList<CptournamentList> list) {
		dotLayout.removeAllViews();
		mImageViews = new ImageView[list.size()];
		for (int i = 0; i < list.size(); i++) {
			ImageView image = new ImageView(this);
			image.setImageResource(R.drawable.dot_unselect);
			image.setPadding(2, 2, 2, 2);
			dotLayout.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			mImageViews[i] = image;
		}
		mImageViews[selectedView].setImageResource(R.drawable.dot_selected);
	}

	/**
	 * Runs after a swipe. It moves the highlighted dot from the old turn to screen + 1, renames
	 * the title, then shows cached data or fetches it through getNextTurnData.
	 */
	private void processSlided(SlidableLayout s, ArrayList<CptournamentList> turnlist, int screen) {
		if (null != config && null != turnlist && turnlist.size() != 0) {
			if (currentTurn > 0)
				mImageViews[currentTurn - 1].setImageResource(R.drawable.dot_unselect);
			currentTurn = screen + 1;
			if (currentTurn > 0)
				mImageViews[currentTurn - 1].setImageResource(R.drawable.dot_selected);
			tv_title.setText("第" + currentTurn + "轮比赛对阵表");
			getNextTurnData();
		}
	}

	/**
	 * Caches the row's child views on convertView so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public ImageView img1, img2;
		public TextView name1, name2, vp1, vp2, impvp_label;
		public RelativeLayout lay_left, lay_right;
		public LinearLayout lay_center;
	}

	/**
	 * Adapter for one turn's pairings. isout picks the score label, IMP for the advancement side
	 * and VP for the by-round side. The row list is shared with the turn's CptournamentList, so
	 * rows appended by getPageData show up after notifyDataSetChanged.
	 */
	public class MyAdpter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ArrayList<Cptournament> adapterlist;
		private boolean isout;

		public void setList(ArrayList<Cptournament> list) {
			adapterlist = list;
		}

		public void setIsout(boolean isout) {
			this.isout = isout;
		}

		/**
		 * A null turn entry leaves the adapter empty with isout false; the entry's isout value 1
		 * selects IMP.
		 */
		public MyAdpter(Context context, CptournamentList list) {
			this.mInflater = LayoutInflater.from(context);
			if (null != list) {
				if (list.getDt() != null)
					this.adapterlist = list.getDt();
				this.isout = list.getIsout() == 1 ? true : false;
			}
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows, which is what empty null slots produce.
			return null != adapterlist ? adapterlist.size() : 0;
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
			ViewHolder holder = null;
			final Cptournament cp = adapterlist.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.championship_item, null);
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
			// Avatar URLs are built from the config base URL with each player's uid and lut.
			String url1 = config.getUrl() + "?uid=" + cp.getUid1() + "&lut=" + cp.getLut1();
			String url2 = config.getUrl() + "?uid=" + cp.getUid2() + "&lut=" + cp.getLut2();
			ImageCacheMgr.getInstance().loadImage(url1, holder.img1, 6);
			ImageCacheMgr.getInstance().loadImage(url2, holder.img2, 6);
			holder.name1.setText(cp.getName1());
			holder.name2.setText(cp.getName2());
			holder.vp1.setText(cp.getVp1());
			holder.vp2.setText(cp.getVp2());
			holder.impvp_label.setText(isout ? "IMP" : "VP");
			// 当前对阵中有我的则改变颜色
			if (position == 0 && (adapterlist.get(0).getUid1() == uid || adapterlist.get(0).getUid2() == uid)) {
				// Only row 0 is checked for the user's own pairing, so the user's match is
				// expected first in the list; every other row resets to the normal colour because
				// views are recycled.
				holder.name1.setTextColor(Color.parseColor("#ed6f1b"));
				holder.name2.setTextColor(Color.parseColor("#ed6f1b"));
			} else {
				holder.name1.setTextColor(Color.parseColor("#555555"));
				holder.name2.setTextColor(Color.parseColor("#555555"));
			}
			holder.lay_left.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping a player opens their profile, except when the player is the current
					// user.
					if (uid != cp.getUid1()) {
						Intent intent = new Intent(ChampionshipMatchActivity.this, FriendsInfoActivity.class);
						intent.putExtra("uid", uid);
						intent.putExtra("sessionid", sessionid);
						intent.putExtra("fid", cp.getUid1());
						startActivity(intent);
					}

				}
			});

			holder.lay_right.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (uid != cp.getUid2()) {
						Intent intent = new Intent(ChampionshipMatchActivity.this, FriendsInfoActivity.class);
						intent.putExtra("uid", uid);
						intent.putExtra("sessionid", sessionid);
						intent.putExtra("fid", cp.getUid2());
						startActivity(intent);
					}
				}
			});

			// 记录新轮次
			holder.lay_center.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// A cmtid of -1 marks a pairing that cannot be entered. Otherwise the turn
						// and the visible tab are saved so onCreate restores this view on return,
						// and the match table opens.
						if (cp.getCmtid() != -1) {
							SharedPreferencesUtil.saveInt(ChampionshipMatchActivity.this,
									uid + ",ChampionshipTurn," + cmid, currentTurn);
							// 需要判断是出线对阵还是按轮对阵
							if (isout && currentIsout)
								SharedPreferencesUtil.saveInt(ChampionshipMatchActivity.this, VIEW_TAG, VIEW_TAG_OUT);
							else
								SharedPreferencesUtil.saveInt(ChampionshipMatchActivity.this, VIEW_TAG, VIEW_TAG_ARRANGE);
							// The native library must be loaded before the JNI call that follows.
							System.loadLibrary("cocos2dcpp");
							MyjniHelper.jumpGamePk(uid, sessionid, cp.getCmtid(), title, 6);
							Intent it = new Intent(ChampionshipMatchActivity.this, XRBridge.class);
							startActivity(it);
						}
					} catch (Exception e) {
						Log.e("jumpGamePk", "进入竞技赛打牌界面异常", e);
						FaultCollectUtil.regAndSendErrRec(ChampionshipMatchActivity.this, e);
					}
				}
			});
			return convertView;
		}

	}

	public void toBack(View view) {
		toBack();
	}

	/**
	 * A first back press closes the screen and consumes the event; repeats and other keys go to
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			toBack();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	public void toBack() {
		finish();
	}

	/**
	 * A turn whose entry already has rows only needs its time line updated; an empty or missing
	 * entry is fetched and handled by nextTurnDateHandler.
	 */
	private void getNextTurnData() {

		if (currentTurn > 0) {
			if (currentIsout && turnlistOut.get(currentTurn - 1) != null && null != turnlistOut.get(currentTurn - 1).getDt()
					&& turnlistOut.get(currentTurn - 1).getDt().size() > 0) {
				tv_time.setText(turnlistOut.get(currentTurn - 1).getTimeinfo());
				return;
			} else if (!currentIsout && turnlist.get(currentTurn - 1) != null && null != turnlist.get(currentTurn - 1).getDt()
					&& turnlist.get(currentTurn - 1).getDt().size() > 0) {
				tv_time.setText(turnlist.get(currentTurn - 1).getTimeinfo());
				return;
			}
		}
		// Also reached when currentTurn is 0 or below, in which case that value is sent as the
		// turn.
		getData(currentTurn, currentIsout ? VIEW_TAG_OUT : VIEW_TAG_ARRANGE, 0, nextTurnDateHandler, 0);
	}

	/**
	 * Stops all four Handlers so late worker results are not delivered after the screen is gone,
	 * and dismisses any open dialog.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		HandlerUtil.stopHandler(handler);
		HandlerUtil.stopHandler(pageHandler);
		HandlerUtil.stopHandler(switchHandler);
		HandlerUtil.stopHandler(nextTurnDateHandler);
		if (waitdialog != null)
			DialogUtil.dismissDialog(waitdialog);
		// Resetting the saved turn and tab makes the next launch open on the default view.
		SharedPreferencesUtil.saveInt(this, uid + ",ChampionshipTurn," + cmid, -1);
		SharedPreferencesUtil.saveInt(this, VIEW_TAG, -1);
	}

}
