/*
 * Shows the match screen: a picture banner with dot indicators and a dismissible notice, above a
 * list of finished and ongoing matches, and routes a tapped match to the screen or native game
 * that handles its type. On each resume getDatas first shows the list cached for today, then asks
 * the server for the portal data on a worker thread; its Handler assigns a type code to each group
 * of entries, splits them by pos into the datasEd and datasIng lists and joins them into datas,
 * which MyAdapter renders. Banner pictures come from the same response or from preferences, and
 * their view tags index the message list, which ties together the timer Handler h, the gesture
 * listener and the dot array. Taps on a type-8 row can start checkPeopleMatch, whose Handler and
 * the portal Handler share the clickpeople flag. The activity also acts as a dialog listener:
 * refreshActivity accepts or refuses a friend PK and reacts through two result Handlers.
 */
package cn.net.fendario.xrbridge.match;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.net.fendario.xrbridge.LoginActivity;
import cn.net.fendario.xrbridge.MyjniHelper;
import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.WebActivity;
import cn.net.fendario.xrbridge.XRBridge;
import cn.net.fendario.xrbridge.entity.RespPortalDynamic;
import cn.net.fendario.xrbridge.entity.RespPortalDynamic.Match;
import cn.net.fendario.xrbridge.entity.RespPortalDynamic.Pic;
import cn.net.fendario.xrbridge.entity.RespRecoverPortal;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.push.PeopleMatchMsgActivity;
import cn.net.fendario.xrbridge.rongyun.RongUtil;
import cn.net.fendario.xrbridge.util.BackUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.ImageCacheMgr;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.ListViewUtil;
import cn.net.fendario.xrbridge.util.MyDialogListener;
import cn.net.fendario.xrbridge.util.NetUtil;
import cn.net.fendario.xrbridge.util.SysUtil;
import cn.net.fendario.xrbridge.view.StartMatchDialog;

import com.baidu.mobstat.StatService;
import com.caltario.file.SharedPreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 比赛
 */
public class MatchActivity extends Activity implements MyDialogListener {
	private static final String TAG = "MatchActivity";

	/**
	 * List of match rows; a label header is added at position 0, so the item click listener
	 * subtracts one to index datas.
	 */
	private ListView listEd;

	private Context context;
	/**
	 * Rows backing MyAdapter: ended entries (pos 1), then a Match built with -99 as a label row,
	 * then ongoing entries (pos 2); the portal Handler rebuilds it in that order on each
	 * successful response.
	 */
	private ArrayList<RespPortalDynamic.Match> datas;
	/**
	 * Entries with pos 1 from the latest response; cleared and refilled on each successful
	 * refresh.
	 */
	private ArrayList<RespPortalDynamic.Match> datasEd;
	/**
	 * Entries with pos 2 from the latest response, appended to datas after the label row.
	 */
	private ArrayList<RespPortalDynamic.Match> datasIng;
	/**
	 * Type-3 entries with pos 2; they are not listed one by one but passed as a whole to
	 * GroupMatchActivity when the synthetic group row is tapped.
	 */
	private ArrayList<RespPortalDynamic.Match> gdatasIng;
	private MyAdapter adapterEd;

	/**
	 * One dot per banner picture, indexed like message; initPointImg builds it only when there are
	 * at least two pictures.
	 */
	private ImageView[] mImageViews;
	private LinearLayout dotLayout;
	/**
	 * Banner pictures; a flipper page's integer tag is its index here, and -1 marks the
	 * placeholder page.
	 */
	private ArrayList<Pic> message;
	private ViewFlipper viewFlipper;
	private GestureDetector detector;
	private Animation leftInAnimation;
	private Animation leftOutAnimation;
	private Animation rightInAnimation;
	private Animation rightOutAnimation;
	private RelativeLayout textLayout;
	private TextView tv_marquee;
	/**
	 * Suffix appended to the uid to form a per-user preference key that remembers the notice was
	 * dismissed.
	 */
	private final static String MATCH_NOTICE_GONE = "matchNoticeGone";

	private int uid;
	private String sessionid;
	/**
	 * Value from the portal response, forwarded unchanged to the join dialog.
	 */
	private int creategoffline;

	/**
	 * Friend ids of every PK entry, each followed by a comma (ids 5 and 7 give "5,7,"); reset on
	 * each successful refresh and sent to the join dialog.
	 */
	private String fids = "";

	/**
	 * Formats today as yyMMdd; getDatas shows the cached list only when its stored date string
	 * equals this value.
	 */
	private final SimpleDateFormat df = new SimpleDateFormat("yyMMdd");

	/**
	 * Set only by a successful portal response; until then joinMatch does nothing.
	 */
	private boolean finishServer = false;

	private String idstr;

	/**
	 * Banner auto-advance helper; updateBanner starts it only when there is more than one picture.
	 */
	FlipperPicThread mt = new FlipperPicThread(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as the window feature cannot be requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_match);
		// Statistics session timeout in seconds, here ten minutes.
		StatService.setSessionTimeOut(60 * 10);
		context = this;
		uid = SharedPreferencesUtil.loadInt(context, "uid");
		sessionid = SharedPreferencesUtil.loadString(context, "sessionid");
		((TextView) findViewById(R.id.tv_headTitle)).setText(R.string.match);
		listEd = (ListView) findViewById(R.id.list_ed);
		// Inflates the label row used as the header, the same layout MyAdapter uses for its
		// separator row.
		LinearLayout head = (LinearLayout) getLayoutInflater().inflate(
				R.layout.game_label_item, null);
		((TextView) head.findViewById(R.id.label)).setText(R.string.match_ed);

		listEd.addHeaderView(head);

		// The lists must exist before the adapter is attached, since getCount reads datas.size().
		datasEd = new ArrayList<RespPortalDynamic.Match>();
		datasIng = new ArrayList<RespPortalDynamic.Match>();
		datas = new ArrayList<RespPortalDynamic.Match>();
		gdatasIng = new ArrayList<RespPortalDynamic.Match>();
		initEvent();
		adapterEd = new MyAdapter(this);
		listEd.setAdapter(adapterEd);

		// Sizes the list after the adapter is attached; setListViewData repeats this each time the
		// rows change.
		ListViewUtil.setListViewHeightBasedOnChildren(listEd, adapterEd);
		// setBanner must run first, because initBannerDatas and updateBannerInfo use the flipper,
		// dot layout and notice views it looks up.
		setBanner();
		initBannerDatas();
		updateBannerInfo(SharedPreferencesUtil.loadString(this,
				"RespBannerTinfo"));

		// The alreadylogin flag is consumed once; clearing clickpeople makes the next successful
		// refresh check the people match quietly instead of waiting for a tap.
		if (SharedPreferencesUtil.loadBoolean(this, "alreadylogin")) {
			SharedPreferencesUtil.saveBoolean(context, "alreadylogin", false);
			clickpeople = false;
		}
	}

	/**
	 * Overridden without calling super, so no instance state is written to the bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// A stored error_2_login flag sends the user to the login screen with an auth error
		// message; both flags are reset first so this happens once per flag.
		Boolean flag = SharedPreferencesUtil.loadBoolean(this,
				"error_2_login");
		if (flag != null && flag) {
			SharedPreferencesUtil.saveBoolean(this, "frompush", false);
			SharedPreferencesUtil.saveBoolean(this, "error_2_login",
					false);
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("errorMsg", getString(R.string.auth_error));
			startActivity(intent);
			// Finishes the parent activity, which this code assumes is present, rather than only
			// this one.
			getParent().finish();
		} else {
			// Shows today's cached rows, then refreshes from the server; runs on every resume, so
			// returning from a match screen reloads the list.
			getDatas();
		}
		// Stores 1 under a per-user friends_from key on every resume.
		SharedPreferencesUtil.saveInt(context, "friends_from_" + uid, 1);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	private double[] dm;

	private void setBanner() {
		// Gesture detector fed by the flipper's touch listener; its listener handles taps and
		// horizontal flings.
		detector = new GestureDetector(this.myOnGestureListener);
		// 动画
		leftInAnimation = AnimationUtils.loadAnimation(this, R.anim.left_in);
		leftOutAnimation = AnimationUtils.loadAnimation(this, R.anim.left_out);
		rightInAnimation = AnimationUtils.loadAnimation(this, R.anim.right_in);
		rightOutAnimation = AnimationUtils
				.loadAnimation(this, R.anim.right_out);

		RelativeLayout flipper = (RelativeLayout) findViewById(R.id.flipper);
		ViewGroup.LayoutParams params = flipper.getLayoutParams();

		dm = SysUtil.getWidthAndHeight(this);
		// Banner height is three eighths of the first value from getWidthAndHeight; for example
		// 1080 gives (1080 * 3) / 8.0 = 405.
		params.height = (int) ((dm[0] * 3) / 8.0);
		flipper.setLayoutParams(params);
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		// Touches go to the detector; because onDown returns true, the detector keeps receiving
		// the rest of the gesture.
		viewFlipper.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}

		});

		dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
		textLayout = (RelativeLayout) findViewById(R.id.textLayout);
		tv_marquee = (TextView) findViewById(R.id.tv_marquee);

	}

	@SuppressLint("NewApi")
	private void initBanner() {
		viewFlipper.removeAllViews();
		viewFlipper.invalidate();
		dotLayout.removeAllViews();
		dotLayout.invalidate();
		View view = LayoutInflater.from(this).inflate(R.layout.banner_item,
				null);
		view.setTag(-1);
		viewFlipper.addView(view);
		textLayout.setVisibility(View.GONE);
	}

	@SuppressLint("NewApi")
	private void updateBanner() {
		if (message != null && message.size() > 0) {
			viewFlipper.removeAllViews();
			dotLayout.removeAllViews();
			new IndexBgAsyncTask(this, viewFlipper, message).execute();
			initPointImg();
		} else {
			Log.e(TAG, "updateBanner方法不应该到这里");
		}
		// Auto-advance is started only for two or more pictures; a single picture stays still.
		if (message != null && message.size() > 1) {
			mt.startThread();
		}
	}

	@SuppressLint("NewApi")
	private void updateBannerInfo(String tinfo) {
		if (SharedPreferencesUtil.loadBoolean(context, uid
				+ MATCH_NOTICE_GONE)) {
			textLayout.setVisibility(View.GONE);
		} else {
			if (tinfo == null || "".equals(tinfo)) {
				textLayout.setVisibility(View.GONE);
			} else {
				textLayout.setVisibility(View.VISIBLE);
				tv_marquee.setText(tinfo);
			}
		}
	}

	/**
	 * With fewer than two pictures no dots are made and mImageViews keeps its previous value,
	 * which the timer Handler guards against when it is null.
	 */
	private void initPointImg() {
		if (message == null || message.size() < 2) {
			return;
		}
		mImageViews = new ImageView[message.size()];
		for (int i = 0; i < message.size(); i++) {
			ImageView image = new ImageView(this);
			image.setImageResource(R.drawable.dot_unselect);
			image.setPadding(4, 4, 4, 4);
			dotLayout.addView(image, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			mImageViews[i] = image;
		}
		// The first dot starts selected, matching the first page the flipper shows.
		mImageViews[0].setImageResource(R.drawable.dot_selected);
	}

	/**
	 * Advances the banner one page per message; the current page's tag gives the picture index,
	 * and a missing view or the placeholder tag -1 leaves it unchanged.
	 */
	Handler h = new Handler() {
		@Override
		public void handleMessage(Message m) {
			int currentTag = -1;
			if (viewFlipper != null && viewFlipper.getCurrentView() != null) {
				currentTag = (Integer) viewFlipper.getCurrentView().getTag();
			} else {
				return;
			}
			if (currentTag != -1) {
				viewFlipper.setInAnimation(leftInAnimation);
				viewFlipper.setOutAnimation(leftOutAnimation);
				viewFlipper.showNext();
				// Moves the selected dot forward, or wraps to dot 0 from the last picture: with
				// three pictures, tag 2 unselects dot 2 and selects dot 0; the length checks keep
				// a smaller dot array from being indexed past its end.
				if (currentTag < message.size() - 1
						&& mImageViews != null
						&& currentTag < mImageViews.length-1) {
					mImageViews[currentTag].setImageResource(R.drawable.dot_unselect);
					mImageViews[currentTag + 1]
							.setImageResource(R.drawable.dot_selected);

				}else if(mImageViews != null && currentTag < mImageViews.length){
					mImageViews[currentTag].setImageResource(R.drawable.dot_unselect);
					mImageViews[0]
						.setImageResource(R.drawable.dot_selected);
				}
				super.handleMessage(m);
			}
		}
	};

	GestureDetector.OnGestureListener myOnGestureListener = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		// A tap opens the current picture's link in WebActivity, titled with the picture's title;
		// the placeholder page or a null or empty link consumes nothing.
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			int CurrentView = -1;
			if (viewFlipper != null && viewFlipper.getCurrentView() != null) {
				CurrentView = (Integer) viewFlipper.getCurrentView().getTag();
			} else {
				return false;
			}
			Log.i(TAG, "onSingleTapUp CurrentView.getTag()=" + CurrentView);
			if (CurrentView == -1) {
				return false;
			}
			if (message.get(CurrentView).getA() == null
					|| "".equals(message.get(CurrentView).getA())) {
				return false;
			}
			Intent it = new Intent(MatchActivity.this, WebActivity.class);
			it.putExtra("title", message.get(CurrentView).getTi());
			it.putExtra("url", message.get(CurrentView).getA());
			it.putExtra("isShare", "unShare");// 禁用分享按钮

			startActivity(it);

			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		// A horizontal drag of more than 120 pixels changes the page: start x 500 and end x 300
		// gives 200, so it goes to the next picture; a right drag goes back. Swipes stop at the
		// first and last picture instead of wrapping.
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			int CurrentView = -1;
			if (viewFlipper != null && viewFlipper.getCurrentView() != null) {
				CurrentView = (Integer) viewFlipper.getCurrentView().getTag();
			} else {
				return false;
			}
			Log.i(TAG, "onFling CurrentView.getTag()=" + CurrentView);
			if (CurrentView == -1) {
				return false;
			}
			if (e1.getX() - e2.getX() > 120) {
				if (CurrentView < message.size() - 1) {
					viewFlipper.setInAnimation(leftInAnimation);
					viewFlipper.setOutAnimation(leftOutAnimation);
					viewFlipper.showNext();
					if (CurrentView < message.size() - 1) {
						mImageViews[CurrentView]
								.setImageResource(R.drawable.dot_unselect);
						mImageViews[CurrentView + 1]
								.setImageResource(R.drawable.dot_selected);
					} else {
						mImageViews[CurrentView]
								.setImageResource(R.drawable.dot_unselect);
						mImageViews[0]
								.setImageResource(R.drawable.dot_selected);
					}
					return true;
				}
			} else if (e1.getX() - e2.getX() < -120) {
				if (CurrentView > 0) {
					viewFlipper.setInAnimation(rightInAnimation);
					viewFlipper.setOutAnimation(rightOutAnimation);
					viewFlipper.showPrevious();
					if (CurrentView > 0) {
						mImageViews[CurrentView]
								.setImageResource(R.drawable.dot_unselect);
						mImageViews[CurrentView - 1]
								.setImageResource(R.drawable.dot_selected);
					} else {
						mImageViews[CurrentView]
								.setImageResource(R.drawable.dot_unselect);
						mImageViews[message.size() - 1]
								.setImageResource(R.drawable.dot_selected);
					}
					return true;
				}
			}
			return false;
		}
	};

	/**
	 * Position 0 is the header, so position - 1 indexes datas; rows whose name is null are
	 * ignored.
	 */
	private void initEvent() {
		listEd.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av, View v, int position,
					long id) {
				if (position > 0) {
					RespPortalDynamic.Match m = datas.get(position - 1);
					if (m.getMname() != null) {
						startCocos2dx(m);
					}
				}
			}
		});
	}

	/** cocos2d-x跳转 */
	protected void startCocos2dx(RespPortalDynamic.Match match) {
		// Chooses the target screen from the entry's type, then status; the else branch at the end
		// covers every type not matched above, including type 6 without a positive cmid and type 3
		// with pos other than 2.
		Intent intent;
		Integer cmid = match.getCmid();
		// A type-6 entry with a positive cmid and a status other than 2 opens sign-up for status 1
		// or the personal page for status 3; any other status does nothing.
		if (match.getType() == 6 && cmid != null
				&& cmid > 0 && match.getStatus() != null
				&& 2 != match.getStatus()) {// 进入冠军赛报名页面
			if (1 == match.getStatus()) {// 尚未报名
				intent = new Intent(MatchActivity.this, SignUpActivity.class);
				intent.putExtra("title", match.getMname());
				intent.putExtra("url", match.getSignurl());
				startActivity(intent);
			} else if (3 == match.getStatus()) {// 已报名
				intent = new Intent(MatchActivity.this,
						ChampionshipMatchPersonActivity.class);
				intent.putExtra("title", match.getMname());
				intent.putExtra("cmid", cmid);
				startActivity(intent);
			}
		} else if (match.getType() == 7) {
			intent = new Intent(MatchActivity.this,
					ChampionshipMatchListActivity.class);
			startActivity(intent);
		} else if (match.getType() == 6 && cmid != null
				&& cmid > 0 && match.getStatus() != null
				&& 2 == match.getStatus()) {// 进入已经开始的冠军赛
			intent = new Intent(MatchActivity.this,
					ChampionshipMatchActivity.class);
			intent.putExtra("uid", uid);
			intent.putExtra("sessionid", sessionid);
			intent.putExtra("title", match.getMname());
			intent.putExtra("cmid", match.getCmid());
			startActivity(intent);
		} else if (match.getType() == 3
				&& match.getPos() == 2) {// 群组
			intent = new Intent(MatchActivity.this, GroupMatchActivity.class);
			intent.putExtra("uid", uid);
			intent.putExtra("sessionid", sessionid);
			// The whole list of ongoing group matches goes along, since those entries are not
			// listed here.
			intent.putExtra("gdatasIng", gdatasIng);
			startActivity(intent);
		} else if (match.getType() == 11) {// 好友PK赛
			intent = new Intent(MatchActivity.this, FriendPkListActivity.class);
			intent.putExtra("url", match.getUrl());
			startActivity(intent);
		} else if (match.getType() == 4) {// PkR赛
			intent = new Intent(MatchActivity.this, RaceRankActivity.class);
			intent.putExtra("racetype", match.getRacetype());
			startActivity(intent);
		} else if (8 == match.getType()) {// 万人赛
			// Type-8 taps act only while clickpeople is true; status 2 or 3 asks the server first
			// through checkPeopleMatch with argument 1, and other statuses do nothing.
			if (clickpeople) {
				if (match.getStatus() == 1)// 进入报名状态
				{
					intent = new Intent(MatchActivity.this,
							PeopleListActivity.class);
					startActivity(intent);
				} else if (match.getStatus() == 4)// 进入下午双人赛状态
				{
					intent = new Intent(MatchActivity.this,
							PeopleFourActivity.class);
					startActivity(intent);
				} else if (match.getStatus() == 2 || match.getStatus() == 3)// 其他状态
				{
					checkPeopleMatch(1);
				}
			}
		} else if (9 == match.getType()) {// 双人瑞士赛
			intent = new Intent(MatchActivity.this, SwissMatchActivity.class);
			intent.putExtra("uid", uid);
			intent.putExtra("sessionid", sessionid);
			intent.putExtra("title", match.getMname());
			intent.putExtra("status", match.getStatus());
			intent.putExtra("cmid", match.getCmid());
			intent.putExtra("nextcmid", match.getNextcmid());
			intent.putExtra("ggurl", match.getGgurl());
			startActivity(intent);
		} else if (10 == match.getType()) {
			// Status 1 only shows the remark text; every other status opens the match screen with
			// its name, description, id and maximum number.
			if (match.getStatus() == 1)
			{
				SysUtil.showMsg(context, match.getRemark());
			} else {
				intent = new Intent(MatchActivity.this,
						RecoverMatchActivity.class);
				intent.putExtra("mname", match.getMname());
				intent.putExtra("des", match.getDes());
				intent.putExtra("txid", match.getTxid());
				intent.putExtra("maxno", match.getMaxno());
				startActivity(intent);
			}
		} else if (12 == match.getType()) {// 线下赛
			if (match.getStatus() == 1)// 进入报名状态
			{
				intent = new Intent(MatchActivity.this,
						OffLineEnterActivity.class);
				intent.putExtra("matchid", match.getMatchid());
				intent.putExtra("title", match.getMname());
				intent.putExtra("url", match.getUrl());
				startActivity(intent);
			} else {
				intent = new Intent(MatchActivity.this,
						OffLineResultFinalActivity.class);
				intent.putExtra("matchid", match.getMatchid());
				intent.putExtra("title", match.getMname());
				startActivity(intent);
			}
		} else if (match.getType() == 13) {// 进入冠军赛报名页面
			// Status 1 opens sign-up; status 2 opens the championship with look set to 1; other
			// statuses do nothing.
			if (1 == match.getStatus()) {// 尚未报名
				intent = new Intent(MatchActivity.this, SignUpActivity.class);
				intent.putExtra("title", match.getMname());
				intent.putExtra("url", match.getSignurl());
				startActivity(intent);
			} else if (2 == match.getStatus()) {
				intent = new Intent(MatchActivity.this,
						ChampionshipMatchActivity.class);
				intent.putExtra("title", match.getMname());
				intent.putExtra("cmid", cmid);
				intent.putExtra("look", 1);
				startActivity(intent);
			}
		} else {
			// The cocos2dcpp native library is loaded before the MyjniHelper calls that start the
			// game.
			System.loadLibrary("cocos2dcpp");
			// A positive type starts a game: type 3 gets a fixed title, type 14 is sent as 51, and
			// a null gmid becomes -1; a type of zero or less starts a friend PK by pkid with mode
			// 4.
			if (match.getType() > 0) {
				String title = match.getType() == 3 ? "群组双人赛"
						: match.getMname();
				int type = match.getType() == 14 ? 51
						: match.getType();
				int jumpgamepk = match.getGmid() == null ? -1 : match.getGmid();
				MyjniHelper.jumpGame(uid, sessionid, title, type, jumpgamepk);
			} else {
				MyjniHelper.jumpGamePk(uid, sessionid, match.getPkid(), "好友PK",
						4);
			}
			// XRBridge is opened after the game parameters are set.
			intent = new Intent(MatchActivity.this, XRBridge.class);
			startActivity(intent);
		}
	}

	/**
	 * Gates type-8 taps; when false, the next people-match check or failed refresh sets it back to
	 * true without showing any message or screen to the user.
	 */
	private boolean clickpeople = true;

	/**
	 * Skipped entirely without a network; otherwise posts the parsed response with what 2 and type
	 * in arg1, or what 1 after any failure, to the checkPeopleMatch Handler.
	 */
	private void checkPeopleMatch(final int type) {
		if (NetUtil.checkNet(MatchActivity.this)) {
			new Thread(new Runnable() {
				public void run() {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("uid", uid);
					params.put("sessionid", sessionid);
					Message msg = checkPeopleMatch.obtainMessage();
					try {
						String json = InterfaceUtil.sendRequest(
								MatchActivity.this, "https://www.match-portal.example/bs/",
								"people/recoverportal", params);
						RespRecoverPortal res = JsonUtil.deserializeObject(
								json, RespRecoverPortal.class, null);
						msg.what = 2;
						msg.arg1 = type;
						msg.obj = res;
					} catch (Exception e) {
						Log.e(TAG, "", e);
						msg.what = 1;
						FaultCollectUtil.regAndSendErrRec(MatchActivity.this, e);
					}
					checkPeopleMatch.sendMessage(msg);
				}
			}).start();
		}
	}

	// Handler
	@SuppressWarnings("deprecation")
	@SuppressLint("HandlerLeak")
	private Handler checkPeopleMatch = new Handler() {
		// Each branch first checks clickpeople: when it was false it is set to true and most
		// result messages are suppressed, so an automatic check stays silent, while a tap-driven
		// check shows them.
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 2:
					RespRecoverPortal resp = (RespRecoverPortal) msg.obj;
					// rcode 9945 shows the server message on a tap-driven check.
					if ("9945".equals(resp.getRcode())) {
						if (!clickpeople) {
							clickpeople = true;
						} else {
							SysUtil.showMsg(context, resp.getMsg());
						}
					} else if ("0000".equals(resp.getRcode())) {
						if (!clickpeople) {
							clickpeople = true;
						}
						if (resp.getMatchid() <= 0 && resp.getApply() != null
								&& resp.getApply().size() > 0) {
							Intent i = new Intent(context,
									PeopleMatchMsgActivity.class);
							i.putExtra("msglist", resp.getApply());
							context.startActivity(i);
						} else {
							if (msg.arg1 == 1)// 进入之前
							{
								MatchUtil.jumpPeopleMatchBefore(context, uid,
										resp.getMatchid());
							}
						}
					} else if ("9929".equals(resp.getRcode())) {
						if (!clickpeople) {
							clickpeople = true;
						} else {
							Intent intent = new Intent(context,
									PeopleListActivity.class);
							startActivity(intent);
						}
					} else {
						if (!clickpeople) {
							clickpeople = true;
						} else {
							SysUtil.showErrorMsg(context);
						}
					}
					break;
				case 1:
					if (!clickpeople) {
						clickpeople = true;
					} else {
						SysUtil.showErrorMsg(context);
					}
					break;
				}
			} catch (Exception e) {
				FaultCollectUtil.regAndSendErrRec(MatchActivity.this, e);
			}

		}
	};

	/**
	 * Banner pictures cached in preferences are shown at once; with none cached a placeholder page
	 * is shown until the server sends pictures.
	 */
	private void initBannerDatas() {
		try {
			@SuppressWarnings("unchecked")
			ArrayList<Pic> pics = (ArrayList<Pic>) SharedPreferencesUtil
					.LoadData(this, "RespBannerPics");
			if (pics != null) {
				message = pics;
				updateBanner();
			} else {
				// 没有本地数据以上次更新时间为0再向服务器取数据
				SharedPreferencesUtil
						.saveInt(context, "RespBannerLasttime", 0);
				initBanner();
			}
		} catch (Exception e) {
			FaultCollectUtil.regAndSendErrRec(this, e);
		}

	}

	private void getDatas() {
		try {
			// The cache key is per user, and the list is shown only if it was saved with today's
			// yyMMdd date string.
			RespPortalDynamic res = (RespPortalDynamic) SharedPreferencesUtil
					.LoadData(this, uid + "RespPortalDynamic");
			if (res != null) {
				if (res.getToday().equals(df.format(new Date()))) {
					datas = (ArrayList<RespPortalDynamic.Match>) res.getData();
					setListViewData();
				}
			}
		} catch (Exception e) {
			FaultCollectUtil.regAndSendErrRec(this, e);
		}
		// Without a network only the cached rows, if any, are shown.
		if (NetUtil.checkNet(this)) {
			@SuppressLint("HandlerLeak")
			Handler handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					// On failure the list is reduced to the label row alone and type-8 taps are
					// enabled again.
					case 1:
						// Duration 0 is the short toast length.
						Toast.makeText(MatchActivity.this, (String) msg.obj, 0)
								.show();
						datas.clear();
						datas.add(new Match(-99));
						clickpeople = true;
						break;
					case 2:
						RespPortalDynamic res = (RespPortalDynamic) msg.obj;
						String rcode = res.getRcode();
						if ("0000".equals(rcode)) {
							finishServer = true;
							// This local datas holds the response's own list and hides the field
							// of the same name; the code below writes the field through
							// MatchActivity.this.datas.
							List<RespPortalDynamic.Match> datas = res.getData();
							List<RespPortalDynamic.Match> dataspk = res.getD();
							List<RespPortalDynamic.Match> dcm = res.getDcm();
							ArrayList<Match> dracelist = res.getDracenew();
							ArrayList<Match> dtmatchlist = res.getDtmatch();
							ArrayList<Match> dtswisslist = res.getDtswiss();
							ArrayList<Match> txlist = res.getTx();
							ArrayList<Match> offlinelist = res.getGoffline();
							ArrayList<Match> dcmlevel = res.getDcmlevel();
							Match sayc = res.getSayc();
							Match dcmnew = res.getDcmnew();
							Match people = res.getPeo();
							ArrayList<Pic> pics = res.getPics();
							datasEd.clear();
							datasIng.clear();
							gdatasIng.clear();
							// The friend id string is rebuilt from this response's PK entries.
							fids = "";
							try {
								// The saved lasttime is sent with the next request.
								if (res != null && res.getLasttime() != null) {
									SharedPreferencesUtil.saveInt(
											MatchActivity.this,
											"RespBannerLasttime",
											res.getLasttime());
								}
								// New pictures replace both the cache and the shown banner; a null
								// list keeps the current banner.
								if (pics != null) {
									SharedPreferencesUtil.SaveData(
											MatchActivity.this,
											"RespBannerPics", pics);
									message = pics;
									updateBanner();
								}
								// A null notice is saved and hides the notice; an empty one
								// changes nothing; a non-empty one is saved and clears this user's
								// dismissed flag so the new notice is shown.
								if (res.getTinfo() == null) {
									SharedPreferencesUtil.saveString(
											MatchActivity.this,
											"RespBannerTinfo", res.getTinfo());
									updateBannerInfo(res.getTinfo());
								} else if (!"".equals(res.getTinfo())) {// 当公告有变更的时候
									SharedPreferencesUtil.saveString(
											MatchActivity.this,
											"RespBannerTinfo", res.getTinfo());
									SharedPreferencesUtil.saveBoolean(context,
											uid + MATCH_NOTICE_GONE, false);
									updateBannerInfo(res.getTinfo());
								}
								if (res.getVipurl() != null
										&& res.getVipurl().length() > 0) {
									SharedPreferencesUtil.saveString(
											MatchActivity.this, "VipUrl",
											res.getVipurl());
								}
							} catch (Exception e) {
								FaultCollectUtil.regAndSendErrRec(
										MatchActivity.this, e);
							}

							// Each group below gets a fixed type code that startCocos2dx and
							// getView switch on, copies its remark into the row text, and is
							// placed by pos: 1 in the ended list, 2 in the ongoing list, other
							// values dropped. The order of these blocks is the display order.
							if (dcmlevel != null) {
								for (RespPortalDynamic.Match m : dcmlevel) {
									m.setRmark(m.getRemark());
									m.setType(13);
									if (m.getPos() == 1) {
										datasEd.add(m);
									} else if (m.getPos() == 2) {
										datasIng.add(m);
									}
								}
							}
							if (dtmatchlist != null) {
								for (RespPortalDynamic.Match m : dtmatchlist) {
									// These entries keep their own type but get gmid 0.
									m.setGmid(0);
									m.setRmark(m.getRemark());
									if (m.getPos() == 1) {
										datasEd.add(m);
									} else if (m.getPos() == 2) {
										datasIng.add(m);
									}
								}
							}
							if (sayc != null) {
								sayc.setRmark(sayc.getRemark());
								sayc.setType(14);
								if (sayc.getPos() == 1) {
									datasEd.add(sayc);
								} else if (sayc.getPos() == 2) {
									datasIng.add(sayc);
								}
							}
							if (dtswisslist != null) {
								for (RespPortalDynamic.Match m : dtswisslist) {
									m.setType(9);
									m.setRmark(m.getRemark());
									if (m.getPos() == 1) {
										datasEd.add(m);
									} else if (m.getPos() == 2) {
										datasIng.add(m);
									}
								}
							}
							if (dracelist != null) {
								for (RespPortalDynamic.Match m : dracelist) {
									m.setType(4);
									m.setGmid(0);
									m.setRmark(m.getRemark());
									if (m.getPos() == 1) {
										datasEd.add(m);
									} else if (m.getPos() == 2) {
										datasIng.add(m);
									}
								}
							}
							// The people match is listed only when it has a status; if clickpeople
							// was cleared, status 1 re-enables taps and any other status runs a
							// silent server check.
							if (people != null && people.getStatus() != null) {
								people.setType(8);
								people.setRmark(people.getRemark());
								if (people.getPos() == 1) {
									datasEd.add(people);
								} else if (people.getPos() == 2) {
									datasIng.add(people);
								}
								if (!clickpeople) {
									if (people.getStatus() == 1) {
										clickpeople = true;
									} else {
										checkPeopleMatch(0);
									}
								}
							}
							if (dcm != null) {
								// Unlike the other groups, these entries keep their remark
								// unchanged.
								for (RespPortalDynamic.Match m : dcm) {
									m.setType(6);
									if (m.getPos() == 1) {
										datasEd.add(m);
									} else if (m.getPos() == 2) {
										datasIng.add(m);
									}
								}
							}
							if (txlist != null) {
								for (RespPortalDynamic.Match m : txlist) {
									m.setType(10);
									m.setGmid(0);
									m.setRmark(m.getRemark());
									if (m.getPos() == 1) {
										datasEd.add(m);
									} else if (m.getPos() == 2) {
										datasIng.add(m);
									}
								}
							}

							if (dcmnew != null) {
								dcmnew.setType(7);
								dcmnew.setRmark(dcmnew.getRemark());
								if (dcmnew.getPos() == 1) {
									datasEd.add(dcmnew);
								} else if (dcmnew.getPos() == 2) {
									datasIng.add(dcmnew);
								}
							}
							if (offlinelist != null && offlinelist.size() > 0) {
								for (RespPortalDynamic.Match m : offlinelist) {
									m.setType(12);
									m.setRmark(m.getRemark());
									if (m.getPos() == 1) {
										datasEd.add(m);
									} else if (m.getPos() == 2) {
										datasIng.add(m);
									}
								}
							}
							// Only type-3 entries are taken from the main data list: ended ones
							// are listed, ongoing ones are held in gdatasIng for the group screen.
							for (RespPortalDynamic.Match m : datas) {
								if (m.getType() == 3) {// 群组
									if (m.getPos() == 1) {
										datasEd.add(m);
									} else if (m.getPos() == 2) {
										gdatasIng.add(m);
									}
								}
							}
							// A synthetic ongoing group row with type 3, pos 2 and gmid 0 makes a
							// tap open GroupMatchActivity with gdatasIng.
							if (res.getDgroupremark() != null) {
								Match gm = new Match();
								gm.setType(3);
								gm.setGmid(0);
								gm.setPos(2);
								gm.setMname("群组双人赛");
								gm.setRmark(res.getDgroupremark());
								datasIng.add(gm);
							}
							if (dataspk != null) {
								for (RespPortalDynamic.Match m : dataspk) {
									// Each PK entry's url is the shared furl with the literal
									// "uid=%d&lut=%d" replaced, so fid 12 and lut 3 give
									// "uid=12&lut=3"; every entry adds its fid, but only pos 1
									// entries are listed.
									m.setUrl(res
											.getFurl()
											.replace(
													"uid=%d&lut=%d",
													"uid=" + m.getFid()
															+ "&lut="
															+ m.getLut()));
									fids = fids + m.getFid() + ",";
									if (m.getPos() == 1) {
										datasEd.add(m);
									}
								}
							}
							// A synthetic ongoing PK row of type 11 carries the unmodified furl to
							// FriendPkListActivity.
							if (res.getDpkremark() != null) {
								Match pk = new Match();
								pk.setType(11);
								pk.setGmid(0);
								pk.setPos(2);
								pk.setMname("好友PK");
								pk.setRmark(res.getDpkremark());
								pk.setUrl(res.getFurl());
								datasIng.add(pk);
							}
							// Final row order: ended entries, the label row built with -99, then
							// ongoing entries.
							MatchActivity.this.datas.clear();
							for (RespPortalDynamic.Match m : datasEd) {
								MatchActivity.this.datas.add(m);
							}
							MatchActivity.this.datas.add(new Match(-99));
							for (RespPortalDynamic.Match m : datasIng) {
								MatchActivity.this.datas.add(m);
							}
							idstr = res.getHavematchgids();
							creategoffline = res.getCreategoffline();
							try {
								// Caches the built rows with the response's date, so getDatas can
								// show them on a later resume that day.
								SharedPreferencesUtil.SaveData(
										MatchActivity.this, uid
												+ "RespPortalDynamic",
										new RespPortalDynamic(res.getToday(),
												MatchActivity.this.datas,
												res.getDgroupremark()));
							} catch (Exception e) {
								FaultCollectUtil.regAndSendErrRec(
										MatchActivity.this, e);
							}
						} else {
							// A non-success rcode re-enables type-8 taps and hands the code to the
							// shared result handling.
							clickpeople = true;
							InterfaceUtil.defaultResultCode(MatchActivity.this,
									res.getRcode());
						}
						break;
					}
					// Runs after every message, including failures, so the list and its height
					// follow datas.
					setListViewData();
				}
			};
			new Thread(new Runnable() {
				public void run() {
					Map<String, Object> params = new HashMap<String, Object>();
					// Credentials and lasttime are read from preferences on the worker thread
					// instead of the fields.
					params.put("uid",
							SharedPreferencesUtil.loadInt(
									MatchActivity.this, "uid"));
					params.put("sessionid", SharedPreferencesUtil.loadString(
							MatchActivity.this, "sessionid"));
					params.put("lasttime", SharedPreferencesUtil.loadInt(
							MatchActivity.this, "RespBannerLasttime"));
					Message msg = handler.obtainMessage();
					try {
						String json = InterfaceUtil.sendRequest(
								MatchActivity.this, "https://www.match-portal.example/bs/",
								"ucenter/portal_dynamic", params);
						RespPortalDynamic res = JsonUtil.deserializeObject(
								json, RespPortalDynamic.class, null);
						msg.what = 2;
						msg.obj = res;
					} catch (Exception e) {
						Log.e(TAG, "", e);
						msg.what = 1;
						msg.obj = "您的网络已断开！";
						FaultCollectUtil.regAndSendErrRec(MatchActivity.this, e);
					}
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	/**
	 * Tells the adapter the rows changed, recomputes the list height and moves focus back to the
	 * notice text.
	 */
	private void setListViewData() {
		adapterEd.notifyDataSetChanged();
		ListViewUtil.setListViewHeightBasedOnChildren(listEd, adapterEd);
		tv_marquee.setFocusable(true);
		tv_marquee.setFocusableInTouchMode(true);
		tv_marquee.requestFocus();
	}

	/**
	 * Does nothing until a portal response succeeded, since fids, idstr and creategoffline come
	 * from that response.
	 */
	public void joinMatch(View v) {
		if (finishServer) {
			// 打开窗口
			Intent intent = new Intent(this, StartMatchDialog.class);
			intent.putExtra("uid", uid);
			intent.putExtra("sessionid", sessionid);
			intent.putExtra("fids", fids);
			intent.putExtra("idstr", idstr);
			intent.putExtra("creategoffline", creategoffline);
			startActivity(intent);
		}
	}

	/**
	 * The dismissal is stored per user; a later non-empty notice from the server clears it.
	 */
	public void delNotice(View v) {
		SharedPreferencesUtil.saveBoolean(context, uid + MATCH_NOTICE_GONE,
				true);
		textLayout.setVisibility(View.GONE);
	}

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		/**
		 * The click listener reads datas itself, so getItem and getItemId return fixed values.
		 */
		public int getCount() {
			return datas.size();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Label rows use the label layout and match rows the item layout; a recycled label view
		 * lacks the name view, so it is replaced before match text is set.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			RespPortalDynamic.Match m = datas.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				if (m.getPos() == -99) {
					convertView = mInflater.inflate(R.layout.game_label_item,
							null);
				} else {
					convertView = mInflater.inflate(R.layout.game_item, null);
				}
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.exp = (TextView) convertView.findViewById(R.id.exp);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (m.getPos() != -99) {
				// 复用的是标签行时重新创建比赛行
				if (holder == null || holder.name == null) {
					holder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.game_item, null);
					holder.img = (ImageView) convertView.findViewById(R.id.img);
					holder.name = (TextView) convertView.findViewById(R.id.name);
					holder.exp = (TextView) convertView.findViewById(R.id.exp);
				}
				holder.name.setText(m.getMname());
				holder.exp.setText(m.getRmark());
				holder.img.setTag(m.getMname());
				// Remote images are used for PK entries, ended group entries with a gmid, and
				// types 12 and 10; types 6 and 13 load their logo with the champion drawable as
				// fallback.
				if (m.getPkid() != null) {
					ImageCacheMgr.getInstance().loadImage(m.getUrl(),
							holder.img, 6);
				} else if (m.getType() == 3
						&& m.getPos() == 1 && m.getGmid() != null) {
					ImageCacheMgr.getInstance().loadImage(m.getUrl(),
							holder.img, 6);
				} else if (m.getType() == 12) {
					ImageCacheMgr.getInstance().loadImage(m.getUrl(),
							holder.img, 6);
				} else if (m.getType() == 6
						|| m.getType() == 13) {
					ImageCacheMgr.getInstance().loadImage(m.getLogo(),
							holder.img, 6, R.drawable.champion_match);
				} else if (m.getType() == 10) {
					ImageCacheMgr.getInstance().loadImage(m.getUrl(),
							holder.img, 6, R.drawable.comm_match);
				} else {
					// Other types use a built-in drawable chosen by type; a type not listed keeps
					// resId 0 and an empty name.
					int resId = 0;
					String resname = "";

					if (m.getType() == 7) {
						resId = R.drawable.champion_match;
						resname = "champion_match";
					} else if (m.getType() == 3) {
						if (m.getPos() == 2 && m.getGmid() != null) {
							resId = R.drawable.group_match;
							resname = "group_match";
						}
					} else if (m.getType() == 11
							&& m.getPos() == 2) {
						resId = R.drawable.fpk_match;
						resname = "fpk_match";
					} else if (m.getType() == 5) {
						resId = R.drawable.quick_match;
						resname = "quick_match";
					} else if (m.getType() == 2) {
						resId = R.drawable.daily_match;
						resname = "daily_match";
					} else if (m.getType() == 1) {
						resId = R.drawable.daily_match;
						resname = "daily_match";
					} else if (m.getType() == 4) {
						resId = R.drawable.pkr_match;
						resname = "pkr_match";
					} else if (m.getType() == 8) {
						resId = R.drawable.icon_people;
						resname = "people_match";
					} else if (m.getType() == 9) {
						resId = R.drawable.swiss_match;
						resname = "swiss_match";
					} else if (m.getType() == 14) {
						resId = R.drawable.sayc_match;
						resname = "sayc_match2";
					}
					ImageCacheMgr.getInstance().loadImage(MatchActivity.this,
							resId, holder.img, resname);
				}
			} else {
				// Label rows are inflated fresh every time rather than reusing convertView.
				convertView = mInflater.inflate(R.layout.game_label_item, null);
			}
			return convertView;
		}
	}

	/**
	 * Holds a match row's image, name and remark views, stored as the row view's tag.
	 */
	class ViewHolder {
		public ImageView img;
		public TextView name;
		public TextView exp;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled by BackUtil and consumed, so the default finish does not run.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			BackUtil.back(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Loading dialog shown by refreshActivity and dismissed by both result Handlers.
	 */
	private Dialog waitDialog;

	private int fid;
	private String fname;

	private int pkid;
	private int msgid;

	@SuppressLint("HandlerLeak")
	@Override
	public void refreshActivity(String text) {
		try {
			waitDialog = DialogUtil.createLoadingDialog(context);
			waitDialog.setCancelable(false);
			waitDialog.show();
			if ("accept".equals(text)) {
				MatchUtil.accept(context, uid, sessionid, fid, fname,
						acceptHandler);
			} else {
				MatchUtil.refuse(context, uid, sessionid, fid, fname,
						refuseHandler);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the refuse result: -3 shows the network error, 0 shows the server text, 1 records
	 * state 2 with RongUtil and reloads the list.
	 */
	private Handler refuseHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DialogUtil.dismissDialog(waitDialog);
			switch (msg.what) {
			case -3: // 网络错误
				SysUtil.showMsg(context,
						context.getResources().getString(R.string.net_error));
				break;
			case 0:
				SysUtil.showMsg(context, (String) msg.obj);
				break;
			case 1:
				RongUtil.setExtra(fid, 2, pkid);
				getDatas();
				break;
			}
		}
	};

	/**
	 * Handles the accept result: 1 records state 1, loads the native library and starts the PK
	 * game in XRBridge; 2 shows the server text and records state 3.
	 */
	private Handler acceptHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DialogUtil.dismissDialog(waitDialog);
			switch (msg.what) {
			case -3: // 网络错误
				SysUtil.showMsg(context,
						context.getResources().getString(R.string.net_error));
				break;
			case 0:
				SysUtil.showMsg(context, (String) msg.obj);
				break;
			case 1:
				RongUtil.setExtra(fid, 1, pkid);
				System.loadLibrary("cocos2dcpp");
				try {
					MyjniHelper.jumpGamePk(uid, sessionid, pkid, "好友PK", 4);
					startActivity(new Intent(context, XRBridge.class));
				} catch (Exception e) {
					FaultCollectUtil.regAndSendErrRec(context, e);
				}
				break;
			case 2:
				SysUtil.showMsg(context, (String) msg.obj);
				RongUtil.setExtra(fid, 3, pkid);
				break;
			}
		}
	};

}
