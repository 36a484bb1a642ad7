/*
 * Runs the login screen. It restores the saved account and password, shows a rounded avatar for
 * the typed account, and sends the credentials on a background thread whose result comes back to
 * the main thread through MyHandler. Before any layout is set, onCreate reads preference flags
 * (task, tab, home, frompush) that were written by the home-key receiver or left from earlier
 * runs, and it may close at once. A good response can first show an update dialog. After that,
 * loginCheck connects RongUtil, saves uid and sessionid, and startActivity picks the next screen
 * from the response's m value. Avatar loading chains updateImg, which asks the server for an image
 * URL, into initPicture, which reads the image cache or downloads the bitmap, and each step
 * creates its own Handler per call.
 */
package cn.net.fendario.xrbridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.entity.RespLoadPicture;
import cn.net.fendario.xrbridge.entity.RespLogin;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.friend.FriendDao;
import cn.net.fendario.xrbridge.regist.RegistMsisdnActivity;
import cn.net.fendario.xrbridge.rongyun.RongUtil;
import cn.net.fendario.xrbridge.util.DensityUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.ImageCacheMgr;
import cn.net.fendario.xrbridge.util.ImgUtil;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.Md5Util;
import cn.net.fendario.xrbridge.util.NetUtil;
import cn.net.fendario.xrbridge.util.SysUtil;
import cn.net.fendario.xrbridge.view.CustomDialog;

import com.baidu.mobstat.StatService;
import com.caltario.file.SharedPreferencesUtil;
import com.caltario.text.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Hides lint's warning about non-static Handler classes; MyHandler and the anonymous handlers
 * below all hold a reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends Activity{
	/**
	 * Preference key for an installed version number; startActivity only runs the per-user friend
	 * cleanup when the stored value is at least 117.
	 */
	private static final String INSTALL_VERSION = "install_version";
	
	/**
	 * Prefix of a per-user key whose suffix is the uid; a value of 1 records that this user's
	 * friend data has already been cleared once.
	 */
	private static final String SCORE_VERSION = "score_version";
	private static final String TAG = "LoginActivity";
	private EditText username;
	private EditText password;
	private ImageView mainball;
	private String name;
	/**
	 * Created in onCreate on the main thread, so login results always run MyHandler there.
	 */
	private Handler handler;
	/**
	 * Replaced on every initPicture or updateImg call, and the worker threads read these fields
	 * only when they finish, so a result goes to whichever handler is current at that moment.
	 */
	private Handler initPictureHandler;
	private Handler updateImgHandler;

	//加载对话框
	private Dialog waitDialog;
	
	//用户选择稍后更新后，不再提示更新
	private boolean flag = false;
	
	/**
	 * PAGE_KEY and LAST_KEY are joined with a uid, and startActivity deletes both entries when it
	 * clears that user's friend data.
	 */
	public static final String PAGE_KEY = "friends_page_";
	public static final String LAST_KEY = "lasttime_";
	/**
	 * Holds the last non-blank avatar URL returned by the server; setPicture reads it on each
	 * resume.
	 */
	public static final String PICTURE_KEY = "picture_key";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	String tab = SharedPreferencesUtil.loadString(this, "tab");
		String task = SharedPreferencesUtil.loadString(this, "task");
		boolean home = SharedPreferencesUtil.loadBoolean(this, "home");
		boolean frompush = SharedPreferencesUtil.loadBoolean(this, "frompush");
		
		// With task "new": if home was pressed while tab is msg_tab, every flag except tab is
		// cleared and the activity closes. Otherwise task, tab and frompush are cleared, and the
		// activity still closes when home is set, else it falls through to the form.
		if ("new".equals(task)){
			Log.e(TAG,"tab=home键退出或返回退出");
			
			if ("msg_tab".equals(tab) && home){
				Log.e(TAG,"tab=home退出时在程序页面 ");
				SharedPreferencesUtil.DeleteData(this, "task");
				SharedPreferencesUtil.DeleteData(this, "home");
				SharedPreferencesUtil.DeleteData(this, "frompush");
				finish();
				return;
			}else{
				SharedPreferencesUtil.DeleteData(this, "task");
				SharedPreferencesUtil.DeleteData(this, "tab");
				SharedPreferencesUtil.DeleteData(this, "frompush");
			}
			if (home){
				Log.e(TAG,"tab=home退出时在登录页面");
				SharedPreferencesUtil.DeleteData(this, "home");
				finish();
				return;
			}else{
				Log.e(TAG,"tab=退出程序应用 ");
			}
		}else if (frompush){
			if ("msg_tab".equals(tab)){
				SharedPreferencesUtil.DeleteData(this, "frompush");
				Log.e(TAG,"tab=程序页面时");
				finish();
				return;
			}else{
				Log.e(TAG,"tab=登录页面时");
				SharedPreferencesUtil.DeleteData(this, "tab");
				SharedPreferencesUtil.DeleteData(this, "frompush");
				finish();
				return;
			}
		}
		
		// Must come before setContentView, or requestWindowFeature throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		
		this.username = (EditText)this.findViewById(R.id.username);
		this.password = (EditText)this.findViewById(R.id.password);
		
		// uVal and pVal are written by login() on each attempt, so the form reopens with the last
		// entered credentials.
		this.name = SharedPreferencesUtil.loadString(this, "uVal");
		this.username.setText(this.name);
		//帐号变化时更新头像
		this.username.addTextChangedListener(watcher);
		this.password.setText(SharedPreferencesUtil.loadString(this, "pVal"));
		this.handler = new MyHandler();
		this.mainball = (ImageView)this.findViewById(R.id.picture);
	    // Resets the login flags; startActivity sets xrlogin and alreadylogin back to true after a
	    // successful login.
	    SharedPreferencesUtil.saveBoolean(this, "xrlogin", false);
		SharedPreferencesUtil.saveBoolean(this, "home", false);
		SharedPreferencesUtil.saveBoolean(this, "frompush", false);
		SharedPreferencesUtil.saveBoolean(this, "alreadylogin", false);
		SharedPreferencesUtil.DeleteData(this, "tab");
		// Reached only when the form is actually shown, because each early-finish path above
		// returns first.
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

    }
    
    /**
     * ACTION_CLOSE_SYSTEM_DIALOGS carries a reason extra. The value "homekey" sets home to true
     * for the next onCreate and clears notpush; "recentapps" is matched but does nothing.
     */
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";
		String SYSTEM_HOME_KEY_LONG = "recentapps";
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					Log.e("tab=", "home");
					SharedPreferencesUtil.saveBoolean(context, "notpush", false);
					SharedPreferencesUtil.saveBoolean(context, "home", true);
					
				} else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
					;
				}
			}
		}
	};
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// setPicture first draws the stored avatar URL, then updateImg asks the server for the
    	// typed account's current URL, so the picture can change twice; processExtraData shows any
    	// errorMsg from the launching intent.
    	this.setPicture();
    	this.updateImg();
    	this.processExtraData();
    }
    public void listnerEditText(){
    	//添加控件焦点事件
	    this.username.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus){
					updateImg();
				}
			}
		});
    }
    /**
     * Each edit of the account field calls updateImg, so typing five characters starts five lookup
     * threads.
     */
    private TextWatcher watcher = new TextWatcher(){
    	@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			updateImg();
		}
    };
    
    /**
     * The default picture here is rounded with the literal 20, while initPicture rounds with 5 dp
     * converted to pixels.
     */
    private void setPicture(){
    	//默认显示默认头像;默认头像加圆角
    	this.mainball.setImageBitmap(ImgUtil.toRoundCorner(BitmapFactory.decodeResource(getResources(), R.drawable.defaultpic), 20));
    	//进入页面时取最新本地存的图片url若有则去取本地图片数据
    	String url = SharedPreferencesUtil.loadString(this, PICTURE_KEY);
    	// A null stored URL makes initPicture draw the default picture again.
    	this.initPicture(url);
    }
    
    /**
     * An empty account skips the lookup and leaves the current picture in place.
     */
    public void updateImg(){
    	final String uname = this.username.getText().toString();
		if (uname != null && !"".equals(uname)){
			// what 0 carries the RespLoadPicture; a failed request sends what 1, which this
			// handler ignores.
			this.updateImgHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0 && msg.obj != null){
						RespLoadPicture res = (RespLoadPicture)msg.obj;
						final String mUrl = res.getUrl();
						// initPicture runs even for a null URL and then falls back to the default;
						// only a non-blank URL is saved, so a blank answer never overwrites the
						// last good one.
						initPicture(mUrl);
						//保存改图片Url地址
						if (mUrl == null || "".equals(mUrl.trim())){
							Log.e(TAG, "返回的头像URL为null");
						}else{
							SharedPreferencesUtil.saveString(LoginActivity.this, PICTURE_KEY, mUrl);
						}
					}
				}
			};
			// The network call runs off the main thread, and the request body holds only uname.
			new Thread(new Runnable(){
				public void run() {
					try {
						Map<String, Object> bodyMap = new HashMap<String, Object>();
						bodyMap.put("uname", uname);
						String str = InterfaceUtil.sendRequest(LoginActivity.this, "http://www.cardgame.example/bs/",
								"load/imgurl", bodyMap);
						RespLoadPicture res = JsonUtil.deserializeObject(str,
								RespLoadPicture.class, null);
						Message msg = updateImgHandler.obtainMessage(0, res);
						updateImgHandler.sendMessage(msg);
					} catch (Exception e) {
						Log.e(TAG, "",e);
						updateImgHandler.sendEmptyMessage(1);
						FaultCollectUtil.regAndSendErrRec(LoginActivity.this, e);
					}
				}
			}).start();
		}
    }
    
    /**根据图片Url加载头像*/
    private void initPicture(final String url){
    	// The corner radius is 5 dp converted to pixels for the current screen density, and it is
    	// used on all three drawing paths below.
    	int px = DensityUtil.dip2px(LoginActivity.this, 5);
    	if (url == null){
			//默认显示默认头像;默认头像加圆角
			this.mainball.setImageBitmap(ImgUtil.toRoundCorner(BitmapFactory.decodeResource(getResources(), R.drawable.defaultpic), px));
		}else{
			//从图片缓存类中取改图片
			Bitmap bm = ImageCacheMgr.getInstance().loadImage(url);
			if (bm != null){
				this.mainball.setImageBitmap(ImgUtil.toRoundCorner(bm, px));
			}else{
				this.initPictureHandler = new Handler(){
					@Override
					public void handleMessage(Message msg) {
						Bitmap bm = (Bitmap)msg.obj;
						if (bm != null){
							mainball.setImageBitmap(ImgUtil.toRoundCorner(bm, px));
							//保存图片数据，缓存机制
							ImageCacheMgr.getInstance().putImgCache(url, bm);
						}
					}
				};
				
				// If the download returns null, the handler leaves the current picture; if it
				// throws, no message is sent at all.
				new Thread(new Runnable(){
					public void run() {
						try {
							Bitmap bm = ImageCacheMgr.downloadImage(url);
							Message msg = initPictureHandler.obtainMessage(0, bm);
							initPictureHandler.sendMessage(msg);
						} catch (Exception e) {
							Log.e(TAG, "",e);
							FaultCollectUtil.regAndSendErrRec(LoginActivity.this, e);
						}
					}
				}).start();
			}
		}
    }
    
    /**
     * Runs on every onResume, so the dialog shows again each time the activity resumes while the
     * intent still carries errorMsg.
     */
    private synchronized void processExtraData(){
    	String errorMsg = this.getIntent().getStringExtra("errorMsg");
    	if (errorMsg != null && !"".equals(errorMsg.trim())){
    		new AlertDialog.Builder(this)
			.setTitle("提示").setMessage(errorMsg)
			.setNegativeButton("确定", null).show();
    	}
    }
    
    /**
     * msg.obj is a String when loginThread failed and a RespLogin otherwise; the loading dialog is
     * dismissed first in both cases, and any exception while handling the result, such as a null
     * response, shows the generic connection error.
     */
    private class MyHandler extends Handler{
		public void handleMessage(Message msg) {
			try {
				DialogUtil.dismissDialog(waitDialog);
				Object obj = msg.obj;
				if (obj instanceof String){
					showMsg((String)msg.obj);
				}else{
					final RespLogin res = (RespLogin)obj;
					// The update dialog appears only for a non-blank durl while flag is false;
					// once "later" is chosen, flag stays true for this activity instance and later
					// logins skip the dialog.
					if (flag || (res.getDurl() == null || "".equals(res.getDurl().trim()))){
						loginCheck(res);
					}else{
						final CustomDialog.Builder builder = new CustomDialog.Builder(LoginActivity.this);
	            		builder.setMessage(res.getAlert());
	            		//是否显示稍后更新
	            		if (res.getOption() != null && res.getOption()!=2){
	            			builder.setPositiveButton(R.string.later_update,new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									builder.cancel();
									flag = true;
									loginCheck(res);
								}
							});
	            		}
	            		// Starts the download and still continues the login.
	            		builder.setNegativeButton(R.string.now_update,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								openDownloadUrl(res.getDurl());
								builder.cancel();
								loginCheck(res);
							}
						}).create().show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				showMsg("连接失败，请稍后重试");
			}
		}
	}
    
    /**
     * Success needs rcode "0000" and a blank msg; anything else toasts msg. A non-empty rctoken
     * calls RongUtil.connect, otherwise RongUtil.upgradeMessages gets the same uid and sessionid.
     */
    private void loginCheck(RespLogin res){
		if ("0000".equals(res.getRcode())
				&& (res.getMsg()== null || "".equals(res.getMsg().trim()))){
			if (!StringUtil.isEmptyOrNull(res.getRctoken())){
				RongUtil.connect(res.getRctoken(), this.getApplicationContext(),res.getUid(),res.getSessionid());
    		}else{
    			RongUtil.upgradeMessages(this.getApplicationContext(),res.getUid(),res.getSessionid());
    		}
			SharedPreferencesUtil.saveInt(this, "uid", res.getUid());
			SharedPreferencesUtil.saveString(this, "sessionid", res.getSessionid());
			StatService.onEvent(this, "login", "登录", 1);
			startActivity(res);
		}else{
			showMsg(res.getMsg());
		}
	}

	/**
	 * Overloads Activity.startActivity; the call with an Intent further down resolves to the
	 * platform method by its argument type.
	 */
	private void startActivity(RespLogin res){
		SharedPreferencesUtil.saveBoolean(this, "error_2_login", false);
		// One-time cleanup per user. For uid 42 the marker key is score_version42: while it holds
		// 0 or less, that user's friend rows and the lasttime_42 and friends_page_42 keys are
		// deleted, and the marker is set to 1.
		if (SharedPreferencesUtil.loadInt(this, INSTALL_VERSION) >= 117){
			int s = SharedPreferencesUtil.loadInt(this, (SCORE_VERSION+res.getUid()));
			FriendDao friendService = new FriendDao(this);
			if (s<=0){
				friendService.deleteByUid(res.getUid());
				SharedPreferencesUtil.saveInt(this, (SCORE_VERSION+res.getUid()), 1);
				SharedPreferencesUtil.DeleteData(this, LAST_KEY+res.getUid());
				SharedPreferencesUtil.DeleteData(this, PAGE_KEY+res.getUid());
			}
		}
		
		int m = res.getM();
		
		//MainTabActivity
		Intent intent = null;
		// m of 0 or 1 opens MainTabActivity, 2 or 3 opens SetMsisdnActivity, and 3 also adds
		// force=true.
		if (0 == m || 1 == m){
			intent = new Intent(this,MainTabActivity.class);
		}else if (2 == m || 3 == m){
			intent = new Intent(this, SetMsisdnActivity.class);
		}
		if (3 == m){
			intent.putExtra("force", true);
		}
		
		intent.putExtra("uid", res.getUid());
		intent.putExtra("sessionid", res.getSessionid());
		
		//登录标识
		SharedPreferencesUtil.saveBoolean(this, "xrlogin", true);
		SharedPreferencesUtil.saveBoolean(this, "alreadylogin", true);
		// Resets rong_connect for this uid to false.
		SharedPreferencesUtil.saveBoolean(this, "rong_connect"+res.getUid(), false);
		
		startActivity(intent);
		// Finishing means Back from the next screen does not return to the login form.
		this.finish();
	}
	
    public void login(View v){
    	try {
    		final String uVal = this.username.getText().toString();
			final String pVal = this.password.getText().toString();
			// Checks run in this order: account, password, saving the credentials, then the
			// network check. So the credentials are stored even when the network is down, and
			// uname is also saved in lower case.
			if(uVal == null || "".equals(uVal)){
				showMsg("请输入帐号！");
				return;
			}
			if(pVal == null || "".equals(pVal)){
				showMsg("请输入密码！");
				return;
			}
			
			SharedPreferencesUtil.saveString(this, "uVal", uVal);
			SharedPreferencesUtil.saveString(this, "pVal", pVal);
			SharedPreferencesUtil.saveString(this, "uname", uVal.toLowerCase());
			
			if (!NetUtil.checkNetAvailable(this)){
				showMsg(this.getResources().getString(R.string.net_error));
				return;
			}
			
			// Dismissed in MyHandler once the login thread reports back.
			waitDialog = DialogUtil.createLoadingDialog(this);
			waitDialog.show();
			
			// Is null if the package lookup failed, and is sent as it is.
			String version = this.getVersion();
			this.loginThread(handler,uVal, pVal, version);
		} catch (Exception e) {
			FaultCollectUtil.regAndSendErrRec(this, e);
		}
    }
    
    //登录新开线程
    private void loginThread(final Handler handler,final String uVal,final String pVal,final String version){
    	// The message is taken before the request, and every path sends exactly one: a RespLogin
    	// on success or the error string on any exception. The password is sent as its MD5 digest,
    	// not as typed.
    	new Thread(new Runnable(){
			public void run() {
				Message msg = handler.obtainMessage();
				String url = "https://www.cardgame.example/bs/";
				String method = "authen/login";
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("pwd", Md5Util.md5(pVal.getBytes()));
				map.put("uname", uVal);
				map.put("version",version);
				map.put("systype", 2);
				map.put("deviceid", XRBridge.getDeviceId(LoginActivity.this));
				map.put("imei", XRBridge.getImei(LoginActivity.this));
				try {
					String result = InterfaceUtil.sendRequest(LoginActivity.this.getApplicationContext(), url, method, map);
					RespLogin res = JsonUtil.deserializeObject(result,RespLogin.class, null);
	    			msg.obj = res;
				} catch (Exception e) {
					msg.obj = "连接失败，请稍后重试";
					Log.e(TAG, "",e);
					FaultCollectUtil.regAndSendErrRec(LoginActivity.this, e);
				}
    			handler.sendMessage(msg);
			}
		}).start();
    }
    
    /**
     * Opens RegistMsisdnActivity with type findpwd and does not wait for a result.
     */
    public void toFindPassword(View v){
    	Intent intent = new Intent(this, RegistMsisdnActivity.class);
    	intent.putExtra("type", "findpwd");
    	intent.putExtra("url", "http://www.cardgame.example/web/getpwd.jsp");
    	this.startActivity(intent);
    }
    public void toRegister(View v){
    	Intent intent = new Intent(this, RegistMsisdnActivity.class);
    	intent.putExtra("type", "regist");
    	intent.putExtra("url", "http://www.cardgame.example/web/");
    	// Request code 1 is matched in onActivityResult; a result code of 1 then closes this
    	// screen too.
    	this.startActivityForResult(intent, 1);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if(requestCode == 1 && resultCode == 1){
    		this.finish();
    	}
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	try{
    	    // One try covers all four steps, so if an earlier step throws, the later ones are
    	    // skipped and only a log line is written.
    	    HandlerUtil.stopHandler(handler);
    	    HandlerUtil.stopHandler(updateImgHandler);
    	    HandlerUtil.stopHandler(initPictureHandler);
    	    SysUtil.unregister(this, mHomeKeyEventReceiver);
    	}catch(Exception e){
    		Log.e(TAG, "destroy", e);
    	}
    }
    
    
    private void showMsg(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
    
    /**
     * Returns null when the package lookup fails, after reporting the error.
     */
    private String getVersion(){
    	String versionName = null;
    	try {
	    	PackageInfo packInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
	    	versionName = packInfo.versionName;
		} catch (Exception e) {
			FaultCollectUtil.regAndSendErrRec(this, e);
		}
		return versionName;
    }
    
    private void openDownloadUrl(String url){
		// A blank or null URL shows a toast instead of starting DownloadService.
		if(!StringUtil.isEmptyOrNull(url)){
			Intent intent = new Intent(LoginActivity.this,DownloadService.class);
			intent.putExtra("url", url);
			startService(intent);
		}else{
			SysUtil.showMsg(this, "下载地址连接失败，请稍后重试!");
		}
	}
}
