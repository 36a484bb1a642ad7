/*
 * Final step of password recovery: the user enters a new password, which is checked for length,
 * stored locally, hashed and sent to the "authen/repwd" endpoint with the number passed in by the
 * previous screen. The request runs on a worker thread. Its outcome comes back to the UI thread as
 * a message to handler, which closes the loading dialog and either shows an error or reports
 * success to the caller and finishes.
 */
package cn.net.fendario.xrbridge.regist;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.RespRcode;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.Md5Util;
import cn.net.fendario.xrbridge.util.NetUtil;

import com.baidu.mobstat.StatService;
import com.caltario.file.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @ClassName: SetNewPwdActivity
 * @Description: 找回密码重设密码
 * 
 */
public class SetNewPwdActivity extends Activity {

	// 新密码
	private EditText pwdExt;

	/**
	 * Filled from the "msisdn" intent extra in onCreate and sent unchanged in the reset request.
	 */
	private String msisdn;

	/**
	 * Set on the UI thread in toSetPwd and read later by the worker thread in repwd.
	 */
	private String pVal;

	private Dialog waitDialog;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_new_pwd);

		msisdn = getIntent().getStringExtra("msisdn");
		((TextView) findViewById(R.id.tv_headTitle)).setText("设置新密码");

		pwdExt = (EditText) findViewById(R.id.password);
	}

	// 提交
	public void toSetPwd(View v) {
		try {
			pVal = pwdExt.getText().toString().trim();
			// Only a minimum is enforced: after trimming, an empty value or one under six
			// characters, such as "abc12", shows the hint and stops here.
			if ("".equals(pVal) || pVal.length() < 6) {
				RcodeUtil.showMsg(this, "请输入6-16位新密码！");
				return;
			}
			// Stored before the network check, so the value is kept even if the request never
			// starts.
			SharedPreferencesUtil.saveString(this, "pVal", pVal);
			if (!NetUtil.checkNetAvailable(this)) {
				RcodeUtil.showMsg(SetNewPwdActivity.this, getResources()
						.getString(R.string.net_error));
				return;
			}
			waitDialog = DialogUtil.createLoadingDialog(this);
			waitDialog.show();
			repwd();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void repwd() {
		// Results reach the UI only through handler: what 1 means success, and what 0 carries the
		// message text in obj.
		new Thread(new Runnable() {
			public void run() {
				try {
					Map<String, Object> bodyMap = new HashMap<String, Object>();
					bodyMap.put("msisdn", msisdn);
					bodyMap.put("pwd", Md5Util.md5(pVal.getBytes()));
					String json = InterfaceUtil.sendRequest(
							SetNewPwdActivity.this, "authen/repwd", bodyMap);
					RespRcode res = JsonUtil.deserializeObject(
							json, RespRcode.class, null);
					// "0000" is the only success code. Any other code is mapped to text by
					// RcodeUtil, except "9999", which gets a fixed failure text.
					if ("0000".equals(res.getRcode())) {
						handler.sendEmptyMessage(1);
					} else {
						String rcodeStr = RcodeUtil
								.getRcodeStr(res.getRcode());
						if ("9999".equals(res.getRcode())) {
							rcodeStr = "设置失败！";
						}
						Message msg = handler.obtainMessage(0, rcodeStr);
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					// Any exception, including a failed parse, still sends what 0 so the dialog is
					// closed, and the error is then logged and reported.
					Message msg = handler.obtainMessage(0, "连接失败，请稍后重试！");
					handler.sendMessage(msg);
					Log.e("repwd", "接口通讯异常", e);
					FaultCollectUtil.regAndSendErrRec(
							SetNewPwdActivity.this, e);
				}
			}
		}).start();
	}

	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			DialogUtil.dismissDialog(waitDialog);
			switch (msg.what) {
			case 0:
				RcodeUtil.showMsg(SetNewPwdActivity.this, (String) msg.obj);
				break;
			case 1:
				StatService.onEvent(SetNewPwdActivity.this, "findPwd", "找回密码",
						1);
				RcodeUtil.showMsg(SetNewPwdActivity.this, "密码设置成功！");
				// Result code 1 with the original intent tells the calling screen that the reset
				// succeeded.
				SetNewPwdActivity.this.setResult(1, getIntent());
				SetNewPwdActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};

	// 清空
	public void toClear(View v) {

		pwdExt.setText("");
	}

	// 返回
	public void toBack(View v) {
		this.finish();
	}

	public void onDestroy() {
		super.onDestroy();
		// Hands handler to HandlerUtil because the worker thread may still post a reply after the
		// screen is gone.
		HandlerUtil.stopHandler(handler);
	}

}
