/*
 * Edits the join password of the group whose gid arrives in the intent. The field starts with the
 * pwd extra. OnRight checks the text and sends it to "group/gsetpwd" on a worker thread. The
 * handler parses the raw reply on the main thread and closes the screen on rcode "0000".
 */
package cn.net.fendario.xrbridge.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import cn.net.fendario.xrbridge.entity.RespGroupGinfo;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;

import com.caltario.file.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

public class GroupSetpwdActivity extends Activity {
	private static final String TAG = "GroupSetpwdActivity";
	private Context context;
	private int uid;
	private String sessionid;
	private EditText grouppwd;
	private Button btnRight;
	private int gid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_setpwd);
		context = this;
		Intent intent=getIntent();
		
		uid = SharedPreferencesUtil.loadInt(context, "uid");
		sessionid = SharedPreferencesUtil.loadString(context, "sessionid");
		// Defaults to 0 when the intent has no gid.
		gid=intent.getIntExtra("gid", 0);

		btnRight = (Button) findViewById(R.id.btn_right);
		btnRight.setText("完成");
		grouppwd = (EditText) findViewById(R.id.grouppwd);
		grouppwd.setText(intent.getStringExtra("pwd"));
		TextView tv_head = (TextView) findViewById(R.id.tv_headTitle);
		tv_head.setText("设置群口令");
	}

	public void toBack(View v) {
		finish();
	}

	/**
	 * Empties the field. A blank submission skips the format check in OnRight.
	 */
	public void clear(View v) {
		grouppwd.setText("");
	}

	public void OnRight(View v) {
		String pwd = grouppwd.getText().toString();
		// Only non-blank input must be exactly six digits: "123456" passes, while "12345" and
		// "12a456" are rejected. Blank input goes on unchecked.
		if (!"".equals(pwd.trim())) {
			if (!pwd.matches("\\d{6}")) {
				Toast.makeText(this, "群口令必须是6位数字！", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// When checkNet returns false, no request starts from here.
		if(NetUtil.checkNet(this)){
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Map<String, Object> bodyMap = new HashMap<String, Object>();
						bodyMap.put("uid", uid);
						bodyMap.put("sessionid", sessionid);
						bodyMap.put("gid", gid);
						bodyMap.put("pwd", grouppwd.getText().toString());
						String json = InterfaceUtil.sendRequest(GroupSetpwdActivity.this, "http://app.example/bs/", "group/gsetpwd",bodyMap);
						// The worker passes the reply text on unparsed as message 1, so parsing
						// and the rcode check happen on the main thread.
						handler.sendMessage(handler.obtainMessage(1, json));
					} catch (Exception e) {
						Log.e(TAG, "", e);
						// Any request exception becomes message -1, which shows the server error
						// toast.
						handler.sendEmptyMessage(-1);
						FaultCollectUtil.regAndSendErrRec(context, e);
					}
				}
			}).start();
		}
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				RespGroupGinfo res = null;
				String json = (String)msg.obj;
				try{
					res = (RespGroupGinfo) JsonUtil.deserializeObject(json, RespGroupGinfo.class, null);
					// Rcode "0000" closes the screen. Other codes go to
					// InterfaceUtil.defaultResultCode, and a parse exception shows the server
					// error toast.
					if("0000".equals(res.getRcode())){
						finish();
					}else{
						InterfaceUtil.defaultResultCode(GroupSetpwdActivity.this, res.getRcode());
					}
				}catch(Exception e){
					FaultCollectUtil.regAndSendErrRec(context, e);
					e.printStackTrace();
					Toast.makeText(GroupSetpwdActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
				}
				break;
			case -1:
				Toast.makeText(GroupSetpwdActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The request thread can outlive the screen, so the handler is handed to
		// HandlerUtil.stopHandler.
		HandlerUtil.stopHandler(handler);
	}
}
