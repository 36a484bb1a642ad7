/*
 * Shows the people-practice menu screen: two buttons open partner or people selection, and the
 * right header button opens the practice convention page in WebActivity. The convention URL is
 * fetched lazily. The first tap runs getData on a background thread, which posts the parsed
 * response to handler on the main thread, and handler caches ggurl and opens the page. Later taps
 * reuse the cached URL. uid and sessionid are read from shared preferences in onCreate and are
 * sent by getData. onResume closes the screen when the stored people_four_finish flag is true.
 */
package cn.net.fendario.xrbridge.match;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.WebActivity;
import cn.net.fendario.xrbridge.entity.RespApplyFriend;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;
import cn.net.fendario.xrbridge.util.SysUtil;

import com.caltario.file.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

/**<br>
 * 人人练习列表<br>
 */

public class PeopleListActivity extends Activity {
	private Context context;
	/**
	 * Cached convention URL, null until a reply with rcode "0000" stores it, so after an error or
	 * another code the next tap requests it again.
	 */
	private String ggurl;
	private String sessionid;
	private int uid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		setContentView(R.layout.activity_people_list);
		context=this;
		
		TextView tv_headTitle=(TextView)findViewById(R.id.tv_headTitle);
		tv_headTitle.setText("人人练习");
		Button btn_right=(Button)findViewById(R.id.btn_right);
		btn_right.setBackgroundResource(R.drawable.btn_right2);
		btn_right.setText("公约");
		
		// Both values are captured once per creation and become the request body in getData.
		uid=SharedPreferencesUtil.loadInt(context, "uid");
		sessionid=SharedPreferencesUtil.loadString(context, "sessionid");
		
	}
	/**
	 * Either fetches the URL first, in which case the page opens from handler once the reply
	 * arrives, or opens it at once from the cache.
	 */
	public void OnRight(View v){
		//公约
		if (ggurl==null) {
			getData();
		} else {
			Intent it=new Intent(context,WebActivity.class);
			it.putExtra("url", ggurl);
			it.putExtra("title", "人人练习公约");
			it.putExtra("isShare","unShare");
			startActivity(it);
		}
	}
	private void getData() {
		// Without a network only a message is shown, and no request is sent and no page opens.
		if (!NetUtil.checkNetAvailable(this)) { //检测网络是否可用  
			SysUtil.showNetMsg(context);
	     } else {
	    	// The request runs off the main thread, and results come back only through handler,
	    	// which does the view and startActivity work.
	    	new Thread(new Runnable() {
				public void run() {
					try {
						Map<String, Object> bodyMap=new HashMap<String,Object>();
						bodyMap.put("uid", uid);
						bodyMap.put("sessionid", sessionid);
						bodyMap.put("type", 1);
						String json=InterfaceUtil.sendRequest(context, "people/applyfriend", bodyMap);
						RespApplyFriend res=JsonUtil.deserializeObject(json, RespApplyFriend.class,null);
						// Message what 0 carries the parsed response as obj; any exception,
						// including a failed parse, sends -1 instead.
						handler.sendMessage(handler.obtainMessage(0,res));
					} catch (Exception e) {
						handler.sendEmptyMessage(-1);
						// 错误信息收集上传
						FaultCollectUtil.regAndSendErrRec(context, e);
					}
				  }
		    }).start();
		 }
	}
	/**
	 * Created with the activity on the main thread, so handleMessage runs on that thread.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -1) {
				//异常信息
				SysUtil.showErrorMsg(context);
			}else{
				RespApplyFriend res=(RespApplyFriend)msg.obj;
				// Only "0000" caches the URL and opens the page; other codes go to the shared
				// result-code handler.
				if ("0000".equals(res.getRcode())) {
					ggurl=res.getGgurl();
					Intent it=new Intent(context,WebActivity.class);
					it.putExtra("url", ggurl);
					it.putExtra("title", "人人练习公约");
					it.putExtra("isShare","unShare");
					startActivity(it);
				}else{
					InterfaceUtil.defaultResultCode(context, res.getRcode());
				}
			}
		}
	};
	public void onTwo(View view){
		Intent intent=new Intent(this,ChoosePartnerActivity.class);
		startActivity(intent);
	}
	public void onFour(View view){
		Intent intentp=new Intent(this,ChoosePeopleActivity.class);
		startActivity(intentp);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is deleted before finish so it is consumed once and does not also close a later
		// instance of this screen.
		if(SharedPreferencesUtil.loadBoolean(context, "people_four_finish")){
			SharedPreferencesUtil.DeleteData(context, "people_four_finish");
			finish();
		}
	}
	public void toBack(View v){
		finish();
	}
}
