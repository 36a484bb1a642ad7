/*
 * Shows a match page in a WebView and drives one sign-up/withdraw button from query parameters in
 * the launching URL. onCreate pulls cmid, signmanage and btnstatus out of the url extra, sets the
 * button and the type field, then loads the page. Pressing the button sends cpmatch/signinput or
 * cpmatch/quit on a new thread, and the parsed reply is posted to handler or outMatchhandler. Both
 * handlers dismiss the shared waitDialog and update the button. Withdrawal takes a quittype 1
 * request and two dialog confirmations through refreshActivity before quittype 2 is sent, and
 * back() returns whether the user withdrew.
 */
package cn.net.fendario.xrbridge.match;

import android.annotation.SuppressLint;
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
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.XRBridge;
import cn.net.fendario.xrbridge.entity.RespRcodeMsg;
import cn.net.fendario.xrbridge.entity.RespSignPut;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.util.AuthUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.MyDialogListener;
import cn.net.fendario.xrbridge.util.NetUtil;

import com.caltario.file.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

public class SignUpActivity extends Activity implements MyDialogListener {
	private WebView webView;
	/**
	 * Receives outMatch replies: arg1 is 0 when a reply was parsed and -1 when the request threw,
	 * and arg2 carries the quittype that was sent.
	 */
	private Handler outMatchhandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			DialogUtil.dismissDialog(waitDialog);
			if(msg.arg1==0){
				RespRcodeMsg resp = (RespRcodeMsg)msg.obj;
				if("0000".equals(resp.getRcode())){
					// A successful quittype 1 reply only opens the first confirmation dialog,
					// tagged "out", which leads to refreshActivity; a quittype 2 reply completes
					// the withdrawal.
					if(msg.arg2==1){
						DialogUtil.createDialog(context, resp.getMsg(), "out", SignUpActivity.this);
					}else{
						btn_signup.setVisibility(View.GONE);
						// Read by back() and returned to the caller as the boolean "data" extra.
						quit=true;
						// A duration of 1 is Toast.LENGTH_LONG; the other toasts here use it too.
						Toast.makeText(context, "退赛成功！", 1).show();
						back();
					}
				}else if("9945".equals(resp.getRcode())){
					btn_signup.setClickable(true);
					Toast.makeText(context, resp.getMsg()+"", 1).show();
				}else if("9998".equals(resp.getRcode())){
					AuthUtil.loginOut(context);
				}else{
					btn_signup.setClickable(true);
					Toast.makeText(context, "连接失败，请稍后重试！", 1).show();
				}
			}else{
				btn_signup.setClickable(true);
				Toast.makeText(context, "连接失败，请稍后重试！", 1).show();
			}
		}
	};
	/**
	 * Set to true only after a successful quittype 2 withdrawal.
	 */
	private boolean quit;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_signup);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		url = intent.getStringExtra("url");
		// The value runs from just after "cmid=" to the next '&' or the end, so
		// "...?cmid=12&btnstatus=3" gives "12".
		int index = url.indexOf("cmid=");
		cmid = url.substring(index+5);
		if(cmid.contains("&")){
			cmid=(String) cmid.subSequence(0,cmid.indexOf("&"));
		}
		Log.e(title, ""+cmid);
		titleTxt = (TextView) this.findViewById(R.id.tv_headTitle);
		titleTxt.setText(title);
		index = url.indexOf("signmanage=");
		ImageView btn_right = (ImageView)findViewById(R.id.btn_right);
		btn_right.setVisibility(View.INVISIBLE);
		// signmanage is parsed the same way, and only the value "1" shows the settings button that
		// leads to OnRight.
		if(index>0){
			String signmanage = url.substring(index+11);
			if(signmanage.contains("&")){
				signmanage=(String) signmanage.subSequence(0, signmanage.indexOf("&"));
			}
			if("1".equals(signmanage)){
				btn_right.setBackgroundResource(R.drawable.btn_right_setting);
				btn_right.setVisibility(View.VISIBLE);
			}
		}
		uid = SharedPreferencesUtil.loadInt(this, "uid");
		sessionid = SharedPreferencesUtil.loadString(this, "sessionid");
		context = this;
		btn_signup =(Button)findViewById(R.id.btn_signup);
		// btnStatus chooses both the button look and type, which onSignUp uses to pick an action:
		// "1" signs up, "2" and "5" do nothing, "3" withdraws, and any other value hides the
		// button.
		index = url.indexOf("btnstatus=");
		String btnStatus = url.substring(index+10);
		if(btnStatus.contains("&")){
			btnStatus=(String) btnStatus.subSequence(0, btnStatus.indexOf("&"));
		}
		Log.e(title, btnStatus);
		if("1".equals(btnStatus)){
			type=1;
		}else if("2".equals(btnStatus)){
			type=2;
			btn_signup.setText("报名成功");
			btn_signup.setBackgroundResource(R.drawable.btn_hui);
		}else if("3".equals(btnStatus)){
			type=3;
			btn_signup.setText("我要退赛");
			btn_signup.setBackgroundResource(R.drawable.btn_orange);
		}else if("5".equals(btnStatus)){
			type=5;
			btn_signup.setText("证件照审核中");
			btn_signup.setBackgroundResource(R.drawable.btn_hui);
		}else{
			btn_signup.setVisibility(View.GONE);
		}
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		webView.setWebViewClient(new JSObject());
	}
	
	public void OnRight(View v){
		Intent it=new Intent(this,ChampionshipMatchPersonManagerActivity.class);
		it.putExtra("cmid", cmid);
		startActivity(it);
	}

	/**
	 * Receives onSignup replies; it tests what rather than arg1, because a new Message has what 0
	 * and the failure path sends an empty message with what -1.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			DialogUtil.dismissDialog(waitDialog);
			if (msg.what == 0) {
				RespSignPut resp = (RespSignPut) msg.obj;
				if ("9940".equals(resp.getRcode())) {
					
					btn_signup.setText("报名成功");
					btn_signup.setClickable(false);
					btn_signup.setBackgroundResource(R.drawable.btn_hui);
				}else if ("9941".equals(resp.getRcode())){
					Toast.makeText(context, resp.getMsg()+"", 1).show();
					btn_signup.setText("报名成功");
					btn_signup.setClickable(false);
					btn_signup.setBackgroundResource(R.drawable.btn_hui);
				}else if ("0000".equals(resp.getRcode())) {
					Intent intent = new Intent(context, SignUpDetailActivity.class);
					intent.putExtra("resp", resp);
					intent.putExtra("title", title);
					intent.putExtra("cmid", cmid);
					startActivityForResult(intent, 1);
					btn_signup.setClickable(true);
				}else if("9945".equals(resp.getRcode())){
					btn_signup.setClickable(true);
					Toast.makeText(context, resp.getMsg()+"", 1).show();
				}else if("9998".equals(resp.getRcode())){
					AuthUtil.loginOut(context);
				}else{
					btn_signup.setClickable(true);
					Toast.makeText(context, "连接失败，请稍后重试！", 1).show();
				}
			}else{
				btn_signup.setClickable(true);
				Toast.makeText(context, "连接失败，请稍后重试！", 1).show();
			}
		}
	};

	private Button btn_signup;

	private TextView titleTxt;

	private String sessionid;

	private int uid;

	private Context context;

	private String title;

	private String url;

	private String cmid;

	private int type;
	private Dialog waitDialog;

	public void onSignUp(View v) {
		// type is also 0 when btnstatus was unrecognised, but the button is hidden then, so the
		// final branch effectively serves type 3.
		if (type == 1) {
			onSignup();
		} else if(type==2||type==5){
			// already signed up or under review: nothing to do
		}else {
			outMatch(1);
		}
	}

	/**
	 * quittype 1 is the first request, whose reply opens the confirmation dialogs; quittype 2 is
	 * sent only after both dialogs are confirmed.
	 */
	private void outMatch(final int quittype) {
		try {
			if (NetUtil.checkNet(this)) {
				waitDialog =DialogUtil.createLoadingDialog(context);
				waitDialog.show();
				new Thread(new Runnable() {

					@Override
					public void run() {
						// The Message is created before the try block so that the catch can still
						// send it with arg1 set to -1.
						Message msgs = new Message();
						try {
							Map<String, Object> bodyMap = new HashMap<String, Object>();
							bodyMap.put("uid", uid);
							bodyMap.put("sessionid", sessionid);
							bodyMap.put("cmid", cmid);
							bodyMap.put("quittype", quittype);
							String msg = InterfaceUtil.sendRequest(context,"cpmatch/quit", bodyMap);
							RespRcodeMsg resp = JsonUtil.deserializeObject(msg,
									RespRcodeMsg.class, null);
							msgs.arg1 = 0;
							msgs.arg2 = quittype;
							msgs.obj = resp;
							// The handler does the UI work, so this worker thread touches no
							// views.
							outMatchhandler.sendMessage(msgs);
						} catch (Exception e) {
							msgs.arg1 = -1;
							outMatchhandler.sendMessage(msgs);
							FaultCollectUtil.regAndSendErrRec(context,e);
						}
					}
				}).start();
			}
		} catch (Exception e) {
			FaultCollectUtil.regAndSendErrRec(context,e);
		}
	}

	private void onSignup() {
		try {
			if (NetUtil.checkNet(this)) {
				// The button is disabled for the whole request, and the handler enables it again
				// on every outcome except the signed-up codes and a logout.
				btn_signup.setClickable(false);
				waitDialog = DialogUtil.createLoadingDialog(context);
				waitDialog.show();
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Map<String, Object> bodyMap = new HashMap<String, Object>();
							bodyMap.put("uid", uid);
							bodyMap.put("sessionid", sessionid);
							bodyMap.put("cmid", cmid);
							// The sign-up request also carries the device id, which the quit
							// request does not send.
							bodyMap.put("deviceid", XRBridge.getDeviceId(context));
							String msg = InterfaceUtil.sendRequest(context,
									"cpmatch/signinput", bodyMap);
							RespSignPut resp = JsonUtil.deserializeObject(msg,
									RespSignPut.class, null);
							Message msgs = new Message();
							msgs.arg1 = 0;
							msgs.obj = resp;
							handler.sendMessage(msgs);
						} catch (Exception e) {
							handler.sendEmptyMessage(-1);
							FaultCollectUtil.regAndSendErrRec(context,e);
						}
					}
				}).start();
			}
		} catch (Exception e) {
			FaultCollectUtil.regAndSendErrRec(context,e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// data is null when the detail screen finishes without a result; the int extra "data" is 1
		// for signed up and 2 for an ID photo under review, and any other value leaves the button
		// unchanged.
		if (data != null) {
			int result = data.getExtras().getInt("data");
			if (result == 1) {
				btn_signup.setText("报名成功");
				btn_signup.setClickable(false);
				btn_signup.setBackgroundResource(R.drawable.btn_hui);
			}else if(result==2){
				btn_signup.setText("证件照审核中");
				btn_signup.setClickable(false);
				btn_signup.setBackgroundResource(R.drawable.btn_hui);
			}
		}
		
	}
	public void toBack(View v) {
		back();
	}

	@Override
	public void refreshActivity(String text) {
		if ("out".equals(text)) {
			DialogUtil.createDialog(context, "请再次确认，您确定要退出比赛？",
					"confirm", this);
		} else if ("confirm".equals(text)) {
			outMatch(2);
		}
	}
	private final class JSObject extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// This path calls finish directly rather than back(), so no result or quit flag is
			// returned to the caller.
			if ("fendario://close".equals(url)) {
				SignUpActivity.this.finish();
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

	}

	@Override
	protected void onDestroy() {
		// Both handlers get messages from worker threads that may still be running, so both are
		// passed to HandlerUtil.stopHandler.
		HandlerUtil.stopHandler(handler);
		HandlerUtil.stopHandler(outMatchhandler);
		super.onDestroy();
	}
	/**
	 * Shared exit for the header back button, the hardware back key and a completed withdrawal, so
	 * the caller always gets RESULT_OK and the quit flag.
	 */
	private void back(){
		Intent intent = new Intent(context,SignUpDetailActivity.class);
		intent.putExtra("data", quit);
		SignUpActivity.this.setResult(RESULT_OK, intent);
		SignUpActivity.this.finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat check makes holding the back key trigger back() only once.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
