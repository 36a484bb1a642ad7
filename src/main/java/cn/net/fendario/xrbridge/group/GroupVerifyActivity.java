/*
 * Checks a typed password against the pwd extra that GroupSearchActivity sends and, only on a
 * match, posts "group/searchadd" on a worker thread. The handler turns the reply into a toast or a
 * logout. On success it opens GroupInfoActivity with the gid, gname and gurl from the intent and
 * returns result 1 so the caller closes too. The clickable flag blocks repeat submissions while a
 * request is pending.
 */
package cn.net.fendario.xrbridge.group;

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

import java.util.HashMap;
import java.util.Map;

public class GroupVerifyActivity extends Activity {
	private Context context;
	private Dialog waitDialog;
	private int uid;
	private String sessionid;
	private EditText et_send_msg;
	private int gid;
	private String gname;
	private String gurl;
	private String pwd;
	/**
	 * True at start, false once a request is sent, and set back to true by the handler on any
	 * message.
	 */
	private boolean clickable = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.group_verify);

		et_send_msg = (EditText) findViewById(R.id.et_send_msg);

		context = this;
		uid = SharedPreferencesUtil.loadInt(context, "uid");
		sessionid = SharedPreferencesUtil.loadString(context, "sessionid");
		// Extras come from GroupSearchActivity's row click, and gid defaults to 0 when missing.
		gid = getIntent().getIntExtra("gid", 0);
		gname = getIntent().getStringExtra("gname");
		gurl = getIntent().getStringExtra("gurl");
		pwd = getIntent().getStringExtra("pwd");
		TextView tv_head = (TextView) findViewById(R.id.tv_headTitle);
		tv_head.setText("验证申请");

	}

	public void OnRight(View v) {
		try {
			// Taps while a request is pending are ignored.
			if (clickable) {
				if (!NetUtil.checkNetAvailable(this)) {
					showMsg(getResources().getString(R.string.net_error));
				} else {
					String sendMsg = et_send_msg.getText().toString().trim();
					// Only the input is trimmed, so pwd "123456" matches " 123456 ". The typed
					// text itself is not sent: the body holds only uid, sessionid and gid.
					if (!pwd.equals(sendMsg)) {
						showMsg("验证失败，请重新输入");
					} else {
						clickable = false;
						waitDialog = DialogUtil.createLoadingDialog(this);
						waitDialog.show();
						groupSearchAdd();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void groupSearchAdd() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, Object> bodyMap = new HashMap<String, Object>();
					bodyMap.put("uid", uid);
					bodyMap.put("sessionid", sessionid);
					bodyMap.put("gid", gid);
					// Rcode "0000" posts 0, "9998" posts 2 and "9934" posts 5. Any other rcode or
					// exception falls through to 1.
					String msg = InterfaceUtil.sendRequest(
							GroupVerifyActivity.this, "group/searchadd", bodyMap);
					RespRcode resp = JsonUtil.deserializeObject(msg,
							RespRcode.class, null);
					if ("0000".equals(resp.getRcode())) {
						handler.sendEmptyMessage(0);
						return;
					} else if ("9998".equals(resp.getRcode())) {
						handler.sendEmptyMessage(2);
						return;
					} else if ("9934".equals(resp.getRcode())) {
						handler.sendEmptyMessage(5);
						return;
					}
				} catch (Exception e) {
					Log.e("group/searchadd", "接口通讯异常", e);
					FaultCollectUtil.regAndSendErrRec(
							GroupVerifyActivity.this, e);
				}
				handler.sendEmptyMessage(1);
			}
		}).start();
	}

	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			DialogUtil.dismissDialog(waitDialog);
			// Reset before the switch, so every outcome, including a failure, re-enables the
			// button.
			clickable = true;

			switch (msg.what) {
			case 0:
				showMsg("操作成功！");
				Intent it = new Intent(GroupVerifyActivity.this,
						GroupInfoActivity.class);
				it.putExtra("uid", uid);
				it.putExtra("sessionid", sessionid);
				it.putExtra("gid", gid);
				it.putExtra("gname", gname);
				it.putExtra("gurl", gurl);
				startActivity(it);
				// Result 1 under GroupSearchActivity's request code 1 makes that screen finish as
				// well.
				setResult(1, getIntent());
				finish();

				break;
			case 1:
				showMsg("操作失败，请稍后重试！");
				break;
			case 2:
				AuthUtil.loginOut(GroupVerifyActivity.this);
				break;
			case 5:
				showMsg("群组成员已达上限！");
				break;

			}
		}
	};

	private void showMsg(String str) {
		Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
	}

	public void toBack(View view) {
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The join thread may still post after destruction, so the handler is handed to
		// HandlerUtil.stopHandler.
		HandlerUtil.stopHandler(handler);
	}
}
