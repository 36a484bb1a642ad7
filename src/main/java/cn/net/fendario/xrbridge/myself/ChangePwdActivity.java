/*
 * Lets a logged-in user change the password. changePwd checks the network and validates the three
 * fields with check. It then sends MD5 digests of the old and new passwords to ucenter/chgpwd on a
 * new thread, along with the stored uid and sessionid. The thread maps the reply code to a message
 * for handler: success opens a dialog that closes the screen, 1008 and other failures show a
 * toast, and 9998 logs the user out.
 */
package cn.net.fendario.xrbridge.myself;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.RespRcode;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.util.AuthUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.Md5Util;
import cn.net.fendario.xrbridge.util.NetUtil;

import com.caltario.file.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码
 */
public class ChangePwdActivity extends Activity{
	
	private static final String TAG = "ChangePwdActivity";
	private Context context;
	private TextView head;
	public EditText oldpwd;
	public EditText newpwd;
	public EditText confirmpwd;
	
	public int uid;
	public String sessionid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepwd);
		context = this;
		uid = SharedPreferencesUtil.loadInt(context,"uid");
		sessionid = SharedPreferencesUtil.loadString(context, "sessionid");
		head = (TextView) findViewById(R.id.tv_headTitle);
		head.setText("修改密码");
		oldpwd = (EditText)findViewById(R.id.oldpwd);
		newpwd = (EditText)findViewById(R.id.newpwd);
		confirmpwd = (EditText)findViewById(R.id.confirmpwd);
	}
	
	public void toBack(View v) {
		finish();
	}
	
	/**
	 * Click handler of the change button. With no network it only shows net_error, and failed
	 * validation starts no request.
	 */
	public void changePwd(View v) {
		if (!NetUtil.checkNetAvailable(this)) {
			Toast.makeText(this, R.string.net_error, Toast.LENGTH_SHORT).show();
		} else {
			// Final copies are read on the main thread, so the worker thread never touches the
			// views.
			final String oldpwdText = oldpwd.getText().toString();
			final String newpwdText = newpwd.getText().toString();
			String confirmpwdText = confirmpwd.getText().toString();
			if (check(oldpwdText, newpwdText, confirmpwdText)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Map<String, Object> bodyMap = new HashMap<String, Object>();
							bodyMap.put("uid", uid);
							bodyMap.put("sessionid", sessionid);
							// Only digests are sent. getBytes uses the platform default charset,
							// so the digest depends on that charset as well as on the text.
							bodyMap.put("oldpwd", Md5Util.md5(oldpwdText.getBytes()));
							bodyMap.put("newpwd", Md5Util.md5(newpwdText.getBytes()));
							// A base address is passed here together with the path.
							String json = InterfaceUtil.sendRequest(ChangePwdActivity.this, "http://www.bridge-app.example/bs/", "ucenter/chgpwd" ,bodyMap);
							RespRcode res = JsonUtil.deserializeObject(json, RespRcode.class, null);
							
							if("0000".equals(res.getRcode())) {
								handler.sendEmptyMessage(1);
							} else if ("1008".equals(res.getRcode())){
								Message msg = handler.obtainMessage(0, "原密码错误！");
								handler.sendMessage(msg);
							} else if ("9998".equals(res.getRcode())) {
								Message msg = new Message();
								msg.what = 9998;
								handler.sendMessage(msg);
							} else {
								Message msg = handler.obtainMessage(0, "连接失败，请稍后重试！");
								handler.sendMessage(msg);
							}
						} catch (Exception e) {
							Log.e(TAG, "", e);
							Message msg = handler.obtainMessage(0, "连接失败，请稍后重试！");
							handler.sendMessage(msg);
							FaultCollectUtil.regAndSendErrRec(ChangePwdActivity.this, e);
						}
					}
				}).start();
			}
		}
	}
	
	/**
	 * Checks the fields in a fixed order, shows the first problem as a toast, and returns true
	 * only when all checks pass. Example: a new password of 12345 fails on length with the
	 * at-least-6 message, and new 123456 with confirm 1234567 fails on the mismatch.
	 */
	private boolean check(String oldpwdText, String newpwdText, String confirmpwdText) {
		boolean res = false;
		if (!isNotEmpty(oldpwdText)) {
			showAlert("请输入旧密码！");
		} else if (!isNotEmpty(newpwdText)) {
			showAlert("请输入新密码！");
		} else if (newpwdText.length() < 6) {
			showAlert("密码至少6位！");
		} else if (newpwdText.length() > 16) {
			showAlert("密码不能超过16位！");
		} else if (!isNotEmpty(confirmpwdText)) {
			showAlert("请输入确认密码！");
		} else if (newpwdText.equals(oldpwdText)) {
			showAlert("原密码与新密码一致！");
		} else if (!newpwdText.equals(confirmpwdText)) {
			showAlert("新密码与确认密码不一致！");
		} else {
			res = true;
		}
		return res;
	}
	
	private void showAlert(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * False for null and for text made only of whitespace.
	 */
	private boolean isNotEmpty(String str) {
		return null != str && !"".equals(str.trim());
	}
	
	/**
	 * Main-thread side of the request: what 0 shows the String in obj, 1 shows the success dialog,
	 * 9998 logs out, and other codes are ignored.
	 */
	protected Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 0:
				showAlert((String)msg.obj);
				break;
			case 1:
				new AlertDialog.Builder(ChangePwdActivity.this).setMessage("密码修改成功！")
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The screen closes only after the user confirms the success dialog.
						finish();
					}
				}).show();
				break;
			case 9998:
				AuthUtil.loginOut(ChangePwdActivity.this);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The worker thread is not cancelled, so the handler goes to HandlerUtil.stopHandler when
		// the screen ends.
		HandlerUtil.stopHandler(handler);
	}
}
