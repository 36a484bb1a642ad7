/*
 * Takes a phone number for either registration or password reset and submits it to the server so a
 * verification code is sent. The mode comes from the intent's "type" extra. toNext validates the
 * number and disables the button. regMsisdn then posts to the chosen endpoint on a worker thread
 * and replies through `handler`. On success `handler` opens CheckCodeActivity, and that screen's
 * result 1 closes this one with result 1.
 */
package cn.net.fendario.xrbridge.regist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.WebActivity;
import cn.net.fendario.xrbridge.entity.RespRcode;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册/忘记密码 - 填写的手机号码<br>
 * 状态：提交完后收原先验证码
 *
 */
public class RegistMsisdnActivity extends Activity{

	private EditText msisdnExt;
	/**
	 * type "regist" selects registration; any other value, null included, selects the
	 * password-reset endpoint.
	 */
	private String msisdn, type;
	private Button next;
	
	/**
	 * Re-enabling `next` on every reply pairs with toNext disabling it, so only one submission is
	 * in flight at a time. Success opens CheckCodeActivity with request code 1, which
	 * onActivityResult checks.
	 */
	protected Handler handler  = new Handler(){
		public void handleMessage(Message msg) {
			next.setEnabled(true);
			switch (msg.what) {
			case 0:
				RcodeUtil.showMsg(RegistMsisdnActivity.this, (String)msg.obj);
				break;
			case 1:
				Intent it = new Intent(RegistMsisdnActivity.this, CheckCodeActivity.class);
				it.putExtra("type", type);
				it.putExtra("msisdn", msisdn);
				startActivityForResult(it,1);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.regist_msisdn);
		
		type = getIntent().getStringExtra("type");
		msisdnExt = (EditText)findViewById(R.id.msisdn);
		next = (Button)findViewById(R.id.next);
		((TextView)findViewById(R.id.tv_headTitle)).setText("输入手机号码");
		
		Button agreement = (Button)findViewById(R.id.agreement);
		if("regist".equals(type)){
			SpannableStringBuilder ssb	= new SpannableStringBuilder("点击下一步则表示已同意《使用条款和隐私政策》");
			// The first 11 characters, up to the opening 《, take one colour and the bracketed
			// title takes the other. The span offsets depend on this exact text.
			ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#525459")), 0, 11, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#1b87fe")), 11, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			agreement.setText(ssb);
		}
	}
	
	
	/**
	 * Only in registration mode does this open the agreement page in WebActivity; in reset mode
	 * the click does nothing.
	 */
	public void toAgree(View v){
		if ("regist".equals(type)){
			Intent intent = new Intent(RegistMsisdnActivity.this, WebActivity.class);
			intent.putExtra("title", "服务协议");
			intent.putExtra("url", "http://www.app-site.example/web/instruction.jsp");
			startActivity(intent);
		}
	}
	
	public void toNext(View v){
		// Connectivity is checked before the number is read, so with no network even a badly
		// formatted number gets only the network message.
		if(!NetUtil.checkNetAvailable(this)){
			RcodeUtil.showMsg(RegistMsisdnActivity.this, getResources().getString(R.string.net_error));
			return ;
		}
		msisdn = msisdnExt.getText().toString().trim();
		if(!checkMsisdn(msisdn))
			RcodeUtil.showMsg(this, "请输入11位有效手机号码！");
		else{
			next.setEnabled(false);
			regMsisdn();
		}
	}
	
	//提交手机号（注册或找回密码）
	public void regMsisdn(){
		new Thread(new Runnable() {
			@SuppressWarnings("unchecked")
			public void run() {
				try{
					String str;
					Map<String, Object> bodyMap = new HashMap<String, Object>();
					bodyMap.put("msisdn", msisdn);
					String method = "";
					// The mode decides the endpoint, while the body carries only msisdn in both
					// modes.
					if ("regist".equals(type)){
						method = "authen/regmsisdn";
					}else{
						method = "authen/repwdmsisdn";
					}
					str = InterfaceUtil.sendRequest(RegistMsisdnActivity.this, method, bodyMap);
					RespRcode res = JsonUtil.deserializeObject(str, RespRcode.class, null);
					if ("0000".equals(res.getRcode())) {
						handler.sendEmptyMessage(1);
					} else {
						// A non-"0000" rcode is turned into display text by RcodeUtil. Exceptions
						// below fall back to a generic connection message.
						String rcodeStr = RcodeUtil.getRcodeStr(res.getRcode());
						Message msg = handler.obtainMessage(0, rcodeStr);
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					Message msg = handler.obtainMessage(0, "连接失败，请稍后重试！");
					handler.sendMessage(msg);
					Log.e("regMsisdn", "接口通讯异常", e);
					FaultCollectUtil.regAndSendErrRec(RegistMsisdnActivity.this, e);
				}
			}
		}).start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// CheckCodeActivity returning 1 passes result 1 up and finishes, so the whole chain of
		// screens closes together.
		if(requestCode == 1 && resultCode == 1){
			setResult(1, getIntent());
			finish();
		}
	}
	
	//验证手机号码
	private boolean checkMsisdn(String msisdn){
		// A null or empty input is rejected before any pattern match.
		if(msisdn == null || "".equals(msisdn))
			return false;
		// Accepts exactly 11 digits: a prefix of 13, 15, 17 or 18 followed by any digit, or 145 or
		// 147, then 8 more digits. "13812345678" matches. "14612345678" fails because after 14
		// only 5 or 7 is allowed.
		String check = "^(13[0-9]|15[0-9]|17[0-9]|18[0-9]|14[57])\\d{8}$";
		Pattern regex = Pattern.compile(check);
		Matcher matcher = regex.matcher(msisdn);
		return matcher.matches();
	}
	
	public void toClear(View v){
		msisdnExt.setText("");
	}
	
	public void toBack(View v){
		finish();
	}
	
	/**
	 * The handler is passed to HandlerUtil.stopHandler once the activity is destroyed.
	 */
	public void onDestroy() {
		super.onDestroy();
		HandlerUtil.stopHandler(handler);
	}
	
}
