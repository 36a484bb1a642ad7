/*
 * Shows bank payment details for the logged-in user. onCreate reads uid and sessionid from shared
 * preferences, then getInputInfo posts them to the payment/bankinfo endpoint on a worker thread.
 * The parsed RespPayInfo reaches infoHandler on the main thread, which closes the loading dialog
 * and then either fills tv_pay_info or routes the result code or error.
 */
package cn.net.fendario.xrbridge.myself;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.RespPayInfo;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;
import cn.net.fendario.xrbridge.util.SysUtil;

import com.caltario.file.SharedPreferencesUtil;
import com.caltario.text.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class RemitActivity extends Activity {

	private static final String TAG = "RemitActivity";

	private Context context;
	private int uid;
	private String sessionid;
	private Dialog waitDialog;
	private TextView tv_pay_info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myself_remit);

		((TextView) findViewById(R.id.tv_headTitle)).setText("银行付款");

		tv_pay_info = (TextView) findViewById(R.id.tv_pay_info);
		context = this;
		this.uid = SharedPreferencesUtil.loadInt(this, "uid");
		this.sessionid = SharedPreferencesUtil.loadString(this, "sessionid");

		getInputInfo();

	}

	/**
	 * Does nothing when NetUtil.checkNet fails, so no dialog is shown and the text view keeps its
	 * layout content.
	 */
	private void getInputInfo() {
		if (NetUtil.checkNet(this)) {
			waitDialog = DialogUtil.createLoadingDialog(context);
			waitDialog.show();
			// The request runs off the main thread, and results come back only as infoHandler
			// messages: what 0 carries the RespPayInfo, and -1 covers any exception from sending
			// or parsing.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Map<String, Object> bodyMap = new HashMap<String, Object>();
						bodyMap.put("uid", uid);
						bodyMap.put("sessionid", sessionid);

						String msg = InterfaceUtil.sendRequest(context,
								"payment/bankinfo", bodyMap);
						RespPayInfo resp = (RespPayInfo) JsonUtil.deserializeObject(msg,
								RespPayInfo.class, null);
						infoHandler.sendMessage(infoHandler.obtainMessage(0, resp));

					} catch (Exception e) {
						Log.e(TAG, "接口通讯异常", e);
						infoHandler.sendEmptyMessage(-1);
						FaultCollectUtil.regAndSendErrRec(context, e);
					}

				}
			}).start();

		}
	}

	private Handler infoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed first on every message, so both success and failure close
			// the spinner.
			DialogUtil.dismissDialog(waitDialog);
			if (msg.what == 0) {
				RespPayInfo resp = (RespPayInfo) msg.obj;
				if ("0000".equals(resp.getRcode())) {
					String msgStr = resp.getMsg();
					if (!StringUtil.isEmptyOrNull(msgStr)) {
						// The server text uses | as a line separator, so "Bank A|Acct 123" becomes
						// two lines; an empty or null message leaves the view unchanged.
						msgStr = msgStr.replace("|", "\n");
						tv_pay_info.setText(msgStr);
					}
				} else {
					InterfaceUtil.defaultResultCode(context, resp.getRcode());
				}

			} else {
				SysUtil.showErrorMsg(context);
			}
		}
	};

	public void toBack(View v) {
		finish();
	}
}
