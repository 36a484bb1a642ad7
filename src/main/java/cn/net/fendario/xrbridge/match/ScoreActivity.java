/*
 * Shows a match's standings as a list with three tabs: ranking (label 0), out (label 1, request
 * dtype 2) and friends (label 2, filled from the dtype 1 response). Every tab uses the same
 * "cpmatch/result" request, told apart by dtype. getData fetches page 0 on a worker thread and
 * hands the result to handler, which replaces the tab's list and records page size, round count
 * and avatar URL base. getPageData appends later pages when the user drags past the last row.
 * Horizontal flings step vpPage through round scores three at a time, and MyAdapter draws rows
 * from currentLabel, vpPage and the tab's list. The selected tab is saved per uid before the
 * native record screen opens, read back in onCreate and deleted in onDestroy.
 */
package cn.net.fendario.xrbridge.match;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.MyjniHelper;
import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.XRBridge;
import cn.net.fendario.xrbridge.entity.RespScore;
import cn.net.fendario.xrbridge.entity.Score;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.friend.FriendsInfoActivity;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.ImageCacheMgr;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;

import com.baidu.mobstat.StatService;
import com.caltario.file.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ScoreActivity extends Activity {

	/**
	 * Round count from the dtype 1 response; the ranking and friends tabs derive maxPage from it.
	 */
	private int turn;
	/**
	 * Round count from the dtype 2 response, used for maxPage on the out tab.
	 */
	private int turnOut;
	/**
	 * Pages already loaded per tab; the first load fetches page 0 and raises this to 1, so the
	 * next getPageData asks for page 1.
	 */
	private int page = 0;
	private int outPage = 0;
	/**
	 * 1-based group of three round columns: group n shows VP(3n-2) to VP(3n). Every tab click
	 * resets it to 1.
	 */
	private int vpPage = 1;
	private ListView listView;
	private MyAdapter adapter;
	private Context context;
	private ArrayList<Score> list;
	/**
	 * Number of VP column groups for the visible tab; onFling never moves vpPage past it.
	 */
	private int maxPage;
	/**
	 * Load-more gates for the ranking and out tabs. Each is cleared before a page request so
	 * repeated drags start no second request, and set again on failure or after a full page.
	 */
	private boolean scroll = true;
	private boolean outscroll = true;
	/**
	 * Becomes true after the first dtype 2 response, so the out tab fetches its first page only
	 * once.
	 */
	private boolean outLoad;
	private ArrayList<Score> outScorelist;
	private ArrayList<Score> friendScorelist;
	private TextView tv_vp1;
	private TextView tv_vp2;
	private TextView tv_vp3;
	private GestureDetector detector;
	private Dialog waitdialog = null;
	private static final String TAG = "ScoreActivity";
	private TextView arrangeLabel;
	private TextView outLabel;
	private TextView friendLabel;
	/**
	 * 0 ranking, 1 out, 2 friends; it selects the adapter's list and the load-more flag that
	 * applies.
	 */
	private int currentLabel = 0;
	private String sessionid;
	private int uid;
	private String urlmod;
	/**
	 * Page size reported by the server; a page with fewer rows than this ends loading for that
	 * tab.
	 */
	private int size;
	private String title;
	/**
	 * Taken from the latest response and passed to the native record call.
	 */
	private int cmid;
	private int cmtid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must run before setContentView for the title bar to be removed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_score);
		StatService.setSessionTimeOut(600);
		context = this;
		TextView txtTitle = (TextView) findViewById(R.id.tv_headTitle);
		title = getIntent().getStringExtra("title");
		txtTitle.setText(title);
		// uid and sessionid from preferences go into every request body.
		uid = SharedPreferencesUtil.loadInt(context, "uid");
		sessionid = SharedPreferencesUtil.loadString(context, "sessionid");
		cmid = getIntent().getIntExtra("cmid", 0);
		tv_vp1 = (TextView) findViewById(R.id.tv_vp1);
		tv_vp2 = (TextView) findViewById(R.id.tv_vp2);
		tv_vp3 = (TextView) findViewById(R.id.tv_vp3);
		initTabLable();
		detector = new GestureDetector(myOnGestureListener);
		adapter = new MyAdapter(this);
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		// lastItem equal to the row count means the last row is on screen; a new touch drag from
		// there requests the next page of the visible tab.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastItem;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
						&& lastItem == adapter.getCount()) {
					// The friends tab has no load-more branch because its rows only come from the
					// first ranking response.
					if (currentLabel == 0 && scroll) {
						scroll = false;
						getPageData(1);
					} else if (currentLabel == 1 && outscroll) {
						outscroll = false;
						getPageData(2);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount;
			}
		});
		// Every touch on the list is also passed to the gesture detector, so horizontal flings can
		// change the VP column group.
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});
		// Restores the tab saved by ScoreClickListener. Tab 1 loads through outLable, and tab 2
		// loads ranking data because the friend list comes from that response.
		int currentLabel = SharedPreferencesUtil.loadInt(this, uid
				+ ",currentLabel");
		if (currentLabel == 1) {
			outLable();
		} else if (currentLabel == 2) {
			getData(1);
			friendLable();
		} else {
			getData(1);
		}
	}

	private void initTabLable() {
		arrangeLabel = (TextView) findViewById(R.id.arrange_label);
		outLabel = (TextView) findViewById(R.id.out_label);
		friendLabel = (TextView) findViewById(R.id.friend_label);
		arrangeLabel.setOnClickListener(labelClickListener);
		outLabel.setOnClickListener(labelClickListener);
		friendLabel.setOnClickListener(labelClickListener);
	}

	private android.view.View.OnClickListener labelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Column paging restarts at VP1 whenever a tab is chosen.
			vpPage = 1;
			switch (v.getId()) {
			case R.id.arrange_label:
				setVPView(vpPage);
				// Before any data arrives turn is 0, and getMaxPage returns 1.
				maxPage = getMaxPage(turn, 3);
				currentLabel = 0;
				// The ranking list is fetched only if no response has filled it yet.
				if (list == null) {
					getData(1);
				}
				arrangeLabel.setBackgroundResource(R.drawable.tab);
				arrangeLabel.setTextColor(Color.WHITE);
				outLabel.setBackgroundColor(0);
				outLabel.setTextColor(Color.parseColor("#6cb515"));
				friendLabel.setBackgroundColor(0);
				friendLabel.setTextColor(Color.parseColor("#6cb515"));
				break;
			case R.id.out_label:
				outLable();
				break;
			case R.id.friend_label:
				friendLable();
				if (list == null) {
					getData(1);
				}
				break;
			default:
				break;
			}
			// The adapter now reads a different list, so it is refreshed and scrolled back to the
			// top.
			adapter.notifyDataSetChanged();
			listView.setSelection(0);
		}
	};

	private void outLable() {
		setVPView(vpPage);
		currentLabel = 1;
		// On the first visit the handler sets maxPage when the reply arrives, since currentLabel
		// is already 1 by then.
		if (!outLoad) {
			getData(2);
		} else {
			maxPage = getMaxPage(turnOut, 3);
		}
		outLabel.setBackgroundResource(R.drawable.tab);
		outLabel.setTextColor(Color.WHITE);
		arrangeLabel.setBackgroundColor(0);
		arrangeLabel.setTextColor(Color.parseColor("#6cb515"));
		friendLabel.setBackgroundColor(0);
		friendLabel.setTextColor(Color.parseColor("#6cb515"));
	}

	private void friendLable() {
		setVPView(vpPage);
		maxPage = getMaxPage(turn, 3);
		currentLabel = 2;
		friendLabel.setBackgroundResource(R.drawable.tab);
		friendLabel.setTextColor(Color.WHITE);
		arrangeLabel.setBackgroundColor(0);
		arrangeLabel.setTextColor(Color.parseColor("#6cb515"));
		outLabel.setBackgroundColor(0);
		outLabel.setTextColor(Color.parseColor("#6cb515"));
	}

	private void setVPView(int vpPage) {
		// Example: vpPage 2 labels the headers VP4, VP5 and VP6.
		tv_vp1.setText("VP" + (vpPage * 3 - 2));
		tv_vp2.setText("VP" + (vpPage * 3 - 1));
		tv_vp3.setText("VP" + (vpPage * 3));
	}

	GestureDetector.OnGestureListener myOnGestureListener = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {
				// A leftward fling of more than 120 pixels shows the next group, but only while
				// vpPage is below maxPage.
				if ((e1.getX() - e2.getX()) > 120) {
					if (vpPage < maxPage) {
						vpPage += 1;
					} else {
						return false;
					}
					setVPView(vpPage);
					adapter.notifyDataSetChanged();
					return true;
				} else if ((e1.getX() - e2.getX()) < -120) {
					if (vpPage <= 1) {
						return false;
					} else if (vpPage <= maxPage) {
						vpPage -= 1;
					} else {
						return false;
					}
					setVPView(vpPage);
					adapter.notifyDataSetChanged();
					return true;
				}
			} catch (Exception e) {
				// Any exception is logged and the fling is reported as not handled.
				Log.e(TAG, "onFling", e);
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}
	};

	/**
	 * Ceiling division with a floor of 1. For turns 7 and perPage 3, 7/3.0 = 2.33 is greater than
	 * 2, giving 3; turns 6 gives exactly 2; zero or negative turns give 1.
	 */
	public static int getMaxPage(int turns, int perPage) {
		if (turns > 0) {
			if ((double) turns / perPage > turns / perPage) {
				return turns / perPage + 1;
			}
			return turns / perPage;
		}
		return 1;
	}

	private void getData(final int dtype) {
		try {
			if (!NetUtil.checkNetAvailable(this)) {
				Toast.makeText(this, getString(R.string.net_error),
						Toast.LENGTH_LONG).show();
			} else {
				// The dialog can be cancelled, and the handler dismisses it on both success and
				// failure.
				waitdialog = ProgressDialog.show(this, "", "请稍候，正在读取数据...",
						true);
				waitdialog.setCancelable(true);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Map<String, Object> bodyMap = new HashMap<String, Object>();
							bodyMap.put("uid", uid);
							bodyMap.put("sessionid", sessionid);
							bodyMap.put("cmid", cmid);
							bodyMap.put("dtype", dtype);
							// Always the first page; later pages come from getPageData.
							bodyMap.put("page", 0);
							String json = InterfaceUtil.sendRequest(
									ScoreActivity.this, "http://www.scoreserver.example/bs/",
									"cpmatch/result", bodyMap);
							RespScore res = (RespScore) JsonUtil
									.deserializeObject(json, RespScore.class,
											null);
							// arg1 carries dtype so the handler knows which tab's list to replace.
							handler.sendMessage(handler.obtainMessage(0, dtype, 0, res));
						} catch (Exception e) {
							Log.e(ChampionshipMatchActivity.class
									.getSimpleName(), "连接失败，请稍后重试", e);
							// What -1 tells the handler to do: dismiss the dialog and show a
							// connection-failure toast.
							handler.sendEmptyMessage(-1);
							FaultCollectUtil.regAndSendErrRec(
									ScoreActivity.this, e);
						}
					}
				}).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getPageData(final int dtype) {
		// With no network both load-more flags are set again so a later drag can retry.
		if (!NetUtil.checkNetAvailable(ScoreActivity.this)) {
			Toast.makeText(ScoreActivity.this, getString(R.string.net_error),
					Toast.LENGTH_LONG).show();
			scroll = true;
			outscroll = true;
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Map<String, Object> bodyMap = new HashMap<String, Object>();
						bodyMap.put("uid", uid);
						bodyMap.put("sessionid", sessionid);
						bodyMap.put("cmid", cmid);
						bodyMap.put("dtype", dtype);
						// Each tab sends its own page counter.
						if (dtype == 1) {
							bodyMap.put("page", page);
						} else {
							bodyMap.put("page", outPage);
						}
						String json = InterfaceUtil.sendRequest(
								ScoreActivity.this, "http://www.scoreserver.example/bs/",
								"cpmatch/result", bodyMap);
						final RespScore res = (RespScore) JsonUtil
								.deserializeObject(json, RespScore.class, null);
						// Only an rcode of "0000" is applied. The list changes are posted to the
						// handler's thread because the adapter reads these lists there.
						if ("0000".equals(res.getRcode())) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (res.getD() != null
											&& res.getD().size() > 0) {
										if (dtype == 1) {
											if (list == null) {
												list = new ArrayList<Score>();
											}
											// Compared with size from the previous response,
											// before size is updated below. Example: size 20 and a
											// page of 12 rows stops further loading.
											if (res.getD().size() < size) {
												scroll = false;
											} else {
												scroll = true;
											}
											list.addAll(res.getD());
											page++;
										} else if (dtype == 2) {
											if (outScorelist == null) {
												outScorelist = new ArrayList<Score>();
											}
											if (res.getD().size() < size) {
												outscroll = false;
											} else {
												outscroll = true;
											}
											outScorelist.addAll(res.getD());
											outPage++;
										}
										size = res.getSize();
										adapter.notifyDataSetChanged();
									} else {
										// An empty page stops further loading for that tab.
										if (dtype == 1) {
											scroll = false;
										} else {
											outscroll = false;
										}
									}
								}
							});

						} else {
							// Any other rcode sets both flags again and passes the code to
							// InterfaceUtil.defaultResultCode.
							scroll = true;
							outscroll = true;
							InterfaceUtil.defaultResultCode(ScoreActivity.this,
									res.getRcode());
						}
					} catch (Exception e) {
						/* 断网情况下，重新打开可滑动 */
						scroll = true;
						outscroll = true;
						FaultCollectUtil.regAndSendErrRec(ScoreActivity.this,
								e);
					}
				}
			}).start();
		}
	}

	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The wait dialog is dismissed first, whatever the result.
			DialogUtil.dismissDialog(waitdialog);
			if (msg.what == -1) {
				Toast.makeText(ScoreActivity.this, "连接失败，请稍后重试！", Toast.LENGTH_SHORT)
						.show();
			} else {
				RespScore res = (RespScore) msg.obj;
				if ("0000".equals(res.getRcode())) {
					if (msg.arg1 == 1) {// 排名界面
						// A dtype 1 response replaces the ranking list rather than appending to
						// it.
						list = res.getD();
						cmtid = res.getCmtid();
						ArrayList<Score> fs = res.getFriend();
						// A null or empty friend list leaves the earlier friend rows in place.
						if (fs != null && !fs.isEmpty()) {
							friendScorelist = fs;
						}
						urlmod = res.getUrl();
						page++;
						size = res.getSize();
						// A missing or short first page turns off load-more for ranking at once.
						if (res.getD() == null || res.getD().size() < size) {
							scroll = false;
						}
						turn = res.getTurns();
						// turn feeds maxPage only when the ranking or friends tab is showing; the
						// out tab uses turnOut.
						if (currentLabel != 1) {
							maxPage = getMaxPage(turn, 3);
						}
					} else if (msg.arg1 == 2) {
						outLoad = true;
						outScorelist = res.getD();
						cmtid = res.getCmtid();
						outPage++;
						// Compares against size from the last ranking response, if one has
						// arrived.
						if (outScorelist == null || outScorelist.size() < size) {
							outscroll = false;
						}
						turnOut = res.getTurns();
						if (currentLabel == 1) {
							maxPage = getMaxPage(turnOut, 3);
						}
					}
					adapter.notifyDataSetChanged();
				} else {
					InterfaceUtil.defaultResultCode(ScoreActivity.this,
							res.getRcode());
				}
			}
		}
	};

	public void OnRight(View v) {
		// Opens the search screen for the same match, with the same title.
		Intent intent = new Intent(this, ScoreSearchActivity.class);
		intent.putExtra("cmid", cmid);
		intent.putExtra("title", title);
		startActivity(intent);
	}

	public void toBack(View v) {
		finish();
	}

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public int getCount() {
			// A tab whose list has not loaded yet shows zero rows.
			int num = 0;
			if (currentLabel == 0) {
				if (list != null)
					num = list.size();
			}
			if (currentLabel == 1) {
				if (outScorelist != null)
					num = outScorelist.size();
			}
			if (currentLabel == 2) {
				if (friendScorelist != null)
					num = friendScorelist.size();
			}
			return num;
		}

		@Override
		public Object getItem(int position) {
			// Rows expose no item objects or IDs; getView reads the tab's list directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Picks from the same list getCount measured, so position stays in range.
			Score s = null;
			if (currentLabel == 0)
				s = list.get(position);
			else if (currentLabel == 1)
				s = outScorelist.get(position);
			else if (currentLabel == 2) {
				s = friendScorelist.get(position);
			}
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.score_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				// The placeholder avatar is set only when a row view is first inflated.
				holder.img.setImageResource(R.drawable.noavatar_big);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.tv_score = (TextView) convertView
						.findViewById(R.id.tv_score);
				holder.tv_score_line = (TextView) convertView
						.findViewById(R.id.tv_score_line);
				holder.rank = (TextView) convertView.findViewById(R.id.tv_rank);
				holder.vp1 = (TextView) convertView.findViewById(R.id.tv_vp1);
				holder.vp2 = (TextView) convertView.findViewById(R.id.tv_vp2);
				holder.vp3 = (TextView) convertView.findViewById(R.id.tv_vp3);
				holder.lay_left = (LinearLayout) convertView
						.findViewById(R.id.lay_left);
				holder.lay_right = (RelativeLayout) convertView
						.findViewById(R.id.lay_right);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.rank.setText("" + s.getRank());
			// The avatar URL is urlmod from the ranking response plus the row's uid and lut as
			// query parameters.
			String url1 = urlmod + "?uid=" + s.getUid() + "&lut=" + s.getLut();
			ImageCacheMgr.getInstance().loadImage(url1, holder.img, 6);
			holder.name.setText(s.getName());
			holder.tv_score.setText(s.getTvp() + "");
			// vp holds comma-separated round scores, and vpPage picks three of them. Example:
			// vpPage 2 reads indexes 3, 4 and 5; with four values only VP4 is filled and the other
			// two are blank.
			String[] vps = null;
			if (s.getVp() != null)
				vps = s.getVp().split(",");
			if (vps == null)
				vps = new String[] { "", "", "" };
			if (vps.length >= vpPage * 3 - 2) {
				holder.vp1.setText(vps[vpPage * 3 - 3]);
			} else {
				holder.vp1.setText("");
			}
			if (vps.length >= vpPage * 3 - 1) {
				holder.vp2.setText(vps[vpPage * 3 - 2]);
			} else {
				holder.vp2.setText("");
			}
			if (vps.length >= vpPage * 3) {
				holder.vp3.setText(vps[vpPage * 3 - 1]);
			} else {
				holder.vp3.setText("");
			}
			/* 当前用户的排名 */
			if (position == 0 && s.getUid() == uid) {
				// The highlight applies only when the first row is the current user. The else
				// branch resets the colours because row views are reused.
				holder.rank.setTextColor(Color.parseColor("#ed6f1b"));
				holder.name.setTextColor(Color.parseColor("#ed6f1b"));
				holder.vp1.setTextColor(Color.parseColor("#ed6f1b"));
				holder.vp2.setTextColor(Color.parseColor("#ed6f1b"));
				holder.vp3.setTextColor(Color.parseColor("#ed6f1b"));
				holder.tv_score.setTextColor(Color.parseColor("#ed6f1b"));
				holder.tv_score_line
						.setBackgroundColor(Color.parseColor("#ed6f1b"));
			} else {
				holder.rank.setTextColor(Color.parseColor("#555555"));
				holder.name.setTextColor(Color.parseColor("#555555"));
				holder.vp1.setTextColor(Color.parseColor("#555555"));
				holder.vp2.setTextColor(Color.parseColor("#555555"));
				holder.vp3.setTextColor(Color.parseColor("#555555"));
				holder.tv_score.setTextColor(Color.parseColor("#555555"));
				holder.tv_score_line
						.setBackgroundColor(Color.parseColor("#555555"));
			}
			// New listeners are bound on every call so a reused row opens the Score it now shows.
			holder.lay_left.setOnClickListener(new LayLeftClickListener(s));
			holder.lay_right
					.setOnClickListener(new ScoreClickListener(s.getUid()));
			return convertView;
		}

	}

	/**
	 * Holds a row's child views, stored on the row through setTag so reused rows skip the
	 * findViewById lookups.
	 */
	public final class ViewHolder {
		public ImageView img;
		public TextView name;
		public TextView tv_score;
		public TextView rank;
		public TextView vp1;
		public TextView vp2;
		public TextView vp3;
		public TextView tv_score_line;
		public LinearLayout lay_left;
		public RelativeLayout lay_right;
	}

	private class LayLeftClickListener implements View.OnClickListener {
		private Score s;

		public LayLeftClickListener(Score s) {
			super();
			this.s = s;
		}

		@Override
		public void onClick(View v) {
			/* 当前用户不能点入自己的详情 */
			if (uid != s.getUid()) {
				Intent intent = new Intent(ScoreActivity.this,
						FriendsInfoActivity.class);
				intent.putExtra("uid", uid);
				intent.putExtra("sessionid", sessionid);
				intent.putExtra("fid", s.getUid());
				startActivity(intent);
			}
		}
	}

	private class ScoreClickListener implements View.OnClickListener {
		int fid;

		public ScoreClickListener(int fid) {
			this.fid = fid;
		}

		@Override
		public void onClick(View v) {
			try {
				// Stores the tab under the key "uid,currentLabel"; onCreate reads it back and
				// onDestroy removes it.
				SharedPreferencesUtil.saveInt(ScoreActivity.this, uid
						+ ",currentLabel", currentLabel);
				// The native library is loaded before MyjniHelper is called.
				System.loadLibrary("cocos2dcpp");
				// cmtid comes from whichever response arrived last.
				MyjniHelper.cpHisRecord(uid, sessionid, cmtid, title, fid);
				startActivity(new Intent(ScoreActivity.this,
						XRBridge.class));
			} catch (Exception e1) {
				// A failure is logged and reported, and the record screen is not opened.
				Log.e("cpHisRecord", "进入成绩界面异常", e1);
				FaultCollectUtil.regAndSendErrRec(ScoreActivity.this, e1);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The handler is stopped through HandlerUtil, and the saved tab key is deleted when this
		// screen is destroyed.
		HandlerUtil.stopHandler(handler);
		SharedPreferencesUtil.DeleteData(this, uid + ",currentLabel");
	}
}
