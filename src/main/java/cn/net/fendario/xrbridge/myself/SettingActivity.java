/*
 * Settings screen for the signed-in user. It reads uid and sessionid from shared preferences, then
 * lets the user toggle push notifications and whether others may add them to groups, open
 * sub-screens, clear chat messages, download an update and log out. The push switch is backed by
 * the RongIM client's notification quiet hours, while the group switch is sent to the server
 * through set(). Each server call runs on a new thread and reports back through a Handler, so UI
 * work stays on the main thread. Every onResume refetches the user's settings into info, which
 * onPlaySetting needs before it opens the play settings screen.
 */
package cn.net.fendario.xrbridge.myself;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.DownloadService;
import cn.net.fendario.xrbridge.MainTabActivity;
import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.RespGetInfo;
import cn.net.fendario.xrbridge.entity.RespRcode;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.rongyun.RongUtil;
import cn.net.fendario.xrbridge.util.AuthUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;
import cn.net.fendario.xrbridge.view.SwitchButton;

import com.baidu.mobstat.StatService;
import com.caltario.file.SharedPreferencesUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置
 *
 */
public class SettingActivity extends Activity implements CompoundButton.OnCheckedChangeListener {

	private static final String TAG = "SettingActivity";
	private Context context;
	/**
	 * Loaded once in onCreate and sent with every server request made here.
	 */
	private int uid;
	private String sessionid;
	private TextView updVersion;
	private TextView updatetip;
	/**
	 * Latest settings from ucenter/getinfo. It stays null until the first successful response and
	 * is replaced on every resume.
	 */
	private RespGetInfo info;
	public SwitchButton setpush;
	public SwitchButton setgroup;
	/**
	 * Download address passed in by the caller. Null means no update is offered, and updateVersion
	 * then does nothing.
	 */
	private String updurl;
	/**
	 * Last known group-add setting, 1 for allowed and anything else for not. It seeds the group
	 * switch and lets set() skip a request that would not change it.
	 */
	private int joinmatch;

	/**
	 * Loading dialog shared by set() and loginOut(). Each call replaces it, and the matching
	 * handler dismisses it.
	 */
	private Dialog waitDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myself_setting);
		StatService.setSessionTimeOut(600);
		updVersion = (TextView) findViewById(R.id.updVersion);
		updatetip = (TextView) findViewById(R.id.updatetip);
		((TextView) this.findViewById(R.id.tv_headTitle)).setText("设置");
		context = this;
		uid = SharedPreferencesUtil.loadInt(context, "uid");
		sessionid = SharedPreferencesUtil.loadString(context, "sessionid");
		updurl = getIntent().getStringExtra("updurl");
		// With an update URL the tip shows the new-version text; without one the drawables on
		// updVersion are removed.
		if (updurl != null) {
			updatetip.setText(R.string.hasnew);
		} else {
			updVersion.setCompoundDrawables(null, null, null, null);
		}
		joinmatch = getIntent().getIntExtra("joinmatch", 0);
		setpush = (SwitchButton) findViewById(R.id.setpush);
		setgroup = (SwitchButton) findViewById(R.id.setgroup);
		setInitPush();
		// The group switch gets its state before any listener is attached below, so this initial
		// setChecked sends nothing to the server.
		if (joinmatch == 1) {
			setgroup.setChecked(true);
		} else {
			setgroup.setChecked(false);
		}
		setpush.setOnCheckedChangeListener(this);
		setgroup.setOnCheckedChangeListener(this);
	}

	/**
	 * 设置初始状态位置
	 */
	private void setInitPush() {
		// Spans of 1400 minutes or more check the switch, and shorter spans uncheck it. setPush
		// writes 1439 or 1, so its own values read back as checked and unchecked. Errors are only
		// logged.
		try {
			RongIM.getInstance().getRongIMClient()
					.getNotificationQuietHours(new RongIMClient.GetNotificationQuietHoursCallback() {

						@Override
						public void onSuccess(String startTime, int spanMinutes) {
							if (spanMinutes < 1400) {
								setpush.setChecked(false);
							} else {
								setpush.setChecked(true);
							}
						}

						@Override
						public void onError(RongIMClient.ErrorCode errorCode) {
							Log.e(TAG, "ErrorCode" + errorCode);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		getInfoFromServer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * Passes the user's credentials so the password screen can authenticate its own request.
	 */
	public void onUpdatePwd(View v) {
		Intent it = new Intent(this, ChangePwdActivity.class);
		it.putExtra("uid", uid);
		it.putExtra("sessionid", sessionid);
		startActivity(it);
	}

	public void onPlaySetting(View v) {
		Intent it = new Intent(this, PlaySettingActivity.class);
		it.putExtra("uid", uid);
		it.putExtra("sessionid", sessionid);
		// Taps before the first settings response are ignored. After that, the four current values
		// are passed so the play settings screen starts from them.
		if (info == null) {
			return;
		}
		it.putExtra("direcreverse", info.getDirecreverse());
		it.putExtra("changeconfirm", info.getChangeconfirm());
		it.putExtra("cardsound", info.getCardsound());
		it.putExtra("sethelp", info.getBidsystemopen());
		startActivity(it);
	}

	public void onAbout(View v) {
		Intent it = new Intent(this, AboutActivity.class);
		startActivity(it);
	}

	/**
	 * 清空桥信
	 * 
	 * @param v
	 */
	public void onClearMsg(View v) {
		// Messages are cleared through RongUtil only after the user confirms; cancel just closes
		// the dialog.
		try {
			new AlertDialog.Builder(context).setMessage("确定要清空桥信？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					RongUtil.clearAllMessage();
					Toast.makeText(context, "清空成功", Toast.LENGTH_SHORT).show();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 我的二维码
	 * 
	 * @param v
	 */
	public void onQRCode(View v) {
		Intent it = new Intent(context, QRCodeActivity.class);
		startActivity(it);
	}

	/**
	 * 提交设置项
	 * 
	 * @param which
	 * @param method
	 */
	private void set(final int which, final String method) {
		try {
			// The request is skipped only when the group setting would be sent with the value it
			// already has. For example, joinmatch 1 and the switch turned on gives which 1, so
			// nothing is sent. Other methods always go on to the network check.
			if (!"ucenter/setagreeaddgroup".equals(method) || joinmatch != which) {
				// Without a network nothing is sent and no dialog appears.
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
								// Each known method name puts which under its own body field. An
								// unlisted method sends only uid and sessionid.
								if ("ucenter/setagreeaddgroup".equals(method)) {
									bodyMap.put("agreeaddgroup", which);
								} else if ("ucenter/setdirecreverse".equals(method)) {
									bodyMap.put("direcreverse", which);
								} else if ("ucenter/setchangeconfirm".equals(method)) {
									bodyMap.put("changeconfirm", which);
								} else if ("ucenter/setcardsound".equals(method)) {
									bodyMap.put("cardsound", which);
								}
								String respStr = InterfaceUtil.sendRequest(context, method, bodyMap);
								RespRcode resp = JsonUtil.deserializeObject(respStr, RespRcode.class, null);
								// Rcode 0000 is success. Only the group method then records the
								// new value in joinmatch and posts message 0.
								if ("0000".equals(resp.getRcode())) {
									if ("ucenter/setagreeaddgroup".equals(method)) {
										joinmatch = which;
										handlerMsg.sendEmptyMessage(0);
									}
								} else if ("9998".equals(resp.getRcode())) {
									handlerMsg.sendEmptyMessage(9998);
								} else {
									handlerMsg.sendEmptyMessage(-1);
								}
							} catch (Exception e) {
								Log.e(TAG, "接口通讯异常", e);
								handlerMsg.sendEmptyMessage(-1);
								FaultCollectUtil.regAndSendErrRec(context, e);
							}
						}
					}).start();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getInfoFromServer()异常");
			FaultCollectUtil.regAndSendErrRec(context, e);
		}
	}

	/**
	 * Runs on the main thread. It closes the loading dialog, then shows success for 0, lets
	 * InterfaceUtil handle 9998, and shows a connection failure for anything else.
	 */
	protected Handler handlerMsg = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DialogUtil.dismissDialog(waitDialog);
			if (msg.what == 0) {
				Toast.makeText(context, "设置成功！", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 9998) {
				InterfaceUtil.defaultResultCode(context, "9998");
			} else {
				Toast.makeText(context, "连接失败，请稍后重试！", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Routes by view id. Push changes go to the RongIM client, and group changes go to the
		// server as 1 for on or 0 for off.
		switch (buttonView.getId()) {
		case R.id.setpush:
			setPush(isChecked);
			break;
		case R.id.setgroup:
			set(isChecked ? 1 : 0, "ucenter/setagreeaddgroup");
			break;
		}
	}

	private void setPush(final boolean isChecked) {
		try {
			// Starting at 01:00:00, a span of 1439 minutes covers all but one minute of the day,
			// and 1 minute covers almost none. setInitPush reads these back through its 1400
			// threshold.
			RongIM.getInstance().getRongIMClient()
					.setNotificationQuietHours("01:00:00", isChecked ? 1439 : 1, new RongIMClient.OperationCallback() {

						@Override
						public void onSuccess() {
							setpush.setChecked(isChecked);
						}

						@Override
						public void onError(RongIMClient.ErrorCode errorCode) {
							// On failure the switch is turned back with its listener detached, so
							// the revert does not start another setPush call.
							setpush.setOnCheckedChangeListener(null);
							setpush.setChecked(!isChecked);
							setpush.setOnCheckedChangeListener(SettingActivity.this);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateVersion(View v) {
		// Only starts the download when the caller supplied an update URL.
		if (updurl != null) {
			Intent intent = new Intent(this, DownloadService.class);
			intent.putExtra("url", updurl);
			startService(intent);
		}
	}

	public void loginOut(View v) {
		loginOut();
	}

	/**
	 * 注销
	 */
	private void loginOut() {
		try {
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
							String respStr = InterfaceUtil.sendRequest(context, "authen/logout", bodyMap);
							RespRcode resp = JsonUtil.deserializeObject(respStr, RespRcode.class, null);
							// The server response is attached, but lhandler does not read it, and
							// an exception posts -1. Either way the local logout in lhandler runs.
							lhandler.sendMessage(lhandler.obtainMessage(0, resp));
						} catch (Exception e) {
							lhandler.sendEmptyMessage(-1);
							FaultCollectUtil.regAndSendErrRec(context, e);
						}
					}
				}).start();
			}
		} catch (Exception e) {
			Log.e(TAG, "getInfoFromServer()异常");
			FaultCollectUtil.regAndSendErrRec(context, e);
		}
	}

	/**
	 * Closes the dialog and logs out of RongIM, only printing any error there. It then sets
	 * notpush to true, opens MainTabActivity and finishes this screen.
	 */
	protected Handler lhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				DialogUtil.dismissDialog(waitDialog);
				RongIM.getInstance().getRongIMClient().logout();
			} catch (Exception e) {
				e.printStackTrace();
			}
			SharedPreferencesUtil.saveBoolean(context, "notpush", true);
			Intent it = new Intent(context, MainTabActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP removes activities stacked above an existing MainTabActivity
			// instance.
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
			((Activity) context).finish();
		}
	};

	public void toBack(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Stops handlerMsg before the activity is torn down.
		HandlerUtil.stopHandler(handlerMsg);
		super.onDestroy();
	}

	/**
	 * 通过服务器端获取数据
	 */
	private void getInfoFromServer() {
		try {
			if (NetUtil.checkNet(this)) {
				// The Handler is built on the main thread from onResume, so its callback runs
				// there. getInfo's return type tells the cases apart: the String 9998 logs the
				// user out, null is only logged, and anything else is stored as the settings
				// object.
				getInfoThread(new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (msg.obj != null && msg.obj instanceof String && msg.obj.equals("9998")) {
							AuthUtil.loginOut(SettingActivity.this);
						} else if (msg.obj == null) {
							Log.d(TAG, "获取数据失败!");
						} else {
							info = (RespGetInfo) msg.obj;
						}
					}
				});
			}
		} catch (Exception e) {
			Log.e(TAG, "getInfoFromServer()异常");
			FaultCollectUtil.regAndSendErrRec(this, e);
		}
	}

	/**
	 * 通过服务器端获取信息
	 * 
	 * @param handler
	 */
	private void getInfoThread(final Handler handler) {
		// Runs getInfo off the main thread with the application context and posts whatever it
		// returns, null included, as msg.obj.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				msg.obj = getInfo(getApplicationContext());
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 获取用户设置信息
	 * 
	 * @param mcontext
	 * @return
	 */
	private Object getInfo(Context mcontext) {
		try {
			Map<String, Object> bodyMap = new HashMap<String, Object>();
			bodyMap.put("uid", uid);
			bodyMap.put("sessionid", sessionid);
			String msg = InterfaceUtil.sendRequest(mcontext, "ucenter/getinfo", bodyMap);
			RespGetInfo info = (RespGetInfo) JsonUtil.deserializeObject(msg, RespGetInfo.class, null);
			// Returns the parsed object for 0000 and the String 9998 for that code. Any other
			// code, or any exception, falls through to null.
			if ("0000".equals(info.getRcode())) {
				return info;
			} else if ("9998".equals(info.getRcode())) {
				return info.getRcode();
			}
		} catch (Exception e) {
			Log.e(TAG, "接口通讯异常", e);
			FaultCollectUtil.regAndSendErrRec(this, e);
		}
		return null;
	}
}
