/*
 * Shows four on/off switches for play settings and pushes each change to the server. Each switch
 * starts from an intent extra. A toggle reaches onCheckedChanged, which turns it into a server
 * path and a 1 or 0 value and calls set. set shows a loading dialog, sends the request on a worker
 * thread and, on success, stores the value in the matching int field. The worker reports back
 * through handlerMsg with what 0, 9998 or -1, and the handler closes the dialog and shows the
 * outcome on the main thread.
 */
package cn.net.fendario.xrbridge.myself;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.RespRcode;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;
import cn.net.fendario.xrbridge.view.SwitchButton;

import com.baidu.mobstat.StatService;
import com.caltario.file.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

public class PlaySettingActivity extends Activity implements CompoundButton.OnCheckedChangeListener{
	private static final String TAG="PlaySettingActivity";
	public SwitchButton setdirecreverse,setchangeconfirm,setcardsound,sethelp;
	
	private int uid;
	private String sessionid;

	private Context context;
	/**
	 * Last values the server accepted, 1 for on and 0 for off; they start from the intent extras
	 * and change only after a "0000" reply.
	 */
	private int direcreverse,changeconfirm,cardsound,help;
    private Dialog waitDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature( Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myself_playsetting);
		StatService.setSessionTimeOut(600);
		((TextView)findViewById(R.id.tv_headTitle)).setText("打牌设置");

		context=this;
		
		// uid and sessionid are read once here and go with every request that set sends.
		uid=SharedPreferencesUtil.loadInt(context, "uid");
		sessionid=SharedPreferencesUtil.loadString(context, "sessionid");
	
		setchangeconfirm=(SwitchButton)findViewById(R.id.setchangeconfirm);
		setcardsound=(SwitchButton)findViewById(R.id.setcardsound);
		setdirecreverse=(SwitchButton)findViewById(R.id.setdirecreverse);
		sethelp=(SwitchButton)findViewById(R.id.sethelp);
		
		
		// A missing extra defaults to 1, so that switch shows as on; help reads the key "sethelp"
		// rather than a key named after its field.
		direcreverse=getIntent().getIntExtra("direcreverse", 1);
		changeconfirm=getIntent().getIntExtra("changeconfirm", 1);
		cardsound=getIntent().getIntExtra("cardsound", 1);
		help=getIntent().getIntExtra("sethelp", 1);
		
	if(direcreverse==1){
		setdirecreverse.setChecked(true);
	}else{
		setdirecreverse.setChecked(false);
	}
	
	if(changeconfirm==1){
		setchangeconfirm.setChecked(true);
	}else{
		setchangeconfirm.setChecked(false);
	}
	
	if(help==1){
		sethelp.setChecked(true);
	}else{
		sethelp.setChecked(false);
	}
	
	if(cardsound==1){
		setcardsound.setChecked(true);
	}else{
		setcardsound.setChecked(false);
	}
	// Listeners are attached only after the setChecked calls above, so seeding the switches fires
	// no onCheckedChanged and sends no requests.
	setdirecreverse.setOnCheckedChangeListener(this);
	setchangeconfirm.setOnCheckedChangeListener(this);
	setcardsound.setOnCheckedChangeListener(this);
	sethelp.setOnCheckedChangeListener(this);

	}


    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
	
		/**
		 * which is the value to send (1 or 0), and method is both the request path and the
		 * selector for the body key that carries it; a method matching no branch sends only uid
		 * and sessionid.
		 */
		private void set(final int which,final String method){
			try {
				// Without a network no dialog, request or handler message follows, and the field
				// keeps its previous value.
				if(NetUtil.checkNet(this)){
					// handlerMsg dismisses whatever dialog is stored in this field when the reply
					// arrives.
					waitDialog=DialogUtil.createLoadingDialog(context);
					waitDialog.show();
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Map<String ,Object> bodyMap=new HashMap<String, Object>();
								bodyMap.put("uid",uid);
								bodyMap.put("sessionid",sessionid);

					        	if (method.equals("ucenter/pushopen")) {
									bodyMap.put("type",which);
								} else if (method.equals("ucenter/setagreeaddgroup")) {
									bodyMap.put("agreeaddgroup",which);
								} else if (method.equals("ucenter/setdirecreverse")) {
									bodyMap.put("direcreverse",which);
								} else if (method.equals("ucenter/setchangeconfirm")) {
									bodyMap.put("changeconfirm",which);
								} else if (method.equals("ucenter/setcardsound")) {
									bodyMap.put("cardsound",which);
								} else if(method.equals("ucenter/setbidsystemopen")) {
									bodyMap.put("bidsystemopen",which);
								}
								String str=InterfaceUtil.sendRequest(PlaySettingActivity.this.context, method, bodyMap);
								// "0000" counts as success and "9998" is passed on as its own
								// message; any other code becomes what -1.
								RespRcode resp=JsonUtil.deserializeObject(str, RespRcode.class, null);
								if("0000".equals(resp.getRcode())){
									// Only the four paths this screen sends update a field; for
									// example, checking sethelp sends setbidsystemopen with 1, and
									// a "0000" reply sets help to 1.
									if (method.equals("ucenter/setdirecreverse")) {
										direcreverse=which;
										handlerMsg.sendEmptyMessage(0);
									} else if (method.equals("ucenter/setchangeconfirm")) {
										changeconfirm=which;
										handlerMsg.sendEmptyMessage(0);
									} else if (method.equals("ucenter/setcardsound")) {
										cardsound=which;
										handlerMsg.sendEmptyMessage(0);
									} else if(method.equals("ucenter/setbidsystemopen")) {
										help=which;
										handlerMsg.sendEmptyMessage(0);
									}
								}else if("9998".equals(resp.getRcode())){
									PlaySettingActivity.this.handlerMsg.sendEmptyMessage(9998);
								}else{
									PlaySettingActivity.this.handlerMsg.sendEmptyMessage(-1);
								}
							} catch (Exception e) {
								Log.e(TAG, "接口通讯异常", e);
								PlaySettingActivity.this.handlerMsg.sendEmptyMessage(-1);
					        	FaultCollectUtil.regAndSendErrRec(PlaySettingActivity.this.context, e);
							}
						}
					}).start();
				}
			} catch (Exception e) {
				// This outer catch covers failures before the worker starts, such as the network
				// check or dialog creation.
				Log.e(TAG, "getInfoFromServer()异常");
				FaultCollectUtil.regAndSendErrRec(context, e);
			}
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
			 // Each switch sends 1 when checked and 0 when unchecked; the sethelp switch maps to
			 // the bid-system path.
			 switch(buttonView.getId()) {
                case R.id.setdirecreverse:
                	set(isChecked?1:0,"ucenter/setdirecreverse");
                    break;
                case R.id.setchangeconfirm:
                	set(isChecked?1:0,"ucenter/setchangeconfirm");
                    break;
                case R.id.sethelp:
                	set(isChecked?1:0,"ucenter/setbidsystemopen");
                    break;
                case R.id.setcardsound: //游戏音效
                	set(isChecked?1:0,"ucenter/setcardsound");
                    break;
                }
		}

		//返回
		public void toBack(View v){
			finish();
		}
		
		
	    //处理设置结果
	    protected Handler handlerMsg = new Handler() {
			// Runs on the main thread, so the dialog and toasts are touched only here; 0 shows
			// success, 9998 is handed to InterfaceUtil.defaultResultCode, and anything else shows
			// a retry message.
			public void handleMessage(Message msg) {
				DialogUtil.dismissDialog(waitDialog);
				if (msg.what == 0) {
					Toast.makeText(context, "设置成功！",	Toast.LENGTH_SHORT).show();
				} else if(msg.what == 9998){
					InterfaceUtil.defaultResultCode(context, "9998");
				}else{
					Toast.makeText(context, "连接失败，请稍后重试！",Toast.LENGTH_SHORT).show();
				}
			};
		};
		
		@Override
		protected void onDestroy() {
			HandlerUtil.stopHandler(handlerMsg);
			super.onDestroy();
		}
}
