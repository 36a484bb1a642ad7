/*
 * Lets the user edit their display name inside one group. The screen is seeded from the intent's
 * group id, group name and current name, plus the stored uid and sessionid. The right-hand button
 * trims the input, refuses an empty value, then posts a group update on a background thread. The
 * worker sends the outcome back through a Handler built for that request, which closes the loading
 * dialog and turns the returned code into a toast, a sign-out, or closing the screen.
 */
package cn.net.fendario.xrbridge.group;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import cn.net.fendario.xrbridge.util.NetUtil;

import com.caltario.file.SharedPreferencesUtil;
import com.caltario.text.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：群内昵称设置<br>
 */
public class NameInGroupActivity extends Activity {
	private static final String TAG = "SendVerifyActivity";
	private EditText et_send_msg;
	private Context context;
	private Handler updateHandler;

	private String sessionid;
	private int uid = 0;
	private int gid = 0;
	private String gname;
	private String mname;

	/**
	 * gid falls back to 0 when the intent lacks it; the field starts with mname, so an unchanged
	 * name can be submitted as is.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_name);
		context = this;
		TextView tv_headTitle = (TextView) findViewById(R.id.tv_headTitle);
		tv_headTitle.setText("群内昵称显示");

		Button btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setText("完成");

		et_send_msg = (EditText) findViewById(R.id.et_send_msg);
		gid = getIntent().getIntExtra("gid", 0);
		uid = SharedPreferencesUtil.loadInt(context, "uid");
		sessionid = SharedPreferencesUtil.loadString(context, "sessionid");
		gname = getIntent().getStringExtra("gname");
		mname = getIntent().getStringExtra("mname");
		et_send_msg.setText(mname);
	}

	/** 完成 */
	public void OnRight(View v) {
		// Trimming first means input of only spaces counts as empty and is refused.
		String sendMsg = et_send_msg.getText().toString().trim();
		if (StringUtil.isEmptyOrNull(sendMsg)) {
			Toast.makeText(getApplicationContext(), "昵称不能为空！", Toast.LENGTH_LONG).show();
		} else {
			sendMsg(sendMsg);
		}
	}

	private void sendMsg(String sendMsg) {
		try {
			// With no network nothing happens at all: no dialog and no request.
			if (NetUtil.checkNet(this)) {
				final Dialog waitdialog = DialogUtil.createLoadingDialog(this);
				waitdialog.show();
				// A new Handler is created per request and kept in updateHandler so onDestroy can
				// stop the latest one; it is created on the UI thread, so toasts and finish() run
				// there.
				updateHandler = new Handler() {

					public void handleMessage(Message msg) {
						// Dismissed before the switch, so the dialog closes for every message,
						// including unknown what values.
						DialogUtil.dismissDialog(waitdialog);
						switch (msg.what) {
						case -1:// 通讯异常
							Toast.makeText(getApplicationContext(), R.string.server_error, Toast.LENGTH_SHORT)
									.show();
							break;
						case 1:
							RespRcode res = (RespRcode) msg.obj;
							String rcode = res.getRcode();
							// Only "0000" closes the screen; "9998" signs the user out, and every
							// other code leaves the screen open for another try.
							if ("0000".equals(rcode)) {
								Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
								finish();
							} else if ("9998".equals(rcode)) {// 重新登录
								AuthUtil.loginOut(NameInGroupActivity.this);
							} else if ("9934".equals(rcode)) {
								Toast.makeText(getApplicationContext(), "群组成员已达上限！", Toast.LENGTH_SHORT)
										.show();
							} else {
								Toast.makeText(getApplicationContext(), "修改失败，请稍后重试！", Toast.LENGTH_SHORT)
										.show();
							}
							break;
						default:
							break;
						}
					}
				};
				groupUpdate(updateHandler, sendMsg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/******************** 接口相关 *****************************************************/
	/**
	 * 群内昵称接口通讯
	 * 
	 */
	public void groupUpdate(final Handler handler, final String sendMsg) {

		// The request blocks, so it runs off the UI thread and reports back only through handler.
		new Thread(new Runnable() {// 开启线程发送消息

			public void run() {
				try {
					Map<String, Object> bodyMap = new HashMap<String, Object>();
					bodyMap.put("uid", uid);
					bodyMap.put("sessionid", sessionid);
					bodyMap.put("gid", gid);
					// gname is sent unchanged next to the new member name, so the request also
					// carries the group's current name.
					bodyMap.put("gname", gname);
					bodyMap.put("mname", sendMsg);

					String msg = InterfaceUtil.sendRequest(NameInGroupActivity.this, "group/gupd", bodyMap);
					RespRcode resp = JsonUtil.deserializeObject(msg, RespRcode.class, null);
					// what=1 carries the parsed response; any exception while sending or parsing
					// instead logs, records the fault and posts -1.
					handler.sendMessage(handler.obtainMessage(1, resp));
				} catch (Exception e) {
					Log.e(TAG, "接口通讯异常", e);
					FaultCollectUtil.regAndSendErrRec(NameInGroupActivity.this, e);
					handler.sendEmptyMessage(-1);
				}
			}
		}).start();
	}

	/** 清空昵称 */
	public void clear(View view) {
		et_send_msg.setText("");
	}

	/** 返回 */
	public void toBack(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// updateHandler is still null here if no request was ever sent.
		HandlerUtil.stopHandler(updateHandler);
	}
}
