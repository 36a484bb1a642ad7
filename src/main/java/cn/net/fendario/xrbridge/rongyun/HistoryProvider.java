/*
 * Adds a history-ranking entry to the chat input's extension panel. A click loads the native
 * library, calls MyjniHelper.jumpHistory with either the match id or the negated group id, stores
 * the group details in shared preferences and opens XRBridge.
 */
package cn.net.fendario.xrbridge.rongyun;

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

public class HistoryProvider extends InputProvider.ExtendProvider{
	private int uid,gid,gmid;
	private String sessionid,gname,gurl;
	private Context context;
	public HistoryProvider(RongContext context,Context mcontext,int gmid,int gid,String gname,String gurl) {
		super(context);	
		this.context=mcontext;
		this.gmid = gmid;
		this.gid=gid;
		this.gname=gname;
		this.gurl=gurl;
		this.uid =SharedPreferencesUtil.loadInt(mcontext, "uid");
		this.sessionid =SharedPreferencesUtil.loadString(mcontext, "sessionid");	
	}

	/**
	 * 显示的扩展小图标。
	 * @return 图标对象。
	 */
	@Override
	public Drawable obtainPluginDrawable(Context context) {
			return context.getResources().getDrawable(R.drawable.impb_history);
	}

	/**
	 * 显示的文字
	 * @return 文字
	 */
	@Override
	public CharSequence obtainPluginTitle(Context context) {
		return "历史排名";
	}

	/**
	 * 每个扩展项点击事件的回调
	 * @param view 被点击的view
	 */
	@Override
	public void onPluginClick(View view) {
		try {
			System.loadLibrary("cocos2dcpp");				
			// The last argument is gmid when gmid is at least 1, otherwise the negated gid; gmid 0
			// with gid 12 passes -12, while gmid 7 passes 7.
			MyjniHelper.jumpHistory(this.uid, this.sessionid, "历史排名",3, gmid<1?-gid:gmid);
				SharedPreferencesUtil.saveBoolean(this.context, "tococos2dcpp", true);						
				SharedPreferencesUtil.saveString(this.context, "tococos2dcppvalue", "gid="+this.gid+"gname="+this.gname+"gurl="+this.gurl);
				// Starting XRBridge inside the try means it opens only if every earlier step
				// succeeded.
				context.startActivity(new Intent(context,XRBridge.class));			
		} catch (Exception e) {
			// A thrown Exception is registered and sent, and no activity is started.
			FaultCollectUtil.regAndSendErrRec(this.context, e);
		}
	}	
}
