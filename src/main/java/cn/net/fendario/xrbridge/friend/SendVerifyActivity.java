/*
 * Screen that sends a friend verification request. A tap reads the typed message, and a worker
 * thread posts it to the friend/addreq interface with the stored uid and sessionid and the target
 * fid. A Handler on the main thread then shows the result. addReq turns the reply into 0 for
 * success, the string "9998" for a code that logs the user out, or 1 for any other code or
 * exception. The Handler branches on that value and releases the clickable guard, and it is kept
 * in a field so onDestroy can stop it.
 */
package cn.net.fendario.xrbridge.friend;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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

public class SendVerifyActivity extends Activity {
	
	private static final String TAG = "SendVerifyActivity";

	private String sessionid;
	/**
	 * Target user id, taken from the "fid" intent extra; stays 0 when the extra is absent.
	 */
	private int fid = 0;
	private int uid = 0;
	
	private EditText et_send_msg;
	private Context context;
	
	private Handler handler;
	
	private boolean clickable = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_friends_send_verify);
		this.context = this;
		((TextView)findViewById(R.id.tv_headTitle)).setText("验证申请");
		et_send_msg = (EditText)findViewById(R.id.et_send_msg);
		fid = getIntent().getIntExtra("fid", 0);
		
		// uid and sessionid are read from shared preferences once, at creation, and go with every
		// request sent from this screen.
		uid = SharedPreferencesUtil.loadInt(context, "uid");
		sessionid = SharedPreferencesUtil.loadString(context, "sessionid");
	}
	
	/**
	 * Click handler bound from the layout; the message is trimmed, so surrounding blanks are not
	 * sent and a blank entry goes out as an empty string.
	 */
	public void OnRight(View v){
		final String sendMsg = et_send_msg.getText().toString().trim();
		// clickable is cleared here and set again when the handler gets a reply, or at once when no
		// request is sent, so a second tap cannot start a second request while one is pending.
		if(!clickable) {
			Log.d(TAG, "不可点击状态");
			return;
		} else {
			clickable = false;
		}
		
		sendMsg(sendMsg);
	}
	
	private void sendMsg(final String sendMsg) {
		try{
			if(NetUtil.checkNet(this)){
				final Dialog waitdialog = DialogUtil.createLoadingDialog(this);
				waitdialog.show();
				// The Handler is created on the main thread, so handleMessage runs there and may
				// show toasts and finish the activity; it is also kept in the handler field for
				// onDestroy.
				addReqThread(handler = new Handler(){
					public void handleMessage(android.os.Message msg) {
						DialogUtil.dismissDialog(waitdialog);
						clickable = true;
						// addReq returns the String "9998" for logout, otherwise an Integer 0 or
						// 1, which the toString/valueOf round trip turns back into a number.
						if(msg.obj!=null && msg.obj instanceof String && msg.obj.equals("9998")) AuthUtil.loginOut(SendVerifyActivity.this);
						else if(Integer.valueOf(msg.obj.toString()) == 0) {
							Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
							finish();
						}
						else {
							Toast.makeText(getApplicationContext(), "发送失败，请稍后重试！", Toast.LENGTH_SHORT)
							.show();
						}
					};
				}, sendMsg);
				
			} else {
				// Without a network no dialog or thread is started, so nothing else would release
				// the guard.
				clickable = true;
			}
		}catch(Exception e){clickable = true; e.printStackTrace();}
	}
	
	private void addReqThread(final Handler handler, final String sendMsg){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Message msg = new Message();
				msg.obj = addReq(sendMsg);
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Runs on the worker thread. If the request or the parse throws, the error is logged and
	 * reported, and the method falls through to 1 like any unrecognised rcode. For example, rcode
	 * "0000" gives 0, "9998" gives "9998", and "0001" gives 1.
	 */
	public Object addReq(String msg) {
		try {
			Map<String,Object> bodyMap = new HashMap<String,Object>();
			bodyMap.put("uid", uid);
			bodyMap.put("sessionid", sessionid);
			bodyMap.put("fid", fid);
			bodyMap.put("msg", msg);
			String response = InterfaceUtil.sendRequest(this, "friend/addreq", bodyMap);
			RespRcode rc = JsonUtil.deserializeObject(response, RespRcode.class, null);
			if("0000".equals(rc.getRcode()))
				return 0;
			else if("9998".equals(rc.getRcode())) {
				return rc.getRcode();
			}
		} catch (Exception e) {
			Log.e(TAG, "接口通讯异常", e);
			FaultCollectUtil.regAndSendErrRec(this, e);
		}
		
		return 1;
	}
	
	/**
	 * 返回
	 * @param view
	 */
	public void toBack(View view){
		finish();
	}
	
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// handler is still null here if no request was ever sent.
    	HandlerUtil.stopHandler(handler);
    }

}
