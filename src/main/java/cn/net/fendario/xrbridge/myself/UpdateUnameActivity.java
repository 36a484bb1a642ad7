/*
 * Lets the user change their nickname and returns the outcome to the screen that opened it.
 * OnRight checks the trimmed text and passes it to sendMsg. sendMsg shows a loading dialog, builds
 * a Handler and calls groupUpdate, which posts the request on a background thread and replies with
 * message 1 (the parsed response) or -1 (an exception). On success the Handler stores the new name
 * in preferences and closes the screen through back with save set to true.
 */
package cn.net.fendario.xrbridge.myself;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.RespRcodeMsg;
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
 * 修改昵称
 *
 */
public class UpdateUnameActivity extends Activity {
	private final static String TAG = "SendVerifyActivity";
	private Context context;
	private int uid=0;
	private String sessionid;
	private String unameOld;
	private EditText et_send_msg;
	/**
	 * Blocks a second save while a request is in flight. It is cleared as soon as the Handler gets
	 * either reply.
	 */
	private boolean reclick = true;
	private Handler handler;
	private Button btnRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_name);
		((TextView)findViewById(R.id.tv_headTitle)).setText("修改昵称");
		btnRight = (Button) findViewById(R.id.btn_right);
		btnRight.setBackgroundResource(R.drawable.btn_right2);
		btnRight.setText("保存");
		context = this;
		et_send_msg = (EditText) findViewById(R.id.et_send_msg);
		uid = SharedPreferencesUtil.loadInt(this, "uid");
		sessionid = SharedPreferencesUtil.loadString(this, "sessionid");
		
		unameOld=SharedPreferencesUtil.loadString(this, "uname");
        et_send_msg.setText(unameOld);
        // Puts the cursor at the end of the current nickname.
        et_send_msg.setSelection(unameOld.length());
	}

	/**
	 * The comparison with the old name is exact and case-sensitive, so "Bob" in place of "bob" is
	 * sent, even though the stored name is lowercased on success.
	 */
	public void OnRight(View v) {
		final String sendMsg = et_send_msg.getText().toString().trim();
		if(StringUtil.isEmptyOrNull(sendMsg)){
			Toast.makeText(getApplicationContext(), "昵称不能为空！",
					Toast.LENGTH_LONG).show();
		}else if(sendMsg.equals(unameOld)){
			Toast.makeText(getApplicationContext(), "昵称未经修改！",
					Toast.LENGTH_LONG).show();
		}else{
			sendMsg(sendMsg);
		}
	}
	
	private void sendMsg(final String sendMsg) {
		try {
			if (NetUtil.checkNet(UpdateUnameActivity.this)) {
				// A second press while reclick is false does nothing: no dialog, no request.
				if (reclick) {
					reclick = false;
					final Dialog waitdialog = DialogUtil
							.createLoadingDialog(context);
					waitdialog.show();
					handler = new Handler() {
						public void handleMessage(Message msg) {
							DialogUtil.dismissDialog(waitdialog);
							// The dialog is dismissed and saving is allowed again before the
							// result is checked, so every reply, success or failure, frees the
							// button.
							reclick = true;
							switch (msg.what) {
							case -1:
								Toast.makeText(context, R.string.server_error,
										Toast.LENGTH_SHORT).show();
								break;
							case 1:
								RespRcodeMsg res = (RespRcodeMsg) msg.obj;
								if ("0000".equals(res.getRcode())) {
									Toast.makeText(context, "改名卡-1，昵称修改成功！",
											Toast.LENGTH_SHORT).show();
									// "uname" stores the lowercased name, which is what later
									// edits compare against, while "uVal" keeps the name exactly
									// as typed.
									SharedPreferencesUtil.saveString(context, "uname", sendMsg.toLowerCase());
									SharedPreferencesUtil.saveString(context, "uVal", sendMsg);
									back(true,sendMsg.toLowerCase());
								} else if ("9998".equals(res.getRcode())) {
									// Code "9998" logs the user out instead of showing a message,
									// "9945" shows the server's own message and any other code
									// shows a generic failure.
									AuthUtil.loginOut(context);
								} else if("9945".equals(res.getRcode())){
									Toast.makeText(context, res.getMsg(),
											Toast.LENGTH_SHORT).show();
								}else {
									Toast.makeText(context, "修改失败，请稍后重试！",
											Toast.LENGTH_SHORT).show();
								}
								break;
							default:
								break;
							}
						}
					};
					groupUpdate(handler,sendMsg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the request from the stored uid and sessionid and the new name. It always replies to
	 * the Handler, with message 1 holding the response or -1 when sending or parsing throws.
	 */
	public void groupUpdate(final Handler handler,final String sendMsg) {
		new Thread(new Runnable() {
			public void run() {
				try {
					Map<String, Object> bodyMap = new HashMap<String, Object>();
					bodyMap.put("uid", uid);
					bodyMap.put("sessionid", sessionid);
					bodyMap.put("username", sendMsg);
					String msg = InterfaceUtil.sendRequest(
							context,
							"ucenter/setusername", bodyMap);

					RespRcodeMsg resp = (RespRcodeMsg) JsonUtil
							.deserializeObject(msg, RespRcodeMsg.class, null);
					handler.sendMessage(handler.obtainMessage(
							1, resp));
				} catch (Exception e) {
					Log.e(TAG, "接口通讯异常", e);
					FaultCollectUtil.regAndSendErrRec(context, e);
					handler.sendEmptyMessage(-1);
				}
			}
		}).start();
	}
	
	public void clear(View view) {
		et_send_msg.setText("");
	}
	
	public void toBack(View view) {
		back(false,null);
	}
	
	/**
	 * Always returns RESULT_OK. The "data" extra tells the caller whether a new name was saved,
	 * and "name" holds the lowercased name, or null when the user backed out.
	 */
	private void back(boolean save,String name){
		Intent intent=new Intent(context, MyPurseActivity.class);
  		intent.putExtra("data", save);
  		intent.putExtra("name", name);
		setResult(Activity.RESULT_OK,intent);
  		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			back(false,null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Passes the Handler to HandlerUtil.stopHandler when the screen is destroyed. The field is
		// still null if no save was ever started.
		HandlerUtil.stopHandler(handler);
	}
	
}
