/*
 * A pop-up match menu with two actions: opening the match announcement in WebActivity, and
 * withdrawing from the match in two server steps. The first request (quittype 1) returns a message
 * shown in a dialog. Confirming it and then a second confirmation leads to the second request
 * (quittype 2), which performs the withdrawal. The outcome returns to the caller as a result whose
 * data extra says whether the player quit.
 */
package cn.net.fendario.xrbridge.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.WebActivity;
import cn.net.fendario.xrbridge.entity.RespRcodeMsg;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.match.SignUpDetailActivity;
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

public class MenuSwiss extends Activity implements View.OnClickListener,MyDialogListener  {
	private static final String TAG = "MenuSwiss";
	private Context context;
	public LinearLayout quit_match,tip;//退赛、比赛公告
	public String ggurl;//公告链接
	private Dialog waitDialog;//数据等待框
	/**
	 * False while a quit request is in flight, so onClick ignores taps until the handler gets the
	 * reply.
	 */
	private boolean click=true;
	public int cmid;
	public int uid;
	public String sessionid;
	private boolean quit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_swiss);
		context=MenuSwiss.this;
		tip=(LinearLayout)findViewById(R.id.tip);
		quit_match=(LinearLayout)findViewById(R.id.quit_match);
		tip.setOnClickListener(MenuSwiss.this);
		quit_match.setOnClickListener(MenuSwiss.this);
		
		ggurl=getIntent().getStringExtra("ggurl");
		cmid=getIntent().getIntExtra("cmid",0);
		uid = SharedPreferencesUtil.loadInt(context, "uid");
		sessionid = SharedPreferencesUtil.loadString(context, "sessionid");
	}

	@Override
	public void onClick(View v) {
		if(click){
			switch (v.getId()) {
			case R.id.tip: //比赛公告
				Intent intent=new Intent(context,WebActivity.class);
				intent.putExtra("url", ggurl);
				intent.putExtra("title","赛事公告");
				intent.putExtra("isShare","unShare");
				startActivity(intent);
				finish();
				break;
			case R.id.quit_match: //退赛
				outMatch(1);
				break;
			}
		}
		
	}
	
	@Override
	public void refreshActivity(String flag) {
		if("out".equals(flag)){
			DialogUtil.createDialog(context, "请再次确认，您确定要退出比赛？","confirm", this);
		} else if("confirm".equals(flag)){
			outMatch(2);
		}
	}

	//退赛
	private void outMatch(final int quittype){
		try {
			if(NetUtil.checkNet(this)){
				click=false;
				waitDialog = DialogUtil.createLoadingDialog(context);
				waitDialog.show();
				new Thread(new Runnable() {
					public void run() {
						// arg1 is 0 for a parsed reply and -1 for any failure; arg2 carries the
						// quit type so the handler knows which step answered.
						Message msgs = new Message();
						try {
							Map<String, Object> postMap = new HashMap<String, Object>();
							postMap.put("uid", uid);
							postMap.put("sessionid", sessionid);
							postMap.put("cmid",cmid);
							postMap.put("quittype",quittype);
							String msg = InterfaceUtil.sendRequest(context,"cpmatch/quit", postMap);
							RespRcodeMsg resp = JsonUtil.deserializeObject(msg, RespRcodeMsg.class, null);
							msgs.arg1 = 0;
							msgs.arg2 = quittype;
							msgs.obj = resp;
							outMatchhandler.sendMessage(msgs);
						} catch (Exception e) {
							msgs.arg1=-1;
							outMatchhandler.sendMessage(msgs);
							FaultCollectUtil.regAndSendErrRec(context, e);
						}
					}
				}).start();
			}	
		} catch (Exception e){
			FaultCollectUtil.regAndSendErrRec(context, e);
		}
	}
	
	/**
	 * On 0000, step 1 shows the server's message for confirmation and step 2 records the quit and
	 * returns. 9945 shows the server's message, 9998 logs the user out, and anything else shows a
	 * connection error.
	 */
	private Handler outMatchhandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			DialogUtil.dismissDialog(waitDialog);
			click=true;
			if(msg.arg1==0){
				RespRcodeMsg resp = (RespRcodeMsg)msg.obj;
				if ("0000".equals(resp.getRcode())) {
					if(msg.arg2==1){
						DialogUtil.createDialog(context, resp.getMsg(), "out", MenuSwiss.this);
					} else {
						quit=true; 
						Toast.makeText(context,"退赛成功！",Toast.LENGTH_LONG).show();
						back();
					}
				}else if ("9945".equals(resp.getRcode())) {
					Toast.makeText(context,""+resp.getMsg(),Toast.LENGTH_LONG).show();
				} else if("9998".equals(resp.getRcode())){
					AuthUtil.loginOut(context);
				}else {
					Toast.makeText(context,"连接失败，请稍后重试！",Toast.LENGTH_LONG).show();
				}
				
			}else{
				Toast.makeText(context, "连接失败，请稍后重试！", Toast.LENGTH_LONG).show();
			}
		}
	}; 
	
	private void back(){
		Intent it = new Intent(context,SignUpDetailActivity.class);
		// Result code -1 equals Activity.RESULT_OK; data stays false unless step 2 succeeded.
		it.putExtra("data", quit);
		setResult(-1, it);
		finish();
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through back() instead of a plain close, so the caller still receives the quit
		// flag.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that reaches the activity itself closes it without setting a result.
		finish();
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		HandlerUtil.stopHandler(outMatchhandler);
	}
}
