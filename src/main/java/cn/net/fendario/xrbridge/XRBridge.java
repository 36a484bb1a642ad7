/*
 * Hosts the Cocos2d-x game view and gives the engine static entry points into Android. Each static
 * launcher builds an explicit Intent, puts the values it is given into extras and starts it from
 * getContext(), the engine activity's context. The launchers therefore assume that activity
 * exists. The device identity helpers cache their first result in static fields for the life of
 * the process. The instance methods set up the GL surface, turn volume keys into music volume
 * changes and stop the engine in onStop when no foreground process of this app remains.
 */
package cn.net.fendario.xrbridge;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import cn.net.fendario.xrbridge.bridgemsg.BridgeMsgActivity;
import cn.net.fendario.xrbridge.entity.RespGetInfo;
import cn.net.fendario.xrbridge.friend.FriendsInfoActivity;
import cn.net.fendario.xrbridge.match.ChangeBidContentActivity;
import cn.net.fendario.xrbridge.myself.BestPbnActivity;
import cn.net.fendario.xrbridge.myself.CommentActivity;
import cn.net.fendario.xrbridge.myself.FeedBackActivity;
import cn.net.fendario.xrbridge.myself.UpdateUserImgActivity;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.view.BottomWxShareDialog;
import cn.net.fendario.xrbridge.view.PeopleTalkActivity;

import com.baidu.mobstat.StatService;
import com.caltario.file.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class XRBridge extends Cocos2dxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		
	}
	 @Override
	protected void onStop() {
		super.onStop();
		// 判断程序在后台运行，则销毁cocos2d-x
		if (!isAppOnForeground()) {
			MyjniHelper.finishCocos2d();
		}
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		// The chooser's arguments are the red, green, blue, alpha, depth and stencil sizes. They
		// give a 5-6-5 colour buffer with no alpha, 16-bit depth and an 8-bit stencil.
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// XRBridge should create stencil buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}
	  @Override
      public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Volume keys are handled here and reported as consumed, and all other keys go to the
            // superclass, whose result is returned. For example, with music volume at 7, volume up
            // asks for 8.
            boolean consumed = true;
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {// 音量键的上
                AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);// 得到当前的音量
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume + 1, AudioManager.FLAG_SHOW_UI);// 显示出音量进程条
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {// 音量键的下
                AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);// 得到当前的音量
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume - 1, AudioManager.FLAG_SHOW_UI);// 显示出音量进程条
            } else {
                    consumed = super.onKeyDown(keyCode, event);
            }
            return consumed;
      }
    /**
     * Looks for a running process whose name equals the package name and whose importance is
     * foreground. Processes of the app with other names never match, and a null process list
     * counts as background.
     */
    @SuppressWarnings("deprecation")
	public boolean isAppOnForeground() {

        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }
    public static void openURL(String url){
    	
    	Intent intent = new Intent("android.intent.action.VIEW"); 
    	// The intent is pinned to the stock browser component. If that component is absent,
    	// the link is opened by any app that handles it.
    	intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity"); 
        intent.setData(Uri.parse(url)); 
        
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setComponent(null);
            // This second attempt is not guarded, so if no app handles the link, its
            // ActivityNotFoundException reaches the caller.
            getContext().startActivity(intent);
        }
    }
    public static void openWEB(String url,String title){
    	Intent intent = new Intent();
		intent.setClass(getContext(), WebActivity.class); 
		intent.putExtra("title", title);
		intent.putExtra("url", url); 
		getContext().startActivity(intent);
    }
    
    /**
     * getImei and getDeviceId fill these caches on their first call. Once set, the values are
     * returned without asking the system again until the process ends.
     */
    static String imei=null;
    static String DeviceId=null;
    
    
    /**
     * Same as getDeviceId, but it uses the engine context for callers that hold no Context.
     */
    public static String getDeviceId_2(){
    	return getDeviceId(getContext());
    }
    
    public static void  makeVibration(){
    	Vibrator vibrator=(Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE);
    	vibrator.vibrate(200);
    }
    
    /**
     * Tries sources in turn: first the telephony device ID, then the Wi-Fi MAC address when that
     * ID is null or all zeros, and last the OS build time as a decimal string. Whatever is picked,
     * even a fallback, is cached in imei.
     */
    public static String getImei(Context context){
        if(imei!=null){
            return imei;
        }else{
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei=tm.getDeviceId();
            if(imei==null || "000000000000000".equals(imei)){
                WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE); 
                WifiInfo info = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
                if (null != info) {
                    imei=info.getMacAddress();
                    if(imei==null){imei=""+Build.TIME;}
                }else{
                    imei=""+Build.TIME;
                }
               
            }
            return imei;
        }
    }
    
	/**
	 * Returns a random UUID kept in the "UUID" preferences file. It is created on first use and
	 * stays the same across restarts until the app's data is cleared. commit writes it
	 * synchronously before the value is returned.
	 */
	public static String getDeviceId(Context Cnt) {
		if (DeviceId != null) {
			return DeviceId;
		}
		SharedPreferences settings = Cnt.getSharedPreferences("UUID",
				Context.MODE_PRIVATE);
		String uuid = settings.getString("UUID", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			settings.edit().putString("UUID", uuid).commit();// 提交修改
		}
		DeviceId = uuid;
		return uuid;
	}
	
	/**
	 * Opens the system uninstall prompt for this app's own package.
	 */
	public static void deleteMyself(){
		Uri uri = Uri.parse("package:"+ getContext().getPackageName());// 包名
		Intent intent = new Intent(Intent.ACTION_DELETE, uri);
		getContext().startActivity(intent);//卸载应用
	}
	
	/**
	 * The title travels under the key "url", and the profile request below runs on the calling
	 * thread before the screen starts.
	 */
	public static void openPerData(String title,String urlImage,int uid ){
    	Intent intent = new Intent();
		intent.setClass(getContext(), UpdateUserImgActivity.class); 
		intent.putExtra("url", title);
		intent.putExtra("uid", uid);
		intent.putExtra("imgUrl", urlImage);
		// the screen edits the profile it is handed: the user's, fetched as the "me" tab fetches
		// it (the engine calls from its own thread, where the request may wait)
		try {
			Map<String, Object> bodyMap = new HashMap<String, Object>();
			bodyMap.put("uid", uid);
			bodyMap.put("sessionid", SharedPreferencesUtil.loadString(getContext(), "sessionid"));
			intent.putExtra("info", JsonUtil.deserializeObject(
					InterfaceUtil.sendRequest(getContext(), "ucenter/getinfo", bodyMap), RespGetInfo.class, null));
		} catch (Exception e) {
			// If the request or parsing throws, the error is logged and the screen still opens,
			// only without the "info" extra.
			Log.e("XRBridge", "no profile to edit", e);
		}
 
		getContext().startActivity(intent);
    }
	//跳转到消息中心
	public static void openBridgeMessage(String title,String sessionid,int uid ){
    	Intent intent = new Intent();
		intent.setClass(getContext(), BridgeMsgActivity.class); 
		// The title again goes under the key "url".
		intent.putExtra("url", title);
		intent.putExtra("sessionid", sessionid);
		intent.putExtra("uid", uid);
		getContext().startActivity(intent);
    }
	//修改叫牌
	public static void openChangeBidContent(String deal,String bid,String bidSelect,String content,int dealid,int num){
		Intent intent = new Intent();
		intent.setClass(getContext(), ChangeBidContentActivity.class); 
		// The deal string goes under the key "dealer".
		intent.putExtra("dealer", deal);
		intent.putExtra("dealid", dealid);
		intent.putExtra("bid", bid);
		intent.putExtra("bidSelect", bidSelect);
		intent.putExtra("content", content);
		intent.putExtra("num", num);
		
		getContext().startActivity(intent);
	}
	//标记需要返回登录界面
	public static void openLoginActivity(){
		// No screen is started here; the only effect is storing the "error_2_login" flag as true.
		SharedPreferencesUtil.saveBoolean(getContext(), "error_2_login", true);
	}
	
	//反馈bug界面
	public static void openFeedBack(int uid,String sessionid,int dealid){
		
		Intent intent = new Intent(getContext(),FeedBackActivity.class);
		intent.putExtra("dealid", dealid);
		
		intent.putExtra("uid", uid);
		intent.putExtra("sessionid",sessionid);
		getContext().startActivity(intent);
	}
	public static void openFriendInfo(String sessionid,int uid,int fid){
		Intent intent = new Intent(getContext(),FriendsInfoActivity.class);
		intent.putExtra("fid", fid);
		
		intent.putExtra("uid", uid);
		intent.putExtra("sessionid",sessionid);
		// Of the launchers here, only this one adds fromcocos2d.
		intent.putExtra("fromcocos2d",true);
		getContext().startActivity(intent);
	}
	//牌例
	public static void openCardType(int uid,String sessionid,int pbnid){
		Intent intent = new Intent(getContext(),BestPbnActivity.class);
		intent.putExtra("pbnid", pbnid);
		
		intent.putExtra("uid", uid);
		intent.putExtra("sessionid",sessionid);
		getContext().startActivity(intent);
	}
	//点评牌例
	public static void openCommentView(int uid,String sessionid,int pbnid){
		Intent intent = new Intent(getContext(),CommentActivity.class);
		intent.putExtra("pbnid", pbnid);
		
		intent.putExtra("uid", uid);
		intent.putExtra("sessionid",sessionid);
		getContext().startActivity(intent);
	}
	
	//分享
	public static void openShare(String title,String fileName,String url,int showCollect,int collectState,int showEdit,int dealid){
		// The share screen is started as an activity, with all seven values as extras.
		Intent intent = new Intent(getContext(),BottomWxShareDialog.class);
		intent.putExtra("title", title);
		intent.putExtra("fileName", fileName);
		intent.putExtra("url", url);
		intent.putExtra("showCollect", showCollect);
		intent.putExtra("collectState", collectState);
		intent.putExtra("showEdit", showEdit);
		intent.putExtra("dealid", dealid);
	
		getContext().startActivity(intent);
	}
	
	public static void openDealMsg(int matchid){
		Intent intent = new Intent(getContext(),PeopleTalkActivity.class);	
		intent.putExtra("matchid", matchid);
		getContext().startActivity(intent);
	}
	
	
	//页面级统计（空实现）
	public static void startViewController(int uid,String sessionid,String viewName){
	}
	public static void endViewController(int uid,String sessionid,String viewName){
	}
	//自定义事件统计
	public static void ClickEvent(int uid,String sessionid,String eventID){
		
		// Only eventID is reported, and uid and sessionid go unused. StatService records it under
		// the event ID "XRBridge" with eventID as the label.
		Log.e("XRBridge","统计："+eventID);
		StatService.onEvent(getContext(), "XRBridge", eventID);
	}
	
}
