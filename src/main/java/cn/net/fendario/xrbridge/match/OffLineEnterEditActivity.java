/*
 * Signs the current user in as the score-entry operator for one table of an offline match.
 * onCreate reads the user id, session id and name from shared preferences, and reads the team id
 * and table number from the launching intent. onBtn checks the typed match code and passes it to
 * setInfo. setInfo runs the request on a worker thread and posts the parsed reply to infoHandler
 * on the main thread. infoHandler closes the loading dialog, then either finishes the screen on
 * success or shows a message.
 */
package cn.net.fendario.xrbridge.match;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.RespRcodeMsg;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;
import cn.net.fendario.xrbridge.util.SysUtil;

import com.caltario.file.SharedPreferencesUtil;
import com.caltario.text.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class OffLineEnterEditActivity extends Activity {
	private static final String TAG = "OffLineEnterEditActivity";//日志标签
	
	private Context context;//上下文
	private TextView tv_num;//桌号
	private TextView tv_user;//角色名称
	private EditText et_send_msg;//比赛编码输入框
	private Dialog waitDialog;//等待对话框

	private int teamid; //队伍id
	private int num; //桌号
	private int uid; //用户id
	private String sessionid; //session id
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline_enter_edit);
		context = this;
		((TextView)findViewById(R.id.tv_headTitle)).setText("录入员签到");
		uid = SharedPreferencesUtil.loadInt(this,"uid");//取用户id
		sessionid = SharedPreferencesUtil.loadString(this, "sessionid");//取角色sessionId
		et_send_msg = (EditText) findViewById(R.id.et_send_msg);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_user = (TextView) findViewById(R.id.tv_user);
		// Both extras default to 0 when the caller omits them, so the label below would read "0桌"
		// and the request would carry teamid 0.
		teamid = getIntent().getIntExtra("teamid", 0);
		num =getIntent().getIntExtra("num", 0);
		// The label is the number followed by the table suffix; for example, num 3 shows "3桌".
		tv_num.setText(num + "桌");
		tv_user.setText(SharedPreferencesUtil.loadString(this,"uname"));//角色名称

	}
	
	public void onBtn(View v){
		// The input is trimmed first, so a code made only of spaces counts as empty and only the
		// prompt is shown.
		String sendMsg =et_send_msg.getText().toString().trim();
		if(StringUtil.isEmptyOrNull(sendMsg)){
			SysUtil.showMsg(context, "请输入比赛编码！");
		}else{
			setInfo(sendMsg);
		}
	}

	/**
	 * Runs on the main thread. A what of 0 carries a RespRcodeMsg; any other what means the
	 * request or the parsing threw.
	 */
	private Handler infoHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			DialogUtil.dismissDialog(waitDialog);
			if(msg.what == 0){
				RespRcodeMsg resp = (RespRcodeMsg) msg.obj;
				// "0000" means signed in and closes this screen. "9945" shows the server's own
				// message text. Every other code goes to the shared default handling.
				if("0000".equals(resp.getRcode())){
					SysUtil.showMsg(context, "签到成功！");
					finish();
				}else if("9945".equals(resp.getRcode())){
					SysUtil.showMsg(context, resp.getMsg());
				}else{
					InterfaceUtil.defaultResultCode(context,resp.getRcode());
				}
			}else{
				SysUtil.showErrorMsg(context);
			}
		}
	};


	private void setInfo(final String code){
		try {
			// When the network check fails, no dialog is shown and no request is sent. The dialog
			// is created before the thread starts, so infoHandler always has one to dismiss.
			if(NetUtil.checkNet(this)){
				waitDialog = DialogUtil.createLoadingDialog(context);
				waitDialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Map<String, Object> bodyMap = new HashMap<String, Object>();
							bodyMap.put("uid", uid);
							bodyMap.put("sessionid", sessionid);
							bodyMap.put("teamid", teamid);
							bodyMap.put("matchcode", code);
							// The body carries the user id, session id, team id and the entered
							// code as matchcode, and the raw reply is parsed into RespRcodeMsg.
							String msg = InterfaceUtil.sendRequest(context,"offlinematch/setenteruid",bodyMap);//数据请求接口工具类处理，取数据
							RespRcodeMsg resp = (RespRcodeMsg) JsonUtil.deserializeObject(msg, RespRcodeMsg.class, null);
							infoHandler.sendMessage(infoHandler.obtainMessage(0, resp));
						} catch (Exception e) {
							Log.e(TAG, "接口通讯异常", e);
							// A failure still posts a message so the loading dialog gets
							// dismissed; the exception is then passed to the fault recorder.
							infoHandler.sendEmptyMessage(-1);
							FaultCollectUtil.regAndSendErrRec(context,e);
						}
					}
				}).start();
			}
		} catch (Exception e) {
			Log.e(TAG, "异常", e);
		}
	}
	

	public void toBack (View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		HandlerUtil.stopHandler(infoHandler);
	}
	
}
