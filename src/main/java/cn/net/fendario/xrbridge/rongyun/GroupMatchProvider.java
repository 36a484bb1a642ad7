/*
 * Adds a group-match entry to the chat input's extension panel. Its title and click action depend
 * on the gmid fixed at construction. A gmid of 0 broadcasts a "groupmatch" intent, and a positive
 * gmid launches the game through MyjniHelper.jumpGame, records the group details in shared
 * preferences and opens XRBridge.
 */
package cn.net.fendario.xrbridge.rongyun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import cn.net.fendario.xrbridge.MyjniHelper;
import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.XRBridge;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;

import com.caltario.file.SharedPreferencesUtil;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.InputProvider;

public class GroupMatchProvider extends InputProvider.ExtendProvider{
	
	private Context context;
	private int uid,gid,gmid;
	private String sessionid,gname,gurl;
	public GroupMatchProvider(RongContext context,Context mcontext,int gmid,int gid,String gname,String gurl) {
		super(context);			
		this.context=mcontext;
		this.gmid = gmid;
		this.gid=gid;
		this.gname=gname;
		this.gurl=gurl;
		// The user id and session id are read from preferences once, here, so each click reuses
		// these values.
		this.uid =SharedPreferencesUtil.loadInt(mcontext, "uid");
		this.sessionid =SharedPreferencesUtil.loadString(mcontext, "sessionid");
	}
	
	@Override
	public Drawable obtainPluginDrawable(Context context) {
		return context.getResources().getDrawable(R.drawable.impb_gpmatch);
	}
	@Override
	public CharSequence obtainPluginTitle(Context context) {
		// For example, gmid 0 gives "发起比赛" and gmid 5 gives "进入比赛".
		return this.gmid == 0?"发起比赛":"进入比赛";
	}
	@Override
	public void onPluginClick(View view) {
		// A negative gmid matches neither branch, so the click does nothing.
		if(gmid==0){
			Intent mIntent = new Intent("groupmatch");
			context.sendBroadcast(mIntent);
		}else if(gmid>0){//进入牌桌
			jumpGame();
		}
	}
	private void jumpGame(){
		// The native library is loaded before the MyjniHelper call that follows.
		System.loadLibrary("cocos2dcpp");
		try {
			MyjniHelper.jumpGame(this.uid, this.sessionid, "群组双人赛",3, this.gmid);
				SharedPreferencesUtil.saveBoolean(this.context, "tococos2dcpp", true);						
				// The parts are joined with no separators; gid 3, gname "A" and gurl "u" give
				// "gid=3gname=Agurl=u".
				SharedPreferencesUtil.saveString(this.context, "tococos2dcppvalue", "gid="+this.gid+"gname="+this.gname+"gurl="+this.gurl);
			} catch (Exception e) {
				FaultCollectUtil.regAndSendErrRec(this.context, e);
			}
		// This sits outside the try, so XRBridge opens even when the jump or the preference writes
		// threw.
		context.startActivity(new Intent(context,XRBridge.class));
	}
	/**
	 * 当打开的 activity 返回时此方法会回调。
	 * @param requestCode  请求 Code
	 * @param resultCode   result Code
	 * @param data  结果 Intent
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results reach the superclass.
		if(resultCode == Activity.RESULT_OK)
		super.onActivityResult(requestCode, resultCode, data);
	}		
}
