/*
 * Shows the signed-in user's profile page and runs the buy-and-use flow for the level-score reset
 * card. onCreate first fills the views from a RespGetInfo cached under the uid. Each onResume then
 * fetches "ucenter/getinfo" on a worker thread and hands the result to a main-thread Handler,
 * which shows it, caches it again and loads the portrait. useInfo copies reset, resetstate,
 * resetcoin, coin and related fields out of the info, and the click handlers read those fields.
 * Confirming a dialog calls refreshActivity with the dialog's tag. That sets buyType and calls
 * useScoreReset, which posts to "payment/consume" and reports the response code to
 * useScoreResetHandler.
 */
package cn.net.fendario.xrbridge.myself;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.CardActivity;
import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.bridgemsg.BridgeMsgWebActivity;
import cn.net.fendario.xrbridge.entity.RespGetInfo;
import cn.net.fendario.xrbridge.entity.RespRcodeMsg;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.other.VipUtil;
import cn.net.fendario.xrbridge.util.AuthUtil;
import cn.net.fendario.xrbridge.util.BackUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.ImageCacheMgr;
import cn.net.fendario.xrbridge.util.ImgUtil;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.MyDialogListener;
import cn.net.fendario.xrbridge.util.NetUtil;

import com.baidu.mobstat.StatService;
import com.caltario.file.SharedPreferencesUtil;
import com.caltario.text.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 我
 */
public class MyselfCenterActivity extends Activity implements MyDialogListener,
		View.OnClickListener {
	private Context context;
	private Handler handler;

	// 使用等级分重置卡的Handler
	private Handler useScoreResetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The loading dialog from useScoreReset is dismissed before any outcome is handled.
			DialogUtil.dismissDialog(resetDialog);
			if (msg.what == 0) {// 积分重置成功
				// buyType 2 means the request bought one card. The success dialog reuses the
				// USE_RESET tag, so confirming it goes straight on to using the card.
				if (buyType == 2) {
					cardNum = cardNum + 1;// 重置卡个数+1
					DialogUtil.createDialog(context, 
							"购买成功！\n桥币 -"+String.valueOf(resetcoin)+"，重置卡 +"+1+"，\n确定要立即使用吗？", 
							USE_RESET, MyselfCenterActivity.this);
				} else {
					// Use succeeded. Setting reset to 0 makes onScoreReset return early from now
					// on. A Float resetscore of 1500 shows as "1500.0分".
					btn_score_reset.setVisibility(View.GONE);
					reset = 0;
					tv_level_score.setText(resetscore + "分");
					Toast.makeText(context,
							"重置卡-1，等级分重置成功了，画面好美！", 1).show();
				}
			} else {
				if (msg.what == 9998) {
					// 账号验证不通过
					AuthUtil.loginOut(context);
				} else if (msg.what == 9945) {
					Toast.makeText(context, msg_tip + "", 1).show();
				}
				else {
					Toast.makeText(context, "连接失败，请稍后重试！", 1).show();
				}
			}
		}
	};
	private Dialog resetDialog;// 使用重置卡的Dialog
	private ImageView faceImage, btn_score_reset, unread;// 头像imageView、积分重置btn、更新提示unread
	private TextView tv_yuedingka, tv_experice, tv_pk_win, tv_level_score;// 约定卡(后面数据拼接)、经验、胜场比率、等级分的TextView
	private String sessionid;
	private int uid;

	private static final String TAG = "MyselfCenterActivity";

	private static final String USE_RESET = "use_reset";
	private static final String BUY_RESET = "buy_reset";
	private static final String COIN_BUY_RESET = "coin_buy_reset";

	private String portrait = "";// 头像地址
	/**
	 * Each is null until useInfo runs with cached or fetched info, which is why onScoreReset
	 * checks resetstate for null.
	 */
	private Integer reset, resetcoin, resetcardnum, resetstate, coin;// 重置卡状态、花费金额、个数、使用等级分重置卡状态、桥币数
	private Float resetscore;// 重置后分数

	private RespGetInfo info;

	/**
	 * The catch path and the guard-false path fall through to the last line of onScoreReset, and
	 * that line sets this back to true. The early returns leave it true as well.
	 */
	private boolean resetClick = true;// 积分重置按钮是否可以点击(true可以)，防止双击多次使用重置卡

	private long resetTime;// 积分重置按钮上次点击的时间(对话框确定后清零)

	public String updurl;// 更新地址

	/**
	 * 1 for using a card and 2 for buying one. It is set in refreshActivity before the request and
	 * read by useScoreResetHandler when the result arrives.
	 */
	private int buyType;

	/**
	 * Only incremented, on a successful purchase.
	 */
	private int cardNum;

	/**
	 * Written on the worker thread before code 9945 is sent, then read by useScoreResetHandler.
	 */
	public String msg_tip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The platform requires window features to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myself_center);
		StatService.setSessionTimeOut(600);

		((TextView) findViewById(R.id.tv_headTitle)).setText("我");

		// Assigned before getInfoFromLocal, because the cache load and the handlers use context.
		context = MyselfCenterActivity.this;

		faceImage = (ImageView) findViewById(R.id.face);
		tv_yuedingka = (TextView) findViewById(R.id.tv_yuedingka);
		tv_experice = (TextView) findViewById(R.id.tv_experice);
		tv_pk_win = (TextView) findViewById(R.id.tv_pk_win);
		tv_level_score = (TextView) findViewById(R.id.tv_level_score);
		btn_score_reset = (ImageView) findViewById(R.id.btn_score_reset);
		unread = (ImageView) findViewById(R.id.unread);

		// uid must be loaded before getInfoFromLocal, since the cache key is built from it. Both
		// values go into every request and into the extras of the started activities.
		uid = SharedPreferencesUtil.loadInt(this, "uid");
		sessionid = SharedPreferencesUtil.loadString(this, "sessionid");

		// Cached info is shown right away; onResume replaces it with server data when that
		// arrives.
		getInfoFromLocal();

	}

	@Override
	protected void onResume() {
		super.onResume();

		StatService.onResume(this);

		// 重置好友的加入来源
		SharedPreferencesUtil.saveInt(context, "friends_from" + "_" + uid, 1);

		// Runs on every resume, so returning from another screen refreshes the page.
		getInfoFromServer();

	}

	@Override
	protected void onPause() {
		super.onPause();

		StatService.onPause(this);
	}

	// 为头像图片设置值
	private void setImg() {
		// An empty or null portrait leaves the current image as it is.
		if (!StringUtil.isEmptyOrNull(portrait)) {
			ImageCacheMgr.getInstance().loadImage(portrait, faceImage, 20,
					MyselfCenterActivity.this);
		}

	}

	/*
	 * 积分重置
	 */
	public void onScoreReset(View v) {
		try {
			// A second tap within a second of the first, before its dialog shows, opens no second
			// dialog; a dialog's confirm clears resetTime.
			if (resetClick && resetstate != null && System.currentTimeMillis() - resetTime >= 1000) {
				// 0 means the reset is not allowed. The button is also hidden in that case, and it
				// is set to 0 after a successful use.
				if (reset == 0) {
					return;
				}
				resetClick = false;// 已点击
				resetTime = System.currentTimeMillis();
				if (resetstate == 1) { // 1代表这个月使用过重置卡了
					Toast.makeText(context, "每月只能使用一次哦", Toast.LENGTH_LONG)
							.show();
					resetClick = true;
					return;
				}
				if (resetstate == 2) { // 2 代表还有重置卡
					// Truncated for the message, so 1500.7 is shown as 1500.
					int score = resetscore.intValue();
					DialogUtil.createDialog(context, "您可以使用重置卡将等级分重置为"
							+ score + "，确定使用吗？您有重置卡" + resetcardnum + "张",
							USE_RESET, MyselfCenterActivity.this);
				} else if (resetstate == 3) { // 3 代表没有重置卡
					// Confirming this dialog goes through refreshActivity's BUY_RESET branch,
					// which checks the coin balance. A resetstate outside 1 to 3 shows nothing.
					DialogUtil.createDialog(context, "无法重置！您没有重置卡，是否去购买？",
							BUY_RESET, MyselfCenterActivity.this);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "重置异常");
			FaultCollectUtil.regAndSendErrRec(this, e);
		}

		resetClick = true;// 没有点击
	}

	/*
	 * 等级排行
	 */
	public void onScoreRank(View v) {
		Intent intent = new Intent(this, ScoreRankActivity.class);
		startActivity(intent);
	}

	/*
	 * 积分重置 通信
	 */
	private void useScoreReset(final int type, final int num) {
		// Callers pass type 2 with num -1 to use a card and num 1 to buy one. Without a network
		// connection nothing is shown and no message is sent.
		try {
			if (NetUtil.checkNet(this)) {
				resetDialog = DialogUtil.createLoadingDialog(context);
				resetDialog.show();
				new Thread(new Runnable() {
					public void run() {
						try {

							// 调用接口
							Map<String, Object> bodyMap = new HashMap<String, Object>();
							bodyMap.put("uid", uid);
							bodyMap.put("sessionid", sessionid);
							bodyMap.put("type", type);
							bodyMap.put("num", num);
							String respStr = InterfaceUtil.sendRequest(context,
									"payment/consume", bodyMap);
							RespRcodeMsg rspRc = JsonUtil.deserializeObject(
									respStr, RespRcodeMsg.class, null);
							// The rcode is mapped to handler codes. An exception from the request
							// or from parsing goes to the catch and is reported as -1.
							if ("0000".equals(rspRc.getRcode())) {
								useScoreResetHandler.sendEmptyMessage(0);
							} else if ("9998".equals(rspRc.getRcode())) {
								// 账号验证出错
								useScoreResetHandler.sendEmptyMessage(9998);
							} else if ("9945".equals(rspRc.getRcode())) { 
								// Set before the message is sent, so the handler reads the new
								// text.
								msg_tip = rspRc.getMsg();
								useScoreResetHandler.sendEmptyMessage(9945);
							} else {
								useScoreResetHandler.sendEmptyMessage(-1);
							}
						} catch (Exception e) {
							Log.e(TAG, "接口通讯异常", e);
							useScoreResetHandler.sendEmptyMessage(-1);
							FaultCollectUtil.regAndSendErrRec(
									MyselfCenterActivity.this, e);
						}
					}
				}).start();
			}
		} catch (Exception e) {
			Log.e(TAG, "useScoreReset()异常");
			FaultCollectUtil.regAndSendErrRec(this, e);
		}
	}

	/**
	 * 对话框“确定”按钮动作事件的实现
	 */
	@Override
	public void refreshActivity(String tag) {
		// Clearing the click time lets the next tap on the reset button pass the one-second guard
		// straight away.
		resetTime = 0;// 对话框已关闭
		if (USE_RESET.equals(tag)) { // 请求积分重置
			buyType = 1;
			useScoreReset(2, -1);
		} else if (BUY_RESET.equals(tag)) {// 请求重置卡花费
			//购买重置卡，先弹框，桥币购买
			if(coin != null && resetcoin != null && coin >= resetcoin) {// 桥币足够
				DialogUtil.createDialog(context, "扣除"+resetcoin+"桥币\n是否确定要购买？", COIN_BUY_RESET, MyselfCenterActivity.this);
			}else {
				Toast.makeText(context, "桥币不足，请先充值！", 1).show();
			}
		}else if(COIN_BUY_RESET.equals(tag)){
			//桥币购买重置卡
			buyType = 2;
			// buyType must be set before the request, because the handler reads it to tell a
			// purchase from a use.
			useScoreReset(2, 1);
		}
	}

	/**
	 * 调接口
	 */
	private void getInfoFromServer() {
		try {
			if (NetUtil.checkNet(this)) {
				// A new Handler is made on each call. The field keeps only the latest one, which
				// is the one onDestroy stops.
				handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {

						// getInfo gives a RespGetInfo, the string "9998", or null, and this branch
						// chain handles each case.
						if (msg.obj != null && msg.obj instanceof String
								&& msg.obj.equals("9998")) {
							AuthUtil.loginOut(MyselfCenterActivity.this);
						} else {
							if (msg.obj == null) {
								Log.d(TAG, "获取数据失败!");
							} else {
								// Stored in a field because onUpdateImg, myBidsystem and OnRight
								// do nothing while it is null.
								info = (RespGetInfo) msg.obj;
								useInfo(info);
								SharedPreferencesUtil.saveString(
										MyselfCenterActivity.this,
										"picture_key", info.getPortrait());
								try {
									// With uid 42 the key is "42myselfinfo", the same key
									// getInfoFromLocal reads. A failed save is only printed.
									SharedPreferencesUtil
											.SaveData(
													context,
													uid + "myselfinfo",
													info);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							// Also runs when the fetch failed, using the portrait kept from the
							// last useInfo.
							setImg();
						}
					}
				};

				getInfoThread(handler);
			}
		} catch (Exception e) {
			Log.e(TAG, "getInfoFromServer()异常");
			FaultCollectUtil.regAndSendErrRec(this, e);
		}

	}

	private void getInfoFromLocal() {
		// 本地缓存的信息
		RespGetInfo pi = null;
		try {
			// A failed or empty cache leaves pi null, and the views then keep their layout
			// defaults.
			pi = (RespGetInfo) SharedPreferencesUtil.LoadData(
					context, uid + "myselfinfo");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (pi != null) {
			useInfo(pi);
			// Loads the portrait with img_default given as the fallback bitmap.
			ImageCacheMgr.getInstance().loadImageLocal(
					pi.getPortrait(),
					faceImage,
					20,
					this,
					ImgUtil.getBitmapFromResources(this,
							R.drawable.img_default));
		}
	}

	// 使用数据组信息
	private void useInfo(RespGetInfo pi) {
		if (pi != null) {
			tv_yuedingka.setText("我的约定卡-" + pi.getBidsystem());
			tv_experice.setText(pi.getExperice());
			tv_pk_win.setText(pi.getPkwin());
			tv_level_score.setText(pi.getLevelscore());

			// Only a value of exactly 1 shows the button; null or any other value hides it.
			reset = pi.getReset();// 是否可以使用重置卡
			// 可以使用就显示使用按钮，否则不显示
			if (reset != null && reset == 1) {
				btn_score_reset.setVisibility(View.VISIBLE);
			} else {
				btn_score_reset.setVisibility(View.GONE);
			}
			resetcoin = pi.getResetcoin(); // 购买重置卡花费的桥币
			resetcardnum = pi.getResetcardnum();// 重置卡的个数
			resetstate = pi.getResetstate();// 重置卡状态
			resetscore = pi.getResetscore();// 重置分数
			coin = pi.getCoin();// 桥币个数
			portrait = pi.getPortrait();
			updurl = pi.getUpdurl();

			// 是否有更新
			if (updurl != null && !"".equals(updurl.trim())) {
				unread.setVisibility(View.VISIBLE);
			} else {
				unread.setVisibility(View.GONE);
			}

			TextView tv_name = (TextView) findViewById(R.id.tv_name);
			tv_name.setText(pi.getUsername());
			
			//VIP
			TextView tv_vip = (TextView)findViewById(R.id.tv_vip);	
			RelativeLayout rl_vip = (RelativeLayout)findViewById(R.id.rl_vip);
			String vipString = pi.getVip();

			VipUtil.setVip(context, vipString, tv_vip, rl_vip);

			TextView tv_pknum = (TextView) findViewById(R.id.tv_pknum);
			tv_pknum.setText(pi.getPknum());
			
			// Taps on the VIP area go to onClick, which opens the VIP web page.
			rl_vip.setClickable(true);
			rl_vip.setFocusable(true);
			rl_vip.setOnClickListener(this);
			

			// 绑定勋章个数，共8种，逗号分隔
			String honor = pi.getHonor();
			// 验证是否合法
			if (honor != null) {
				// Badge counts must be exactly eight comma-separated fields. For example,
				// "2,0,1,0,0,0,0,3" shows ×2 in zy, ×1 in th and ×3 in qq and hides the other
				// five. Any other field count leaves all badge views unchanged.
				String[] honors = honor.split(",");
				if (honors.length == 8) {
					LinearLayout zylayout = (LinearLayout) findViewById(R.id.zylayout);
					if ("0".equals(honors[0])) {
						zylayout.setVisibility(View.GONE);
					} else {
						zylayout.setVisibility(View.VISIBLE);
						TextView zytxt = (TextView) findViewById(R.id.zytxt);
						zytxt.setText("×" + honors[0]);// 设置个数
					}
					LinearLayout bylayout = (LinearLayout) findViewById(R.id.bylayout);
					if ("0".equals(honors[1])) {
						bylayout.setVisibility(View.GONE);
					} else {
						bylayout.setVisibility(View.VISIBLE);
						TextView bytxt = (TextView) findViewById(R.id.bytxt);
						bytxt.setText("×" + honors[1]);// 设置个数
					}
					LinearLayout thlayout = (LinearLayout) findViewById(R.id.thlayout);
					if ("0".equals(honors[2])) {
						thlayout.setVisibility(View.GONE);
					} else {
						thlayout.setVisibility(View.VISIBLE);
						TextView thtxt = (TextView) findViewById(R.id.thtxt);
						thtxt.setText("×" + honors[2]);// 设置个数
					}
					LinearLayout jslayout = (LinearLayout) findViewById(R.id.jslayout);
					if ("0".equals(honors[3])) {
						jslayout.setVisibility(View.GONE);
					} else {
						jslayout.setVisibility(View.VISIBLE);
						TextView jstxt = (TextView) findViewById(R.id.jstxt);
						jstxt.setText("×" + honors[3]);// 设置个数
					}
					LinearLayout jrlayout = (LinearLayout) findViewById(R.id.jrlayout);
					if ("0".equals(honors[4])) {
						jrlayout.setVisibility(View.GONE);
					} else {
						jrlayout.setVisibility(View.VISIBLE);
						TextView jrtxt = (TextView) findViewById(R.id.jrtxt);
						jrtxt.setText("×" + honors[4]);// 设置个数
					}
					LinearLayout xclayout = (LinearLayout) findViewById(R.id.xclayout);
					if ("0".equals(honors[5])) {
						xclayout.setVisibility(View.GONE);
					} else {
						xclayout.setVisibility(View.VISIBLE);
						TextView xctxt = (TextView) findViewById(R.id.xctxt);
						xctxt.setText("×" + honors[5]);// 设置个数
					}
					LinearLayout lmlayout = (LinearLayout) findViewById(R.id.lmlayout);
					if ("0".equals(honors[6])) {
						lmlayout.setVisibility(View.GONE);
					} else {
						lmlayout.setVisibility(View.VISIBLE);
						TextView lmtxt = (TextView) findViewById(R.id.lmtxt);
						lmtxt.setText("×" + honors[6]);// 设置个数
					}
					LinearLayout qqlayout = (LinearLayout) findViewById(R.id.qqlayout);
					if ("0".equals(honors[7])) {
						qqlayout.setVisibility(View.GONE);
					} else {
						qqlayout.setVisibility(View.VISIBLE);
						TextView qqtxt = (TextView) findViewById(R.id.qqtxt);
						qqtxt.setText("×" + honors[7]);// 设置个数
					}
				}
			}
		}
	}

	private void getInfoThread(final Handler handler) {
		new Thread(new Runnable() {

			public void run() {
				Message msg = new Message();
				// The request runs off the main thread, and the result, null or not, always
				// reaches the handler.
				msg.obj = getInfo(getApplicationContext());
				handler.sendMessage(msg);
			}

		}).start();
	}

	/**
	 * Returns the RespGetInfo when rcode is "0000" and the rcode string when it is "9998". Any
	 * other rcode, or any exception, gives null.
	 */
	private Object getInfo(Context context) {
		Object obj = null;
		try {
			Map<String, Object> bodyMap = new HashMap<String, Object>();
			bodyMap.put("uid", uid);
			bodyMap.put("sessionid", sessionid);

			// 调用接口
			String respStr = InterfaceUtil.sendRequest(context,
					"ucenter/getinfo", bodyMap);
			RespGetInfo info = JsonUtil.deserializeObject(respStr,
					RespGetInfo.class, null);

			if ("0000".equals(info.getRcode())) {
				// 信息接口调用成功
				obj = info;
			} else if ("9998".equals(info.getRcode())) {
				obj = info.getRcode();
			}
		} catch (Exception e) {
			Log.e(TAG, "接口通讯异常", e);
			FaultCollectUtil.regAndSendErrRec(this, e);
		}
		return obj;
	}

	/**
	 * 更换头像
	 * 
	 * @param v
	 */
	public void onUpdateImg(View v) {
		// Does nothing until the server fetch has set info; cached info alone does not enable it.
		if (info != null) {
			Intent it = new Intent(this, UpdateUserImgActivity.class);
			it.putExtra("info", info);
			it.putExtra("uid", uid);
			it.putExtra("sessionid", sessionid);
			startActivity(it);
		}
	}

	/**
	 * 操作约定卡
	 * 
	 * @param v
	 */
	public void myBidsystem(View v) {
		if (info != null) {
			Intent it = new Intent(this, CardActivity.class);
			it.putExtra("uid", uid);
			it.putExtra("sessionid", sessionid);
			startActivity(it);
		}

	}

	/**
	 * 商城
	 * 
	 * @param v
	 */
	public void onShop(View v) {
		Intent it = new Intent(this, ShopActivity.class);
		startActivity(it);

	}

	/*
	 * 我的账户
	 */
	public void onPurse(View v) {
		Intent it = new Intent(this, MyPurseActivity.class);
		startActivity(it);
	}

	/*
	 * 我的卡片收藏
	 */
	public void myCardCollect(View v) {
		Intent it = new Intent(context, MyCardCollectActivity.class);
		it.putExtra("uid", uid);
		it.putExtra("sessionid", sessionid);
		startActivity(it);
	}

	/**
	 * 设置
	 * 
	 * @param v
	 */
	public void OnRight(View v) {
		if (info != null) {
			Intent it = new Intent(this, SettingActivity.class);
			it.putExtra("uid", uid);
			it.putExtra("sessionid", sessionid);

			// 传递updurl
			if (updurl != null && !"".equals(updurl.trim())) {
				// The query "?systype=2" is appended to a non-blank updurl; a blank one is not
				// passed at all.
				it.putExtra("updurl", updurl + "?systype=" + "2");
			}

			// 传递推送是否接收
			it.putExtra("pushopen", info.getPushopen());
			// 传递方向反转
			it.putExtra("direcreverse", info.getDirecreverse());
			// 是否同意加入群
			it.putExtra("joinmatch", info.getAgreeaddgroup());
			//改名卡张数
			it.putExtra("modnamecardnum", info.getModnamecardnum());
			//改名是否需要确认
			it.putExtra("changeconfirm", info.getChangeconfirm());
			//卡片是否打开音频
			it.putExtra("cardsound", info.getCardsound());
			startActivity(it);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		// 返回键
		case KeyEvent.KEYCODE_BACK:
			// The back key is handed to BackUtil and reported as handled.
			BackUtil.back(this);
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both handlers are stopped so that no late worker results reach a destroyed activity.
		HandlerUtil.stopHandler(handler);
		HandlerUtil.stopHandler(useScoreResetHandler);
	}

	/**
	 * super is not called, so no instance state is saved; a recreated activity rebuilds itself
	 * from the cache in onCreate.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	@Override
	public void onClick(View arg0) {
		if (arg0.getId() == R.id.rl_vip) {
			String url = null;
			try {
				// The stored URL prefix has the uid appended, so uid 42 adds "42" to its end. The
				// page opens only when loadString gives a non-null value.
				url = SharedPreferencesUtil.loadString(this, "VipUrl");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (url != null) {
				url =url + uid;
				// VIP会员信息页
				Intent intent = new Intent();
				intent.setClass(this, BridgeMsgWebActivity.class);
				intent.putExtra("head", "VIP会员信息");
				intent.putExtra("url", url);
				startActivity(intent);
			}

		}
	}
}
