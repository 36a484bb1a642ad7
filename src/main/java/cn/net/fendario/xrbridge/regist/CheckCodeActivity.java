/*
 * Screen where the user enters a 4-digit SMS code, either for registration or for a password
 * reset, chosen by the type extra ("regist" or any other value). Network calls run on plain
 * threads and report back through handler with a what code. Code 0 shows an error and re-enables
 * Next, 1 moves on to the next screen, 2 confirms a resend and restarts the countdown, and 3 and 4
 * drive the resend button. A Timer started in onCreate ticks once a second. When the next screen
 * finishes with result 1, this screen passes that result back and closes as well.
 */
package cn.net.fendario.xrbridge.regist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.RespRcode;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;

import com.caltario.file.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CheckCodeActivity extends Activity {
	private String msisdn;
	private String type;
	private String code;
	private EditText codeExt;
	private Button next;
	private Button btnResend;
	/**
	 * Starts at 61 because the first tick comes after 1 ms and decrements at once, so the button
	 * first shows (60) and is released after about 60 seconds.
	 */
	private int waitTime = 61;
	private Timer timer;
	private TimerTask timerTask;
	
	protected Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 0://提示
					RcodeUtil.showMsg(CheckCodeActivity.this,(String)msg.obj);
					next.setEnabled(true);
					break;
				case 1://处理注册验证码返回
					// Registration goes on with both phone number and code; any other type opens
					// the new-password screen with the phone number only. Both use request code 1
					// so onActivityResult can pass the result along.
					if("regist".equals(CheckCodeActivity.this.type)){
						Intent it = new Intent(CheckCodeActivity.this, RegistMainActivity.class);
						it.putExtra("msisdn", msisdn);
						it.putExtra("code", code);
						startActivityForResult(it, 1);
					}else{
						Intent it = new Intent(CheckCodeActivity.this, SetNewPwdActivity.class);
						it.putExtra("msisdn", msisdn);
						startActivityForResult(it, 1);
					}
					next.setEnabled(true);
					break;
				case 2://提示发送验证码成功
					RcodeUtil.showMsg(CheckCodeActivity.this,"验证码发送成功！");
					waitTime = 61;
					createTimer();
					break;
				case 3://按钮显示重新发送
					// Stops the timer, so no later tick posts 4 and greys out the re-enabled
					// button again.
					timer.cancel();
                	btnResend.setText("重新发送");
                	btnResend.setEnabled(true);
	            	btnResend.setTextColor(Color.parseColor("#007aff"));
					break;
				case 4://按钮显示时间走秒
					btnResend.setText("("+waitTime+")秒");
					btnResend.setEnabled(false);
					btnResend.setTextColor(Color.parseColor("#b8b8b8"));
					break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.regist_checkcode);
		
		//取上一页传过来的值
		msisdn = getIntent().getStringExtra("msisdn");
		type = getIntent().getStringExtra("type");
		
		//设置页头
		TextView tv = (TextView)this.findViewById(R.id.tv_headTitle);
		tv.setText("填写验证码");
		
		codeExt = (EditText)this.findViewById(R.id.checkcode);
		btnResend = (Button)this.findViewById(R.id.btn_resend);
		next = (Button)this.findViewById(R.id.next);
		
		createTimer();
	}
	
	/**
	 * 创建定时器
	 */
	private void createTimer(){
		// Any running timer is cancelled first, so a resend cannot leave two timers counting down
		// together.
		if (timer != null) {
			timer.cancel();
		}
		timerTask = new TimerTask() {
            @Override
            public void run() {
                //需要做的事:发送消息
            	waitTime -= 1;
            	// Runs on the Timer's thread, so it changes no views itself and only posts 3 or 4
            	// to the handler.
            	if (waitTime < 1) {
                   handler.sendEmptyMessage(3);
            	} else {
            		handler.sendEmptyMessage(4);
            	}
            }
      };
      
      timer = new Timer();
      // First tick after 1 ms, then one every 1000 ms.
      timer.schedule(timerTask, 1, 1000);
    }

	/**
	 * 重新发送验证码
	 * @param v
	 */
	public void toResend(View v) {
		// Requests a new code from the same endpoint the type selects in regMsisdn.
		regMsisdn();
	}
	
	/**
	 * 下一步
	 * @param v
	 */
	public void toNext(View v) {
		if (!NetUtil.checkNetAvailable(this)) {
            RcodeUtil.showMsg(CheckCodeActivity.this, getResources().getString(R.string.net_error));
            return;
		}
		code = codeExt.getText().toString().trim();
		// Accepts exactly four digits, such as 0421; 421 and 04215 are rejected.
		if("".equals(code) || !code.matches("^\\d{4}$")) {
			RcodeUtil.showMsg(CheckCodeActivity.this,"请输入4位验证码！");
			return;
		}
		
		// Stays disabled until the handler gets message 0 or 1, so repeated taps cannot submit the
		// code twice.
		next.setEnabled(false);
		regCode();
	}
	
	/**
	 * 提交手机号验证
	 */
	public void regMsisdn() {
		new Thread(new Runnable() {
        	public void run() {
        		try {
        			//1.拼接调用接口字段
        			Map<String, Object> bodyMap = new HashMap<String, Object>();
        			bodyMap.put("msisdn", msisdn);
        			
        			//2.请求接口获取数据
        			String method = null;
        			// "regist" selects the registration endpoint; any other value, including a
        			// missing extra, selects the password-reset one.
        			if("regist".equals(type)) {
        				method = "authen/regmsisdn";
        			} else {
        				method = "authen/repwdmsisdn";
        			}
        			String json = InterfaceUtil.sendRequest(CheckCodeActivity.this, method, bodyMap);
        			
        			//3.解析数据
        			RespRcode res = (RespRcode)JsonUtil.deserializeObject(json, RespRcode.class, null);
        			// "0000" means success, and the phone number is saved under WoNumber only in
        			// that case.
        			if("0000".equals(res.getRcode())) {
        				handler.sendEmptyMessage(2);
        				SharedPreferencesUtil.saveString(CheckCodeActivity.this, "WoNumber", msisdn);
        			} else {
        				// Any other result code is turned into text by RcodeUtil and shown through
        				// message 0.
        				String msg = RcodeUtil.getRcodeStr(res.getRcode());
                        Message nmsg = handler.obtainMessage(0, msg);
                        handler.sendMessage(nmsg);
        			}
        		} catch (Exception e) {
        			// Any exception, such as a failed request or an unparsable reply, shows the
        			// generic connection-failure text and is reported.
        			Message msg = handler.obtainMessage(0, "连接失败，请稍后重试！");
                    handler.sendMessage(msg);
            		Log.e("regMsisdn", "接口通讯异常", e);
            		FaultCollectUtil.regAndSendErrRec(CheckCodeActivity.this, e);
        		}
        	}
        }).start();
	}
	
	/**
	 * 提交验证码
	 */
	public void regCode() {
		new Thread(new Runnable() {
        	public void run() {
        		try {
        			//1.拼接调用接口字段
        			Map<String, Object> bodyMap = new HashMap<String, Object>();
        			bodyMap.put("msisdn", msisdn);
        			bodyMap.put("code", code);
        			
        			//2.请求接口获取数据
        			String method = null;
        			if("regist".equals(type)) {
        				method = "authen/regcode";
        			} else {
        				method = "authen/repwdcode";
        			}
        			String json = InterfaceUtil.sendRequest(CheckCodeActivity.this, method, bodyMap);
        			
        			//3.解析数据
        			RespRcode res = (RespRcode)JsonUtil.deserializeObject(json, RespRcode.class, null);
        			if("0000".equals(res.getRcode())) {
        				// Message 1 opens the next screen with the code the user entered.
        				handler.sendEmptyMessage(1);
        			} else {
        				String msg = RcodeUtil.getRcodeStr(res.getRcode());
                        Message nmsg = handler.obtainMessage(0, msg);
                        handler.sendMessage(nmsg);
        			}
        		} catch (Exception e) {
        			Message msg = handler.obtainMessage(0, "连接失败，请稍后重试！");
                    handler.sendMessage(msg);
            		Log.e("regCode", "接口通讯异常", e);
            		FaultCollectUtil.regAndSendErrRec(CheckCodeActivity.this, e);
        		}
        	}
        }).start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 1 from the next screen is handed back with this screen's own intent, so the
		// screen before this one can also close.
		if(requestCode == 1 && resultCode == 1) {
			setResult(1, this.getIntent());
			finish();
		}
	}
	
	/**
	 * 清空
	 * @param v
	 */
	public void toClear(View v) {
		codeExt.setText("");
	}
	
	/**
	 * 返回
	 * @param v
	 */
	public void toBack(View v) {
		this.finish();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the timer here stops ticks from being posted after the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
		HandlerUtil.stopHandler(handler);
	}
}
