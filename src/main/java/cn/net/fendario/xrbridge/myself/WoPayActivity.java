/*
 * Runs a two-step phone top-up: getCode sends the phone number and amount to payment/wogetcode to
 * get an order number, then confirm sends that order number with the 3-character code to
 * payment/wocheckcode. Each request runs on a new thread and posts its parsed response, or -1 on
 * an exception, to a Handler on the main thread. That Handler dismisses the loading dialog and
 * acts on rcode. orderNum and orderTime are the shared state: orderNum gates confirm and the
 * get-code button, while orderTime drives a 60-second resend countdown. A Timer updates that
 * countdown once a second, and it runs only between onResume and onPause.
 */
package cn.net.fendario.xrbridge.myself;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.RespWoGetCode;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.util.AuthUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;

import com.caltario.file.SharedPreferencesUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WoPayActivity extends Activity {

	private Context context;

	/**
	 * Loaded from preferences in onCreate and sent with both requests.
	 */
	private int uid;
	private String sessionid;
	/**
	 * Read from the launching intent's "amount" extra, 0 if absent; shown in tv_coin and sent with
	 * the code request.
	 */
	private int amount;// 充值数量
	private Dialog waitDialog;

	// view
	private EditText text_number, text_code;
	private Button but_getCode;

	// 获取验证码
	private String orderNum;// 订单号
	/**
	 * Set when a code request succeeds and reset to null when the countdown reaches 60 seconds;
	 * non-null means the countdown is running.
	 */
	private Date orderTime;// 下单时间
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wopay);
		TextView tv_title = (TextView) findViewById(R.id.tv_headTitle);
		tv_title.setText("充值");
		context = this;
		uid = SharedPreferencesUtil.loadInt(context, "uid");
		sessionid = SharedPreferencesUtil.loadString(context, "sessionid");
		amount = getIntent().getIntExtra("amount", 0);

		// view
		TextView tv_coin = (TextView) findViewById(R.id.tv_coin);
		tv_coin.setText(amount + "个");
		text_number = (EditText) findViewById(R.id.text_number);
		text_code = (EditText) findViewById(R.id.text_code);
		but_getCode = (Button) findViewById(R.id.but_getCode);

		// Prefills the phone number saved by the last successful code request.
		String number = SharedPreferencesUtil.loadString(context, "WoNumber");
		if (number != null) {
			text_number.setText(number);
		}

		timer = new Timer();
	}

	@Override
	protected void onResume() {
		// Ticks every second after a one-second delay; the TimerTask runs on the timer's own
		// thread, so it only posts to timerHandler, which changes the button on the main thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// run()在另一个线程中执行
				timerHandler.sendEmptyMessage(0);
			}
		}, 1000, 1000); // 每隔1000ms执行一次run()

		super.onResume();
	}

	@Override
	protected void onPause() {
		// Stops the ticks while the screen is hidden; the countdown is computed from orderTime, so
		// it shows the right value again on resume.
		timer.cancel();
		// 已取消的Timer不能再调度，为下次onResume准备新的
		timer = new Timer();

		super.onPause();
	}

	public void toBack(View view) {
		finish();
	}

	public void getCode(View view) {
		// Only the length is checked: exactly 11 characters, with no digit check.
		if (text_number.getText().length() != 11) {
			Toast.makeText(context, "手机号码无效", Toast.LENGTH_SHORT).show();
		} else {
			if (NetUtil.checkNet(this)) {
				// Clearing the old order first makes confirm reject the previous code while this
				// request is pending, and lets getCodeHandler re-enable the button if the request
				// fails.
				orderNum = null;
				but_getCode.setEnabled(false);
				waitDialog = DialogUtil.createLoadingDialog(context);
				waitDialog.show();

				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Map<String, Object> bodyMap = new HashMap<String, Object>();
							bodyMap.put("uid", uid);
							bodyMap.put("sessionid", sessionid);
							bodyMap.put("amount", amount);
							bodyMap.put("paymentuser", text_number.getText()
									.toString());
							String msg = InterfaceUtil.sendRequest(context,
									"payment/wogetcode", bodyMap);
							RespWoGetCode resp = JsonUtil
									.deserializeObject(msg,
											RespWoGetCode.class, null);
							// what 0 carries the parsed response; what -1 marks any exception,
							// including a parse failure.
							getCodeHandler.sendMessage(getCodeHandler
									.obtainMessage(0, resp));
						} catch (Exception e) {
							getCodeHandler.sendEmptyMessage(-1);
							FaultCollectUtil
									.regAndSendErrRec(context, e);
						}
					}
				}).start();
			}
		}

	}

	public void confirm(View view) {
		// Confirm needs an order number from a successful code request and a code of exactly 3
		// characters.
		if (orderNum == null || text_code.getText().length() != 3) {
			Toast.makeText(context, "验证码无效", Toast.LENGTH_SHORT).show();
		} else {
			if (NetUtil.checkNet(this)) {
				but_getCode.setEnabled(false);
				waitDialog = DialogUtil.createLoadingDialog(context);
				waitDialog.show();

				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Map<String, Object> bodyMap = new HashMap<String, Object>();
							bodyMap.put("uid", uid);
							bodyMap.put("sessionid", sessionid);
							bodyMap.put("ordernum", orderNum);
							bodyMap.put("code", text_code.getText().toString());
							String msg = InterfaceUtil.sendRequest(context,
									"payment/wocheckcode", bodyMap);
							RespWoGetCode resp = JsonUtil
									.deserializeObject(msg,
											RespWoGetCode.class, null);
							confirmHandler.sendMessage(getCodeHandler
									.obtainMessage(0, resp));
						} catch (Exception e) {
							confirmHandler.sendEmptyMessage(-1);
							FaultCollectUtil
									.regAndSendErrRec(context, e);
						}
					}
				}).start();
			}
		}

	}

	private Handler getCodeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			DialogUtil.dismissDialog(waitDialog);
			if (msg.what == 0) {
				RespWoGetCode resp = (RespWoGetCode) msg.obj;
				// rcode is parsed as an integer, so a zero-padded code such as "0000" counts as 0.
				int rcode = Integer.parseInt(resp.getRcode());
				if (rcode == 0) {
					orderNum = resp.getOrdernum();
					orderTime = new Date();
					// Saving the number only on success means the prefill in onCreate reflects the
					// last number that actually got a code.
					SharedPreferencesUtil.saveString(context, "WoNumber",
							text_number.getText().toString());
					Toast.makeText(context, "验证码已发送", Toast.LENGTH_LONG).show();
				} else if (rcode == 9945) {
					Toast.makeText(context, resp.getMsg(), Toast.LENGTH_LONG)
							.show();
				} else if (rcode == 9998) {
					AuthUtil.loginOut(context);
				} else {
					Toast.makeText(context, "连接失败，请稍后重试！", Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(context, "连接失败，请稍后重试！", Toast.LENGTH_LONG)
						.show();
			}

			// After a success orderNum is set, so the button stays disabled until timerHandler
			// ends the countdown.
			if (orderNum == null) {
				but_getCode.setEnabled(true);
			}
		}

	};

	private Handler confirmHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			DialogUtil.dismissDialog(waitDialog);
			if (msg.what == 0) {
				RespWoGetCode resp = (RespWoGetCode) msg.obj;
				int rcode = Integer.parseInt(resp.getRcode());
				if (rcode == 0) {
					Toast.makeText(context, "支付成功", Toast.LENGTH_LONG).show();
					// The screen closes only on a successful payment; other results leave it open
					// to retry.
					finish();
				} else if (rcode == 9945) {
					Toast.makeText(context, resp.getMsg(), Toast.LENGTH_LONG)
							.show();
				} else if (rcode == 9998) {
					AuthUtil.loginOut(context);
				} else {
					Toast.makeText(context, "连接失败，请稍后重试！", Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(context, "连接失败，请稍后重试！", Toast.LENGTH_LONG)
						.show();
			}

			// Once the countdown has ended nothing else re-enables the button.
			if (orderTime == null) {
				but_getCode.setEnabled(true);
			}
		}

	};

	private Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Does nothing until a code has been sent, and nothing after the countdown ends
			// because orderTime is then null.
			if (orderNum != null && orderTime != null) {
				Date now = new Date();
				// Whole seconds since the order: for example 25,400 ms gives 25, so the button
				// reads 重新发送35; at 60 or more it resets.
				long nowSecond = (now.getTime() - orderTime.getTime()) / 1000;
				if (nowSecond < 60) {
					but_getCode.setText("重新发送" + (60 - nowSecond));
				} else {
					but_getCode.setEnabled(true);
					but_getCode.setText("获取验证码");
					// Clearing orderTime stops further updates but keeps orderNum, so confirm
					// still works with the code already sent.
					orderTime = null;
				}
			}
		}
	};
}
