/*
 * Binds a phone number to the logged-in account in two server calls: toSend requests an SMS code,
 * and toOk submits the number with that code. Both run on background threads and report to one
 * handler, whose message codes drive the buttons, a 60-second resend countdown and the move to the
 * main screen. waitTime is shared between the countdown and the error case, so an error never
 * re-enables the send button while the countdown runs. When force is set, skipping is blocked and
 * going back leads to the login page.
 */
package cn.net.fendario.xrbridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.entity.RespRcode;
import cn.net.fendario.xrbridge.entity.RespRcodeMsg;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.regist.RcodeUtil;
import cn.net.fendario.xrbridge.util.AuthUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 绑定手机号：登录帐号还没有手机号时（登录返回 m 为 2 或 3）进入。<br>
 * 先发送短信验证码（authen/sendcode），再提交手机号和验证码（ucenter/setmsisdn），成功后进入主界面。
 * force 为 true 时必须绑定，不能跳过。
 */
@SuppressLint("HandlerLeak")
public class SetMsisdnActivity extends Activity {
	private static final String TAG = "SetMsisdnActivity";

	private int uid;
	private String sessionid;
	private boolean force;

	private EditText msisdnExt;
	private EditText codeExt;
	private Button btnSend;
	private Button btnOk;
	private Dialog waitDialog;
	private String msisdn;
	private int waitTime;

	/**
	 * 0 提示文字，1 验证码已发送，2 绑定成功，3 倒计时，9998 登录超时
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message closes the loading dialog that toOk opens, whatever the result.
			DialogUtil.dismissDialog(waitDialog);
			switch (msg.what) {
			case 0:
				btnOk.setEnabled(true);
				// toSend disabled the send button; after a send failure with no countdown
				// (waitTime 0) it is enabled again, but during a countdown it stays off until the
				// countdown ends.
				if (waitTime <= 0) {
					btnSend.setEnabled(true);
				}
				RcodeUtil.showMsg(SetMsisdnActivity.this, (String) msg.obj);
				break;
			case 1:
				RcodeUtil.showMsg(SetMsisdnActivity.this, "验证码发送成功！");
				// Case 3 first shows "(60)秒", then decrements and re-posts itself each second;
				// after "(1)秒" waitTime is 0, so the next tick restores "重新发送", about 60 seconds
				// in all.
				waitTime = 60;
				handler.sendEmptyMessage(3);
				break;
			case 2:
				Toast.makeText(SetMsisdnActivity.this, "绑定成功！", Toast.LENGTH_SHORT).show();
				toMain();
				break;
			case 3:
				if (waitTime > 0) {
					btnSend.setText("(" + waitTime + ")秒");
					btnSend.setEnabled(false);
					btnSend.setTextColor(Color.parseColor("#b8b8b8"));
					waitTime--;
					// The countdown goes on only through this delayed self-post.
					handler.sendEmptyMessageDelayed(3, 1000);
				} else {
					btnSend.setText("重新发送");
					btnSend.setEnabled(true);
					btnSend.setTextColor(Color.parseColor("#007aff"));
				}
				break;
			case 9998:
				// Code 9998 from either request means the login has expired.
				AuthUtil.loginOut(SetMsisdnActivity.this);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setmsisdn);

		uid = getIntent().getIntExtra("uid", 0);
		sessionid = getIntent().getStringExtra("sessionid");
		// force defaults to false, so skipping is allowed unless the caller asks otherwise.
		force = getIntent().getBooleanExtra("force", false);

		((TextView) findViewById(R.id.tv_headTitle)).setText(R.string.setmsisdn);
		msisdnExt = (EditText) findViewById(R.id.msisdn);
		codeExt = (EditText) findViewById(R.id.checkcode);
		btnSend = (Button) findViewById(R.id.btn_resend);
		btnOk = (Button) findViewById(R.id.ok);
		Button ignore = (Button) findViewById(R.id.ignore);
		// Hiding the button is backed by the force check in toIgnore.
		if (force) {
			ignore.setVisibility(View.GONE);
		}
	}

	/**
	 * 发送验证码
	 */
	public void toSend(View v) {
		if (!NetUtil.checkNetAvailable(this)) {
			RcodeUtil.showMsg(this, getResources().getString(R.string.net_error));
			return;
		}
		msisdn = msisdnExt.getText().toString().trim();
		if (!checkMsisdn(msisdn)) {
			RcodeUtil.showMsg(this, "请输入11位有效手机号码！");
			return;
		}
		// Disabled until the handler answers, so repeated taps don't request several codes.
		btnSend.setEnabled(false);
		final String number = msisdn;
		new Thread(new Runnable() {
			public void run() {
				try {
					Map<String, Object> bodyMap = new HashMap<String, Object>();
					bodyMap.put("uid", uid);
					bodyMap.put("sessionid", sessionid);
					bodyMap.put("msisdn", number);
					String json = InterfaceUtil.sendRequest(SetMsisdnActivity.this, "authen/sendcode", bodyMap);
					RespRcode res = JsonUtil.deserializeObject(json, RespRcode.class, null);
					// 0000 starts the countdown and 9998 logs out; any other code is turned into
					// text by RcodeUtil. Any exception in the request or in reading the reply goes
					// to case 0 with a generic failure text and is also logged and reported.
					if ("0000".equals(res.getRcode())) {
						handler.sendEmptyMessage(1);
					} else if ("9998".equals(res.getRcode())) {
						handler.sendEmptyMessage(9998);
					} else {
						handler.sendMessage(handler.obtainMessage(0, RcodeUtil.getRcodeStr(res.getRcode())));
					}
				} catch (Exception e) {
					handler.sendMessage(handler.obtainMessage(0, "连接失败，请稍后重试！"));
					Log.e(TAG, "接口通讯异常", e);
					FaultCollectUtil.regAndSendErrRec(SetMsisdnActivity.this, e);
				}
			}
		}).start();
	}

	/**
	 * 绑定
	 */
	public void toOk(View v) {
		if (!NetUtil.checkNetAvailable(this)) {
			RcodeUtil.showMsg(this, getResources().getString(R.string.net_error));
			return;
		}
		// The number is read from the box again, so the submitted number is whatever is typed now,
		// not necessarily the one the code was sent to.
		final String number = msisdnExt.getText().toString().trim();
		final String code = codeExt.getText().toString().trim();
		if (!checkMsisdn(number)) {
			RcodeUtil.showMsg(this, "请输入11位有效手机号码！");
			return;
		}
		// Exactly four digits: "0427" passes, while "427" and "12345" are rejected.
		if (!code.matches("^\\d{4}$")) {
			RcodeUtil.showMsg(this, "请输入4位验证码！");
			return;
		}
		// Only case 0 enables the button again; on success the screen finishes instead.
		btnOk.setEnabled(false);
		waitDialog = DialogUtil.createLoadingDialog(this);
		waitDialog.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					Map<String, Object> bodyMap = new HashMap<String, Object>();
					bodyMap.put("uid", uid);
					bodyMap.put("sessionid", sessionid);
					bodyMap.put("msisdn", number);
					bodyMap.put("code", code);
					String json = InterfaceUtil.sendRequest(SetMsisdnActivity.this, "ucenter/setmsisdn", bodyMap);
					RespRcodeMsg res = JsonUtil.deserializeObject(json, RespRcodeMsg.class, null);
					if ("0000".equals(res.getRcode())) {
						handler.sendEmptyMessage(2);
					} else if ("9998".equals(res.getRcode())) {
						handler.sendEmptyMessage(9998);
					} else if ("9945".equals(res.getRcode())) {
						handler.sendMessage(handler.obtainMessage(0, res.getMsg()));
					} else {
						handler.sendMessage(handler.obtainMessage(0, RcodeUtil.getRcodeStr(res.getRcode())));
					}
				} catch (Exception e) {
					handler.sendMessage(handler.obtainMessage(0, "连接失败，请稍后重试！"));
					Log.e(TAG, "接口通讯异常", e);
					FaultCollectUtil.regAndSendErrRec(SetMsisdnActivity.this, e);
				}
			}
		}).start();
	}

	/**
	 * 跳过（仅在不强制绑定时显示）
	 */
	public void toIgnore(View v) {
		if (!force) {
			toMain();
		}
	}

	/**
	 * 返回：不绑定时等同跳过，强制绑定时回到登录页
	 */
	public void toBack(View v) {
		if (force) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		} else {
			toMain();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is handled, so a held key does not repeat the action, and
		// the event is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			toBack(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void toMain() {
		Intent intent = new Intent(this, MainTabActivity.class);
		intent.putExtra("uid", uid);
		intent.putExtra("sessionid", sessionid);
		startActivity(intent);
		finish();
	}

	// 验证手机号码
	private boolean checkMsisdn(String msisdn) {
		if (msisdn == null || "".equals(msisdn))
			return false;
		// Eleven digits starting with 130–139, 150–159, 170–179, 180–189, 145 or 147:
		// "14712345678" matches, while "14612345678" and "1381234567" do not.
		return Pattern.compile("^(13[0-9]|15[0-9]|17[0-9]|18[0-9]|14[57])\\d{8}$").matcher(msisdn).matches();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The countdown keeps re-posting case 3 each second, so the handler is passed to
		// HandlerUtil.stopHandler when the screen is destroyed.
		HandlerUtil.stopHandler(handler);
	}
}
