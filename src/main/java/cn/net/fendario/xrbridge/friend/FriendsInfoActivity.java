/*
 * Shows one friend's profile. On every resume it checks the network, fetches the record for fid
 * from "friend/finfo" on a worker thread, and hands the result to a main-thread Handler that fills
 * the views, stores the avatar URL locally and sets up the two action buttons. That handler writes
 * info, isf, isPk, pkid and fname, which onBtn, toPK and toPkHistory then read, so the buttons do
 * nothing until a fetch has succeeded. A timer shows the loading dialog only if the fetch is still
 * pending after one second. onDestroy sets a flag for that timer and passes the fetch handler to
 * HandlerUtil.stopHandler.
 */
package cn.net.fendario.xrbridge.friend;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.MyjniHelper;
import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.XRBridge;
import cn.net.fendario.xrbridge.bridgemsg.BridgeMsgWebActivity;
import cn.net.fendario.xrbridge.entity.RespFInfo;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.group.GroupMemberDao;
import cn.net.fendario.xrbridge.match.PKMatchActivity;
import cn.net.fendario.xrbridge.other.VipUtil;
import cn.net.fendario.xrbridge.rongyun.RongUtil;
import cn.net.fendario.xrbridge.util.AuthUtil;
import cn.net.fendario.xrbridge.util.Constants;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.ImageCacheMgr;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;

import com.baidu.mobstat.StatService;
import com.caltario.file.SharedPreferencesUtil;

import io.rong.imkit.RongIM;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 详细资料页面
 *
 */
public class FriendsInfoActivity extends Activity implements View.OnClickListener {
	
	private static final String TAG = "FriendsInfoActivity";

	/**
	 * fname and furl are filled from the last successful fetch; fname becomes the chat title in
	 * onBtn and the name passed to PKMatchActivity in toPK.
	 */
	private String sessionid, fname, furl;
	
	/**
	 * uid comes from shared preferences and fid from the launching Intent (0 if absent); pkid is
	 * the server's PK id that toPK needs to be nonzero before it enters a game.
	 */
	private int uid, fid,pkid;
	/**
	 * toPK reads this: 0 opens PK matching, and 1 with a nonzero pkid jumps into the game; any
	 * other value makes the PK button do nothing.
	 */
	private int isPk = 0;

	private Context context;

	private TextView tv_name, tv_vip, tv_level_score, tv_experice,
			tv_pk_result, tv_bidsystem, tv_last_result, tv_pk_win;
	private ImageView faceImage;
	private Button btn, pkBtn;
	/**
	 * When true, the "进入PK" button is hidden and toPkHistory does nothing.
	 */
	private boolean fromcocos2d;
	private Dialog waitdialog = null;
	/**
	 * Read by the delayed wait-dialog handler, so the dialog is not shown once the reply has
	 * arrived or the activity is gone.
	 */
	private boolean loaded = false;
	private boolean destroyed = false;
	private Handler getFinfoHandler;
	/**
	 * Stays null until the first successful fetch; onBtn and toPK return early while it is null.
	 */
	private RespFInfo info;
	/**
	 * 0 means the person is not yet a friend; this decides both the main button's action and
	 * whether PK history opens.
	 */
	private int isf;

	private RelativeLayout rl_vip;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_friends_info);
		StatService.setSessionTimeOut(600);

		context = this;
		TextView tv_headTitle = (TextView) findViewById(R.id.tv_headTitle);
		tv_headTitle.setText("详细资料");

		faceImage = (ImageView) findViewById(R.id.face);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_vip = (TextView) findViewById(R.id.tv_vip);
		rl_vip = (RelativeLayout) findViewById(R.id.rl_vip);
		tv_level_score = (TextView) findViewById(R.id.tv_level_score);
		tv_experice = (TextView) findViewById(R.id.tv_experice);
		tv_pk_result = (TextView) findViewById(R.id.tv_pk_result);
		tv_last_result = (TextView) findViewById(R.id.tv_last_result);
		tv_pk_win = (TextView) findViewById(R.id.tv_pk_win);
		tv_bidsystem = (TextView) findViewById(R.id.tv_bidsystem);
		btn = (Button) this.findViewById(R.id.btn);
		pkBtn = (Button) this.findViewById(R.id.pkBtn);
		
		// Read in onCreate because onResume passes uid and sessionid to RongUtil and the fetch,
		// and it runs after onCreate.
		uid = SharedPreferencesUtil.loadInt(this, "uid");
		sessionid = SharedPreferencesUtil.loadString(this, "sessionid");
		fid = getIntent().getIntExtra("fid", 0);
		fromcocos2d = getIntent().getBooleanExtra("fromcocos2d", false);
		rl_vip.setClickable(true);
		rl_vip.setFocusable(true);
		rl_vip.setOnClickListener(this);
	}

	/**
	 * Refetches on every resume, so the profile and buttons are rebuilt from the server each time
	 * the screen comes back to the front.
	 */
	@Override
	protected void onResume() {
		//开启融云	
		RongUtil.restartTalk(context, uid, sessionid);
		super.onResume();
		StatService.onResume(this);
		getFInfoFromServer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	
	/**
	 * 
	 * 向服务器获取好友详细信息
	 */
	private void getFInfoFromServer() {
		try {
			if (NetUtil.checkNet(this)) {
				// Reset before the wait dialog is scheduled, so the one-second timer treats this
				// request as pending.
				loaded = false;
				startWaitDialog();
				// Kept in a field so onDestroy can stop it; created on the main thread, so
				// handleMessage runs there and may touch views.
				getFInfoThread(getFinfoHandler =  new Handler() {
					public void handleMessage(Message msg) {
						loaded = true;
						DialogUtil.dismissDialog(waitdialog);
						// getInfo yields three outcomes: the string "9998" logs the user out; null
						// (any other rcode or an exception) shows a toast; otherwise the object is
						// a RespFInfo.
						if (msg.obj != null && msg.obj instanceof String
								&& ((String) msg.obj).equals("9998")) {
							AuthUtil.loginOut(FriendsInfoActivity.this);
						} else if (msg.obj == null) {
							Toast.makeText(FriendsInfoActivity.this,
									"获取数据失败!", Toast.LENGTH_SHORT).show();
						} else {
							info = (RespFInfo) msg.obj;
						    fname = info.getNickname();
							furl = info.getUrl();
							tv_name.setText(info.getName());
							String vipString = info.getVip();
							VipUtil.setVip(context, vipString, tv_vip, rl_vip);
							tv_level_score.setText(info.getLevelscore());
							tv_experice.setText(info.getExp()+ "");
							tv_pk_result.setText(info.getPkresult()+ "");
							tv_bidsystem.setText(info.getBidsystem());
							tv_last_result.setText(info.getPknum() + "");
							tv_pk_win.setText(info.getPkwin() + "");
							//加载图片
							ImageCacheMgr.getInstance().loadImage(info.getUrl(), faceImage, 20, FriendsInfoActivity.this);
							//更新url
							new FriendDao(FriendsInfoActivity.this).updateUrl(fid, uid, info.getUrl());
							// The new avatar URL is written to the local friend table (keyed by
							// fid and uid) and to the group member table (keyed by fid).
							new GroupMemberDao(FriendsInfoActivity.this).updateUrl(info.getUrl(), fid);
							//勋章
							String honor = info.getHonor();
							// honor must split into exactly eight counts, one per badge; "0" hides
							// that badge and any other value shows "×n". For example,
							// "0,2,0,0,0,0,0,1" shows the second badge ×2 and the last ×1. Any
							// other length leaves every badge layout as the XML defines it.
							if (honor != null) {
								String[] honors = honor.split(",");
								if (honors.length == 8) {
									LinearLayout zylayout = (LinearLayout) findViewById(R.id.zylayout);
									if("0".equals(honors[0]))
										zylayout.setVisibility(View.GONE);
									else{
										zylayout.setVisibility(View.VISIBLE);
										TextView zytxt =(TextView) findViewById(R.id.zytxt);
										zytxt.setText("×"+honors[0]);
									}
									LinearLayout bylayout = (LinearLayout) findViewById(R.id.bylayout);
									if("0".equals(honors[1]))
										bylayout.setVisibility(View.GONE);
									else{
										bylayout.setVisibility(View.VISIBLE);
										TextView bytxt =(TextView) findViewById(R.id.bytxt);
										bytxt.setText("×"+honors[1]);
									}
									LinearLayout thlayout = (LinearLayout) findViewById(R.id.thlayout);
									if("0".equals(honors[2]))
										thlayout.setVisibility(View.GONE);
									else{
										thlayout.setVisibility(View.VISIBLE);
										TextView thtxt =(TextView) findViewById(R.id.thtxt);
										thtxt.setText("×"+honors[2]);
									}
									LinearLayout jslayout = (LinearLayout) findViewById(R.id.jslayout);
									if("0".equals(honors[3]))
										jslayout.setVisibility(View.GONE);
									else{
										jslayout.setVisibility(View.VISIBLE);
										TextView jstxt =(TextView) findViewById(R.id.jstxt);
										jstxt.setText("×"+honors[3]);
									}
									LinearLayout jrlayout = (LinearLayout) findViewById(R.id.jrlayout);
									if("0".equals(honors[4]))
										jrlayout.setVisibility(View.GONE);
									else{
										jrlayout.setVisibility(View.VISIBLE);
										TextView jrtxt =(TextView) findViewById(R.id.jrtxt);
										jrtxt.setText("×"+honors[4]);
									}
									LinearLayout xclayout = (LinearLayout) findViewById(R.id.xclayout);
									if("0".equals(honors[5]))
										xclayout.setVisibility(View.GONE);
									else{
										xclayout.setVisibility(View.VISIBLE);
										TextView xctxt =(TextView) findViewById(R.id.xctxt);
										xctxt.setText("×"+honors[5]);
									}
									LinearLayout lmlayout = (LinearLayout) findViewById(R.id.lmlayout);
									if("0".equals(honors[6]))
										lmlayout.setVisibility(View.GONE);
									else{
										lmlayout.setVisibility(View.VISIBLE);
										TextView lmtxt =(TextView) findViewById(R.id.lmtxt);
										lmtxt.setText("×"+honors[6]);
									}
									LinearLayout qqlayout = (LinearLayout) findViewById(R.id.qqlayout);
									if("0".equals(honors[7]))
										qqlayout.setVisibility(View.GONE);
									else{
										qqlayout.setVisibility(View.VISIBLE);
										TextView qqtxt =(TextView) findViewById(R.id.qqtxt);
										qqtxt.setText("×"+honors[7]);
									}
								}
							}
							//确定按钮
							isf = info.getIsf();
							// Not a friend: the main button adds a friend and PK is hidden. A
							// friend: it sends a message and PK is shown.
							if (isf == 0) {
								btn.setText("加为桥友");
								pkBtn.setVisibility(View.GONE);
							}else {
								btn.setText("发消息");
								pkBtn.setVisibility(View.VISIBLE);
							}
                            //PK按钮
							if(fid==Constants.XR_ID){
								isPk = 1;
								pkid = 0;
								pkBtn.setBackgroundResource(R.drawable.btn_hui);
								pkBtn.setText("好友PK");
							} else {
								isPk = info.getIspk();
								pkid = info.getPkid();
								// isPk 0 gives an orange "好友PK" that starts matching. A nonzero
								// isPk with pkid 0 gives a grey button that does nothing. Both
								// nonzero either hides the button when launched from cocos2d or
								// shows "进入PK".
								if (isPk == 0) {
									pkBtn.setBackgroundResource(R.drawable.btn_orange);
									pkBtn.setText("好友PK");
								}else if(pkid == 0){
									pkBtn.setBackgroundResource(R.drawable.btn_hui);
									pkBtn.setText("好友PK");
								}else{
									if(fromcocos2d==true){
										pkBtn.setVisibility(View.GONE);
									}else{
										pkBtn.setBackgroundResource(R.drawable.btn_orange);
										pkBtn.setText("进入PK");
									}
								}
							}
						}
					}
				});
			}
		} catch (Exception e) {
			FaultCollectUtil.regAndSendErrRec(this, e);
		}
	}

	// 获取好友详细信息
	private void getFInfoThread(final Handler handler) {
		// Runs getInfo off the main thread, then posts its result (RespFInfo, "9998" or null) to
		// the handler.
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				msg.obj = getInfo(getApplicationContext());
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Posts uid, fid and sessionid to "friend/finfo". It returns the RespFInfo when rcode is
	 * "0000" and the code string when it is "9998"; any other code, or an exception, falls through
	 * to null.
	 */
	private Object getInfo(Context context) {
		try {
			Map<String, Object> bodyMap = new HashMap<String, Object>();
			bodyMap.put("uid", uid);
			bodyMap.put("fid", fid);
			bodyMap.put("sessionid", sessionid);
			String msg = InterfaceUtil.sendRequest(context, "friend/finfo",
					bodyMap);
			RespFInfo info = JsonUtil.deserializeObject(msg, RespFInfo.class, null);

			if ("0000".equals(info.getRcode())) {
				return info;
			} else if ("9998".equals(info.getRcode()))
				return info.getRcode();
		} catch (Exception e) {
			Log.e(TAG, "接口通讯异常", e);
			FaultCollectUtil.regAndSendErrRec(this, e);
		}
		return null;
	}

	/**
	 * The dialog is created at once but shown only if the timer fires after 1000 ms while the
	 * fetch is still pending, so quick replies never flash it.
	 */
	private void startWaitDialog() {
		final Timer timer = new Timer();
		waitdialog = DialogUtil.createLoadingDialog(this);
		// Created on the calling main thread, so the dialog is shown there even though the
		// TimerTask runs on the Timer's own thread; the timer is cancelled after its single
		// firing.
		final Handler waitHandler = new Handler() {
			public void handleMessage(Message msg) {
				timer.cancel();
				if (!loaded && !destroyed)
					DialogUtil.showDialog(waitdialog);
			}
		};
		TimerTask tt = new TimerTask() {
			public void run() {
				Message msg = new Message();
				msg.arg1 = 0;
				waitHandler.sendMessage(msg);
			}
		};
		timer.schedule(tt, 1000);
	}

	public void onBtn(View view) {
		if (info == null) {
			return;
		}

		// A non-friend opens SendVerifyActivity with uid, sessionid and fid. A friend opens a
		// private chat with fid as the target id and fname as its title, but only when
		// RongIM.getInstance() is not null.
		if (isf == 0) {
			Intent intent = new Intent(this, SendVerifyActivity.class);
			intent.putExtra("uid", uid);
			intent.putExtra("sessionid", sessionid);
			intent.putExtra("fid", fid);// 好友id
			startActivity(intent);
		} 
		else {
			if (RongIM.getInstance() != null)
			RongIM.getInstance().startPrivateChat(this, fid+"", fname);
		}
	}
	
	public void toPkHistory(View view) {
		// Only friends reach the native history screen, and only when this activity was not
		// launched from cocos2d.
		if (isf != 0) {
			if(!fromcocos2d) {
				try {
					// The native library is loaded before the MyjniHelper call; XRBridge is then
					// started to show the screen that call prepared.
					System.loadLibrary("cocos2dcpp");
					//7表示挑战赛历史记录
					MyjniHelper.jumpPkHistory(uid, sessionid, fid, 7, "挑战赛历史记录", 4);
					startActivity(new Intent(this, XRBridge.class));
				} catch (Exception e) {
					Log.e(TAG, "", e);
					FaultCollectUtil.regAndSendErrRec(this, e);
				}
			}
		}
	}
	
	public void toPK(View view) {
		if (info == null) {
			return;
		}
		
		// Uses the isPk and pkid set by the last fetch; see the field note for which values act.
		if(isPk==0){
			Intent intent = new Intent(this,PKMatchActivity.class);
			intent.putExtra("fname", fname);
			intent.putExtra("fid", fid);
			startActivity(intent);
		} else if (isPk == 1) {
			if(pkid != 0) {
				try {
					// Loads the native library, passes the pkid to MyjniHelper.jumpGamePk, then
					// starts XRBridge.
					System.loadLibrary("cocos2dcpp");
					MyjniHelper.jumpGamePk(uid, sessionid, pkid, "好友PK", 4);
					startActivity(new Intent(this, XRBridge.class));
				} catch (Exception e) {
					Log.e("jumpGamePk", "进入桥友PK打牌界面异常", e);
					FaultCollectUtil.regAndSendErrRec(this, e);
				}
			}
		}
	}

	public void toBack(View view) {
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Set so a wait-dialog timer still pending will not show the dialog on a destroyed
		// activity.
		destroyed = true;
		HandlerUtil.stopHandler(getFinfoHandler);
	}

	@Override
	public void onClick(View arg0) {
		// Only the VIP row is registered with this listener; the stored "VipUrl" prefix gets fid
		// appended, so a prefix ending in "=" with fid 42 becomes prefix + "42".
		if(arg0.getId() == R.id.rl_vip) {
			String url = null;
			try {
				url = SharedPreferencesUtil.loadString(this, "VipUrl");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If loading throws or returns null, the tap does nothing.
			if (url != null) {
				url = url + fid;
				Intent intent = new Intent();
				intent.setClass(this, BridgeMsgWebActivity.class);
				intent.putExtra("head", "VIP会员信息");
				intent.putExtra("url", url);
				startActivity(intent);
			}
			
		}
	}
}
