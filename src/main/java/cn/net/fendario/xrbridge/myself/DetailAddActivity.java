/*
 * Lets the user submit a single profile value: a real name when the `type` extra is 1, otherwise a
 * member number limited to six digits. The submit button is disabled until the confirmation dialog
 * is answered through `refreshActivity`. A "right" answer starts `add()`, which sends the request
 * on a worker thread behind a loading dialog. `handler` dismisses the dialog and either returns
 * the text to the caller or re-enables the button. Every exit goes through `back()`, which always
 * sets `RESULT_OK`.
 */
package cn.net.fendario.xrbridge.myself;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.RespRcode;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.util.AuthUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.MyDialogListener;
import cn.net.fendario.xrbridge.util.NetUtil;
import cn.net.fendario.xrbridge.util.SysUtil;

import com.caltario.file.SharedPreferencesUtil;
import com.caltario.text.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class DetailAddActivity extends Activity implements MyDialogListener {

	private EditText et_send_msg;
	private Button btn_right;
	private Context context;
	/**
	 * Entered text, read by the worker thread and returned by `back()` on success.
	 */
	private String textr;
	/**
	 * Intent extra, 0 if absent; 1 selects the real-name field and endpoint, and any other value
	 * uses the number field.
	 */
	private int type = 0;
	private Dialog waitDialog;
	private int uid = 0;
	private String sessionid;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup_add);
		type = getIntent().getIntExtra("type", 0);
		TextView txtTitle = (TextView) findViewById(R.id.tv_headTitle);
		txtTitle.setText(getIntent().getStringExtra("title"));
		btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setText("完成");

		et_send_msg = (EditText) findViewById(R.id.et_send_msg);
		context = this;
		uid = SharedPreferencesUtil.loadInt(context, "uid");
		sessionid = SharedPreferencesUtil.loadString(context, "sessionid");
		if (type == 1) {
			et_send_msg.setHint("请输入真实姓名");
		} else {
			et_send_msg.setHint("请输入中国桥牌协会会员号");
			et_send_msg.setInputType(InputType.TYPE_CLASS_NUMBER);
			// Number mode accepts digits only, at most 6 characters.
			et_send_msg.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		}
	}

	public void OnRight(View v) {
		textr = et_send_msg.getText().toString();
		if (StringUtil.isEmptyOrNull(textr)) {
			SysUtil.showMsg(context, "提交内容不能为空！");
		} else {
			// Disabled before the dialog opens so repeated taps can't open several confirmations;
			// every failure path turns it back on.
			btn_right.setClickable(false);
			DialogUtil.createDialog(context, "提交后将不能修改，是否提交？", "取消", "提交", "left", "right", this);
		}
	}

	public void clear(View view) {
		et_send_msg.setText("");
	}

	public void toBack(View view) {
		back(null);
	}

	/**
	 * The result is always `RESULT_OK`; "data" is null on back or cancel and the submitted text on
	 * success, so the caller tells them apart by null.
	 */
	private void back(String data) {
		Intent intent = new Intent(context, UpdateUserImgActivity.class);
		intent.putExtra("data", data);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void add() {
		try {
			if (NetUtil.checkNet(this)) {
				waitDialog = DialogUtil.createLoadingDialog(context);
				// Not cancelable, so the screen stays blocked until `handler` dismisses it.
				waitDialog.setCancelable(false);
				waitDialog.show();
				new Thread(new Runnable() {
					public void run() {
						Message msgs = new Message();
						try {
							Map<String, Object> bodyMap = new HashMap<String, Object>();
							bodyMap.put("uid", uid);
							bodyMap.put("sessionid", sessionid);
							// The parameter name and endpoint are picked separately. Type 1 sends
							// "realname" to `ucenter/setrealname`, and type 2 sends "zqxmno" to
							// `ucenter/setzqxmno`.
							if (type == 1) {
								bodyMap.put("realname", textr);
							} else {
								bodyMap.put("zqxmno", textr);
							}
							String method = "ucenter/setrealname";
							if (type == 2) {
								method = "ucenter/setzqxmno";
							}
							String msg = InterfaceUtil.sendRequest(context, method, bodyMap);
							RespRcode resp = JsonUtil.deserializeObject(msg, RespRcode.class, null);
							// `arg1` 0 carries the parsed response in `obj`; -1 marks a failed
							// request with no `obj`.
							msgs.arg1 = 0;
							msgs.obj = resp;
							handler.sendMessage(msgs);
						} catch (Exception e) {
							msgs.arg1 = -1;
							handler.sendMessage(msgs);
							FaultCollectUtil.regAndSendErrRec(context, e);
						}
					}
				}).start();
			} else {
				btn_right.setClickable(true);
			}
		} catch (Exception e) {
			FaultCollectUtil.regAndSendErrRec(context, e);
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismissed first, for every outcome.
			DialogUtil.dismissDialog(waitDialog);
			if (msg.arg1 == 0) {
				RespRcode resp = (RespRcode) msg.obj;
				if ("0000".equals(resp.getRcode())) {
					Toast.makeText(context, "提交成功！", Toast.LENGTH_LONG).show();
					back(textr);
				} else if ("9998".equals(resp.getRcode())) {
					// Session rejected: logs out; the button stays disabled.
					AuthUtil.loginOut(context);
				} else {
					btn_right.setClickable(true);
					Toast.makeText(context, "连接失败，请稍后重试！", Toast.LENGTH_LONG).show();
				}
			} else {
				btn_right.setClickable(true);
				Toast.makeText(context, "连接失败，请稍后重试！", Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	public void onDestroy() {
		HandlerUtil.stopHandler(handler);
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is intercepted so it returns a null result like `toBack`; key repeats from a held
		// key are ignored.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {// 监控/拦截/屏蔽返回键
			back(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void refreshActivity(String text) {
		// "right" is the tag given to the "提交" button in `OnRight`; any other answer only
		// re-enables submit.
		if ("right".equals(text)) {
			add();
		} else {
			btn_right.setClickable(true);
		}
	}
}
