/*
 * Routes the first screen either to login or to the guide pages. In onResume, a stored install
 * version above zero means the app has run before, so LoginActivity opens at once. Otherwise
 * getInstall asks the server on a worker thread and posts the reply to handler, which runs on the
 * main thread. The handler records the current version code and picks the next screen. A failed
 * request only shows a toast and leaves this screen up.
 */
package cn.net.fendario.xrbridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import cn.net.fendario.xrbridge.entity.RespInstall;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.match.ChampionshipMatchActivity;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;
import cn.net.fendario.xrbridge.util.SysUtil;

import com.caltario.file.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

public class StartActivity extends Activity{
	private static final String TAG=StartActivity.class.getSimpleName();
	private static final String INSTALL_VERSION = "install_version";
	
	private static final boolean NEW=false;
	
	
	/**
	 * obtainMessage(0, install) sets what, not arg1, so every message sent here has arg1 0. A
	 * reply is told apart from a failure by obj, which sendEmptyMessage leaves null.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.arg1==0 && msg.obj != null){
				SharedPreferencesUtil.saveInt(StartActivity.this, INSTALL_VERSION, SysUtil.getVersionCode(StartActivity.this));
				// Saving the version code first makes the next onResume skip the request. The
				// server's value then picks the screen: 1 opens login, and any other number, such
				// as 0, opens the guide pages with type 0.
				if((Integer)msg.obj==1){
					Intent it = new Intent(StartActivity.this, LoginActivity.class);
					startActivity(it);
					finish();
				}else{
					Intent it = new Intent(StartActivity.this, StartPageActivity.class);
					it.putExtra("type", 0);
					startActivity(it);
					finish();
				}
			}else {
				Toast.makeText(StartActivity.this, "连接失败，请稍后重试！", Toast.LENGTH_LONG).show();
			}
		} 		
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_start);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		int version = SharedPreferencesUtil.loadInt(this, INSTALL_VERSION);
		if(version>0){
			if(version==SysUtil.getVersionCode(this)){
				Intent it = new Intent(this, LoginActivity.class);
				startActivity(it);
				finish();				
			}else{
				// After an upgrade the stored code differs from the running one, so it is
				// overwritten to match on later launches. Login opens either way.
				SharedPreferencesUtil.saveInt(this, INSTALL_VERSION, SysUtil.getVersionCode(this));
				Intent it = new Intent(this, LoginActivity.class);
				startActivity(it);
				finish();
				
			}
		} else {
			getInstall();
		}
	}
	private void getInstall(){
		// Without a network nothing is sent and no message arrives, so the screen stays as it is
		// with no toast.
		if(NetUtil.checkNet(this)){
			new Thread(new Runnable() {
				@Override
				public void run() {

					try {
					    Map<String,Object> bodyMap = new HashMap<String,Object>();
					    bodyMap.put("deviceid", XRBridge.getImei(StartActivity.this));
			            
			            String json = InterfaceUtil.sendRequest(StartActivity.this, "http://www.cardgame.example/bs/", "load/install", bodyMap);
						RespInstall res = JsonUtil.deserializeObject(json, RespInstall.class, null); 
						int install = res.getInstall();
						handler.sendMessage(handler.obtainMessage(0,install));
						
					} catch (Exception e) {
						Log.e(ChampionshipMatchActivity.class.getSimpleName(),"连接失败，请稍后重试",e);
						// Any exception from the request, the parsing or getInstall ends up here.
						// The empty message has a null obj, so the handler takes the toast branch.
						handler.sendEmptyMessage(-1);
						//记录错误信息，发送到服务器
						FaultCollectUtil.regAndSendErrRec(StartActivity.this, e);
					}
				}
			}).start();
			
		}
	}

}
