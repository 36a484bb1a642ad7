/*
 * Edits the remark name for friend fid. The field starts with the fname passed in, and the finish
 * button trims the text and posts it with uid, sessionid and fid to "friend/setnickname" on a
 * worker thread. On success the name is written to the local friend table and to shared
 * preferences before the activity closes. An empty name is replaced by the server's original name.
 * Results reach a main-thread Handler as 0, 1, "9998" or "9948".
 */
package cn.net.fendario.xrbridge.friend;

import android.app.Activity;
import android.app.Dialog;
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
import cn.net.fendario.xrbridge.entity.RespSetNickname;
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
 * 修改好友备注
 */
public class FriendsRemarkActivity extends Activity {

	private static final String TAG = "SendVerifyActivity";

	private EditText et_send_msg;
	private int fid = 0;
	private int uid = 0;
	private String sessionid,fname;
	/**
	 * Kept in a field so onDestroy can stop it.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_name);

		// 初始化Title
		TextView tv_headTitle = (TextView) findViewById(R.id.tv_headTitle);
		tv_headTitle.setText("修改备注");
		Button btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setText("完成");

		//获取操作ui
		et_send_msg = (EditText) findViewById(R.id.et_send_msg);
		// 程序内数据
		uid = SharedPreferencesUtil.loadInt(this, "uid");
		sessionid = SharedPreferencesUtil.loadString(this, "sessionid");
		// 跳转过来的数据
		fid = getIntent().getIntExtra("fid", 0);
		fname = getIntent().getStringExtra("fname");
		et_send_msg.setText(fname);
	}

	/**
	 * 完成按钮事件
	 */
	public void OnRight(View v) {
		// The text is trimmed; an empty result is still sent, and groupUpdate then stores the
		// server's original name locally.
		String sendMsg = et_send_msg.getText().toString().trim();
		sendMsg(sendMsg);
	}

	/**
	 * 发送请求
	 */
	private void sendMsg(final String sendMsg) {
		try {
			if (NetUtil.checkNet(FriendsRemarkActivity.this)) {
				final Dialog waitdialog = DialogUtil
						.createLoadingDialog(FriendsRemarkActivity.this);
				waitdialog.show();
				groupUpdateThread(handler = new Handler() {
					public void handleMessage(Message msg) {
						DialogUtil.dismissDialog(waitdialog);
						// The string codes are handled first and return; any other reply is the
						// Integer 0 (success, closes the screen) or 1 (failure toast).
						if (msg.obj != null && msg.obj instanceof String) {
							if(msg.obj.equals("9948")){
								Toast.makeText(getApplicationContext(), "连接失败或包含非法字符", Toast.LENGTH_SHORT).show();
								return;
							}else if (msg.obj.equals("9998")) {
							AuthUtil.loginOut(FriendsRemarkActivity.this);
							return;
						}
						}
						if ((Integer.valueOf(msg.obj.toString())) == 0) {
							Toast.makeText(getApplicationContext(), "修改成功",
									Toast.LENGTH_SHORT).show();
							FriendsRemarkActivity.this.finish();
						} else {
							Toast.makeText(getApplicationContext(), "修改失败，请稍后重试！",
									Toast.LENGTH_SHORT).show();
						}
					}
				}, sendMsg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 提交备注修改
	 * 
	 * @param handler
	 */
	private void groupUpdateThread(final Handler handler,final String sendMsg) {
		// Runs groupUpdate off the main thread and posts its return value to the handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.obj = groupUpdate(sendMsg);
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Returns 0 on "0000" after saving locally, the code string for "9998" or "9948", and 1 for
	 * any other code or an exception.
	 */
	public Object groupUpdate(String sendMsg) {
		try {
			Map<String, Object> bodyMap = new HashMap<String, Object>();
			bodyMap.put("uid", uid);
			bodyMap.put("sessionid", sessionid);
			bodyMap.put("fid", fid);
			bodyMap.put("nickname", sendMsg);
			String msg = InterfaceUtil.sendRequest(this, "friend/setnickname",
					bodyMap);
			RespSetNickname resp = JsonUtil.deserializeObject(msg,
					RespSetNickname.class, null);
			// The local writes happen on the worker thread before the reply is posted, so they are
			// done by the time the success toast closes the screen.
			if ("0000".equals(resp.getRcode())) {
				FriendDao friendService = new FriendDao(FriendsRemarkActivity.this);
				// Clearing the field reverts the stored name to resp.getOrignalname() instead of
				// saving an empty string.
				if(StringUtil.isEmptyOrNull(sendMsg))
					sendMsg = resp.getOrignalname();
				friendService.updateFname(fid, uid, sendMsg);
				//添加备注名称
				SharedPreferencesUtil.saveString(this, "nickname="+fid, sendMsg);
				return 0;
			} else if ("9998".equals(resp.getRcode())) {
				return resp.getRcode();
			}else if ("9948".equals(resp.getRcode())) {
				return resp.getRcode();
			}
		} catch (Exception e) {
			Log.e(TAG, "接口通讯异常", e);
			FaultCollectUtil.regAndSendErrRec(this, e);
		}
		return 1;
	}

	/**
	 * Only empties the field; nothing is sent until OnRight.
	 */
	public void clear(View view) {
		et_send_msg.setText("");
	}

	public void toBack(View view) {
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		HandlerUtil.stopHandler(handler);
	}
}
