/*
 * Runs the second registration step: it checks that the nickname is free, registers the account,
 * then logs in and opens the card screen. Each server call runs on its own worker thread and posts
 * its reply to a main-thread Handler, which decides the next step. The path is toRegist, then
 * nameExists("regist"), then nextRegist and register. On success the `handler` saves the
 * credentials, shows a non-cancelable entry dialog and starts updateImg. Tapping the dialog runs
 * login, and a successful login opens RegistCardActivity. The fields uVal, pVal and msisdn are
 * shared by all these threads, so they must be filled before any request starts.
 */
package cn.net.fendario.xrbridge.regist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.XRBridge;
import cn.net.fendario.xrbridge.entity.RespLoadPicture;
import cn.net.fendario.xrbridge.entity.RespLogin;
import cn.net.fendario.xrbridge.entity.RespRcode;
import cn.net.fendario.xrbridge.entity.RespRcodeMsg;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.Md5Util;
import cn.net.fendario.xrbridge.util.NetUtil;

import com.baidu.mobstat.StatService;
import com.caltario.file.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

public class RegistMainActivity extends Activity implements View.OnFocusChangeListener{

	/**
	 * uVal and pVal hold the trimmed nickname and password read in toRegist. uVal is also
	 * refreshed in onFocusChange. Worker threads read these fields later, so they must be set
	 * before nameExists, register or login runs.
	 */
	private String pVal, uVal, msisdn;
	private EditText username, password, icode;
	private Dialog waitDialog;
	private AlertDialog entryDialog;
	private Handler updateImgHandler, nameExistsHandler;
	
	/**
	 * Handles register and login replies on the main thread. what 0 carries a message string, 1
	 * means registration succeeded, and 2 carries a RespLogin. The wait dialog is dismissed before
	 * the switch, so the spinner closes on any reply, failures included.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			DialogUtil.dismissDialog(waitDialog);
			switch (msg.what) {
			case 0:
				RcodeUtil.showMsg(RegistMainActivity.this, (String) msg.obj);
				break;
			case 1:
				SharedPreferencesUtil.saveString(RegistMainActivity.this, "uVal", uVal);
				SharedPreferencesUtil.saveString(RegistMainActivity.this, "pVal", pVal);
				// The nickname is stored twice: as typed, and lowercased under "uname". For
				// example, "Alice" is stored as "Alice" and "alice".
				SharedPreferencesUtil.saveString(RegistMainActivity.this, "uname", uVal.toLowerCase());
				StatService.onEvent(RegistMainActivity.this, "regist", "注册", 1);
				// The entry dialog and the picture lookup start only after registration succeeded.
				// The picture lookup runs in parallel with the user tapping the dialog.
				createEntryDialog();// 显示entryDialog
				updateImg();// 更新图片接口
				break;
			case 2:
				DialogUtil.dismissDialog(entryDialog);
				// A login reply reaches this case only when its rcode was "0000".
				RespLogin res = (RespLogin)msg.obj; 
				SharedPreferencesUtil.saveInt(RegistMainActivity.this, "uid", res.getUid());
				SharedPreferencesUtil.saveString(RegistMainActivity.this, "sessionid", res.getSessionid());
				startActivity(res);// 跳转登陆成功界面
				break;
			}
		};
	};
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		setContentView(R.layout.regist_mainpage);// 设置内容视图
		
		// The phone number comes from the launching intent and is later sent unchanged to
		// authen/register.
		msisdn = getIntent().getStringExtra("msisdn");
		((TextView)findViewById(R.id.tv_headTitle)).setText("设置昵称和密码");
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		icode = (EditText) findViewById(R.id.icode);
		
		// All three fields report focus changes, but only password and icode gaining focus trigger
		// a nickname check.
		username.setOnFocusChangeListener(this);
		password.setOnFocusChangeListener(this);
		icode.setOnFocusChangeListener(this);
		
	}

	/**
	 * Layout click handler. An empty nickname or no network shows a message and stops. Otherwise
	 * the name check runs with flag "regist", so a free name continues into nextRegist. The
	 * password is not checked here.
	 */
	public void toRegist(View v) {
		uVal = username.getText().toString().trim();
		pVal = password.getText().toString().trim();
		if (uVal == null || "".equals(uVal))
			RcodeUtil.showMsg(this, "请输入昵称！");
		else if(!NetUtil.checkNetAvailable(this)){
			RcodeUtil.showMsg(this, getResources().getString(R.string.net_error));
		}else
			nameExists("regist");
	}
	
	/**
	 * Reached only from the nameExists handler in the "regist" flow. A password shorter than 6
	 * characters, such as "abc12", is rejected before any request is sent. Otherwise the wait
	 * dialog is shown before register so that the handler has something to dismiss.
	 */
	private void nextRegist(){
		try {
			if ("".equals(pVal) || pVal.length()<6) 
				RcodeUtil.showMsg(this, "请输入6-16位密码！");
			else {
				 // 显示请稍候提示框
				waitDialog = DialogUtil.createLoadingDialog(this);
				waitDialog.show();
				register();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The dialog cannot be cancelled. The only way forward is tapping entryLayout, which starts
	 * login. Any failure while building the dialog is only printed, leaving the user without it.
	 */
	private void createEntryDialog(){
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.regist_entry_dialog, null);
			entryDialog = builder.create();
			entryDialog.setView(view, 0, 0, 0, 0);// 去掉对话框对背景的影响
			entryDialog.setCancelable(false);
			entryDialog.show();
			LinearLayout entryLayout = (LinearLayout) view.findViewById(R.id.entryLayout);
			entryLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					login();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An overload of startActivity that takes a RespLogin. It clears the "error_2_login" flag,
	 * passes uid and sessionid to RegistCardActivity, and finishes with result code 1 so the
	 * caller can close too.
	 */
	private void startActivity(RespLogin res){
		SharedPreferencesUtil.saveBoolean(RegistMainActivity.this, "error_2_login", false);// 置用户主动登录标志false
		// 跳转睿颐卡界面
		Intent intent = new Intent(RegistMainActivity.this, RegistCardActivity.class);
		intent.putExtra("uid", res.getUid());
		intent.putExtra("sessionid", res.getSessionid());
		startActivity(intent);
		setResult(1, getIntent());
		finish();
	}

	//注册
	public void register() {
		// Sends msisdn, the nickname and the password as typed to authen/register. An rcode of
		// "0000" posts what 1; any other code posts what 0 with a message.
		new Thread(new Runnable() {
			public void run() {
				try {
					String json;
					RespRcodeMsg res;
					Map<String, Object> bodyMap = new HashMap<String, Object>();
					bodyMap.put("msisdn", msisdn);
					bodyMap.put("uname", uVal);
					bodyMap.put("pwd", pVal);
					json = InterfaceUtil.sendRequest(RegistMainActivity.this, "authen/register", bodyMap);
					res = JsonUtil.deserializeObject(json, RespRcodeMsg.class, null);
					if ("0000".equals(res.getRcode())) {
						handler.sendEmptyMessage(1);
					} else {
						String rcodeStr;
						// For rcode "9972" the server's own msg is shown; the + "" turns a null
						// msg into "null". Every other code is turned into text by RcodeUtil.
						if ("9972".equals(res.getRcode()))
							rcodeStr = res.getMsg() + "";
						else
							rcodeStr = RcodeUtil.getRcodeStr(res.getRcode());
						Message msg = handler.obtainMessage(0, rcodeStr);
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					// Any exception, including a null or unparsable reply, is shown as a generic
					// connection failure, logged, and passed to FaultCollectUtil.
					Message msg = handler.obtainMessage(0, "连接失败，请稍后重试！");
					handler.sendMessage(msg);
					Log.e("register", "接口通讯异常", e);
					FaultCollectUtil.regAndSendErrRec(RegistMainActivity.this, e);
				}
			}
		}).start();
	}
	
	//登录
	private void login() {
		// Unlike register, login sends the password as Md5Util's digest of its bytes, plus the app
		// version, systype 2, the device id and the IMEI. A "0000" reply posts what 2 with the
		// RespLogin; otherwise the server's msg is shown.
		new Thread(new Runnable() {
			@SuppressWarnings("unchecked")
			public void run() {
				try {
					String result;
					RespLogin res;
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("pwd", Md5Util.md5(pVal.getBytes()));
					map.put("uname", uVal);
					map.put("version", getVersion());
					map.put("systype", 2);
					map.put("deviceid", XRBridge.getDeviceId(RegistMainActivity.this));
					map.put("imei", XRBridge.getImei(RegistMainActivity.this));					
					result = InterfaceUtil.sendRequest(getApplicationContext(), "authen/login", map);
					res = JsonUtil.deserializeObject(result, RespLogin.class, null);
					if ("0000".equals(res.getRcode())) {
						Message msg = handler.obtainMessage(2, res);
						handler.sendMessage(msg);
					} else {
						Message msg = handler.obtainMessage(0, res.getMsg());
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					Message msg = handler.obtainMessage(0, "连接失败，请稍后重试！");
					handler.sendMessage(msg);
					Log.e("login", "接口通讯异常", e);
					FaultCollectUtil.regAndSendErrRec(RegistMainActivity.this, e);
				}
			}
		}).start();
	}
	
	public void updateImg() {
		// A new handler is built on every call. It is created on the main thread because this
		// method is called from `handler`. Only what 1 stores the returned url under
		// "picture_key"; the what 0 failure message is ignored.
		updateImgHandler = new Handler(){
			public void handleMessage(Message msg) {
				if(msg.what == 1){
					RespLoadPicture res = (RespLoadPicture)msg.obj;
					SharedPreferencesUtil.saveString(RegistMainActivity.this, "picture_key", res.getUrl());
				}
			}
		};
		new Thread(new Runnable() {
			@SuppressWarnings("unchecked")
			public void run() {
				try{
					String str;
					Map<String, Object> bodyMap = new HashMap<String, Object>();
					bodyMap.put("uname", uVal);
					str = InterfaceUtil.sendRequest(RegistMainActivity.this, "load/imgurl", bodyMap);
					RespLoadPicture res = JsonUtil.deserializeObject(str, RespLoadPicture.class, null);
					Message msg = updateImgHandler.obtainMessage(1, res);
					updateImgHandler.sendMessage(msg);
				} catch (Exception e) {
					updateImgHandler.sendEmptyMessage(0);
					Log.e("load/imgurl", "接口通讯异常", e);
					FaultCollectUtil.regAndSendErrRec(RegistMainActivity.this, e);
				}
			}
		}).start();
	}
	
	//获取版本号
    private String getVersion() {
    	// Returns the package versionName, despite the variable's name, or null if the lookup
    	// throws. Login then sends that null as its version.
    	String versionCode = null;
    	try {
    		PackageManager pm = getPackageManager();
    		PackageInfo packInfo = pm.getPackageInfo(getPackageName(),0);
    		versionCode = packInfo.versionName;
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return versionCode;
    }

    public void toBack(View v) {
		finish();
	}
    
	/**
	 * When password or icode gains focus, the nickname is re-read and checked with an empty flag.
	 * A taken name shows a warning, but registration never starts from here. Focus on username
	 * itself does nothing.
	 */
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus){
			switch (v.getId()) {
			case R.id.username:
				break;
			default:// 其他输入框获得焦点时，判断昵称是否已存在
				uVal = username.getText().toString().trim();
				nameExists("");
				break;
			}
		}
	}
	
	//判断用戶名是否存在
	public void nameExists(final String flag) {
		// Rcode "0000" means the nickname is free. A failed request (what 0) or a null reply still
		// lets the "regist" flow go on to nextRegist. In the focus flow (empty flag) such a
		// failure is silent.
		nameExistsHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1 && msg.obj != null) {
					RespRcode res = (RespRcode) msg.obj;
					if ("0000".equals(res.getRcode())) {// 昵称不存在
						if("regist".equals(flag))
							nextRegist();
					} else {// 昵称存在
						RcodeUtil.showMsg(RegistMainActivity.this, "昵称已经存在！");
					}
				}else{
					if("regist".equals(flag)){// 网络不通畅也能继续注册
						nextRegist();
					}
				}
			}
		};
		// nameExistsHandler is replaced on each call. Capturing it here makes each thread reply to
		// the handler built for its own flag.
		final Handler replyHandler = nameExistsHandler;
		new Thread(new Runnable() {
			@SuppressWarnings("unchecked")
			public void run() {
				try{
					String str;
					Map<String, Object> bodyMap = new HashMap<String, Object>();
					bodyMap.put("uname", uVal);
					str = InterfaceUtil.sendRequest(RegistMainActivity.this, "authen/nameexists", bodyMap);
					RespRcode res = JsonUtil.deserializeObject(str, RespRcode.class, null);
					Message msg = replyHandler.obtainMessage(1, res);
					replyHandler.sendMessage(msg);
				} catch (Exception e) {
					replyHandler.sendEmptyMessage(0);
					Log.e("nameExists", "接口通讯异常", e);
					FaultCollectUtil.regAndSendErrRec(RegistMainActivity.this, e);
				}
			}
		}).start();
	}
	
    /**
     * All three handlers are passed to HandlerUtil.stopHandler. updateImgHandler and
     * nameExistsHandler are still null if their requests never ran.
     */
    public void onDestroy() {
		super.onDestroy();
		HandlerUtil.stopHandler(handler);
		HandlerUtil.stopHandler(updateImgHandler);
		HandlerUtil.stopHandler(nameExistsHandler);
	}
    
}
