/*
 * Shows one card the user holds, loads its description through the payment/weaponinfo request, and
 * spends the card through payment/consume. Each request runs on a plain thread, stores its result
 * in fields, and sends a what code to a main-thread Handler, which updates views, opens dialogs or
 * toasts, or logs out on 9998. Cards 2 and 3 need two consume calls: one with the negated id whose
 * success opens a confirmation dialog, then, once the dialog calls refreshActivity, one with the
 * positive id that reports success and closes the screen. Card 4 opens UpdateUnameActivity right
 * after its dialog.
 */
package cn.net.fendario.xrbridge.myself;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.RespRcodeMsg;
import cn.net.fendario.xrbridge.entity.RespWeaponInfo;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.util.AuthUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.ImageCacheMgr;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.MyDialogListener;
import cn.net.fendario.xrbridge.util.NetUtil;

import com.caltario.file.SharedPreferencesUtil;
import com.caltario.text.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class CardUseActivity extends Activity implements MyDialogListener{

	private static final String TAG = "CardUseActivity";
	/**
	 * Tags passed to DialogUtil.createDialog for the three confirmation dialogs; refreshActivity
	 * decides by id, not by these tags.
	 */
	private static final String USE_RESET = "use_reset";
	private static final String USE_WAKEUP = "use_wakeup";
	private static final String USE_MOD_UNAME = "use_mod_uname";
	private Context context;
	private int uid;
	private String sessionid;
	private String url;
	private String title;
	private String msgTip;
	private int price;
	/**
	 * Level score taken from the intent and shown in the reset-card dialog; 0 when the extra is
	 * absent.
	 */
	private Float score;
	/**
	 * Written by the info thread before it sends message 0, then read by infoHandler on the main
	 * thread.
	 */
	private String detail;
	private int id;
	private Button btn_next;
	/**
	 * Count of this card held, taken from the intent; it is shown in the dialogs and is not
	 * changed after a use.
	 */
	private int num;
	private TextView tv_detail;
	private TextView tv_num;
	private TextView tv_use_tip;
	private Dialog waitDialog;
	/**
	 * False while a consume request is running, so toNext and useWeapon ignore further taps until
	 * useWeaponHandler gets any reply.
	 */
	private boolean resetClick = true;
	/**
	 * Step of the current consume call: 1 for the check before the dialog, 2 for the confirmed
	 * use. The worker thread sets it before sending its message.
	 */
	private int usetype;
	/**
	 * Handles getWeaponInfo replies on the main thread: 0 shows the description, 9998 logs out,
	 * and any other code shows a connection error.
	 */
	private Handler infoHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The loading dialog is closed for every code, failures included.
			DialogUtil.dismissDialog(waitDialog);
			if(msg.what == 0) {
				tv_detail.setText(detail);
			} else if (msg.what == 9998) {
				AuthUtil.loginOut(context);
			} else {
				Toast.makeText(context, "连接失败，请稍后重试！", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * Handles consume replies with the same codes as infoHandler plus 9945, where msgTip holds the
	 * server's message.
	 */
	private Handler useWeaponHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			DialogUtil.dismissDialog(waitDialog);
			// Re-enabled before the code is checked, so a failed call also lets the user tap
			// again.
			resetClick = true;
			if(msg.what == 0) {
				// Example: for id 2, usetype 1 asks whether to reset the score to the passed
				// score, and usetype 2 means the card was used, so the screen closes.
				if(id == 2) {
					if (usetype == 1) {
						DialogUtil.createDialog(context, "您可以使用重置卡将等级分重置为" + score + "，确定使用吗？您有重置卡" + num + "张", USE_RESET, CardUseActivity.this);
					} else {
						Toast.makeText(context, "重置卡-1，等级分重置成功了，画面好美！", Toast.LENGTH_LONG).show();
						finish();
					}
				} else if (id == 3) {
					if (usetype == 1) {
						DialogUtil.createDialog(context, "机器人君睡觉去了，您可以使用唤醒卡把它叫起来打牌，确认要使用吗？您有唤醒卡" + num + "张", USE_WAKEUP, CardUseActivity.this);
					} else {
						Toast.makeText(context, "唤醒卡-1，机器人君从被窝里爬起来了，您可以继续打牌了！", Toast.LENGTH_LONG).show();
						finish();
					}
				} else if (id == 4) {
					Intent i = new Intent(context, UpdateUnameActivity.class);
					startActivityForResult(i, 4);
				}
			} else if (msg.what == 9998) {
				AuthUtil.loginOut(context);
			} else if (msg.what == 9945) {
				Toast.makeText(context, "" + msgTip, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(context, "连接失败，请稍后重试！", Toast.LENGTH_LONG).show();
			}
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_card_use);
		context = this;
		// All card data comes from the intent, and numeric extras default to 0. The id value picks
		// which card flow applies.
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		id = getIntent().getIntExtra("id", 0);
		price = getIntent().getIntExtra("price", 0);
		score = getIntent().getFloatExtra("score", 0);
		num = getIntent().getIntExtra("num", 0);
		TextView txtTitle = (TextView)findViewById(R.id.tv_headTitle);
		TextView tv_name = (TextView)findViewById(R.id.tv_name);
		TextView tv_price = (TextView)findViewById(R.id.tv_price);
		ImageView iv_img = (ImageView)findViewById(R.id.iv_img);
		tv_detail = (TextView)findViewById(R.id.tv_detail);
		tv_num = (TextView)findViewById(R.id.tv_num);
		tv_use_tip = (TextView)findViewById(R.id.tv_use_tip);
		btn_next = (Button)findViewById(R.id.btn_next);
		txtTitle.setText("使用" + title);
		ImageCacheMgr.getInstance().loadImage(url, iv_img);
		tv_price.setText("价值：" + price + "桥币");
		tv_name.setText(title);
		tv_num.setText(num + "张");
		uid = SharedPreferencesUtil.loadInt(context, "uid");
		sessionid = SharedPreferencesUtil.loadString(context, "sessionid");
		// Card 5 has no use action on this screen, so the tip replaces the next button.
		if (id == 5) {
			tv_use_tip.setVisibility(View.VISIBLE);
			btn_next.setVisibility(View.GONE);
		}
		// The description text stays empty until this request answers.
		getWeaponInfo();
	}

	public void toBack(View view) {
		finish();
	}

	/**
	 * Click handler of the next button. Card 4 asks for confirmation at once. Other cards first
	 * send a consume call with the negated id, and the dialog appears only if that reply is 0.
	 */
	public void toNext(View v) {
		try {
			if(resetClick) {
				if (id == 4) {
					DialogUtil.createDialog(context, "您可以使用改名卡修改昵称，是否确定使用？您有改名卡" + num + "张", USE_MOD_UNAME, this);
				} else {
					// Example: id 3 sends type -3 with usetype 1.
					useWeapon(id * -1, 1);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "异常", e);
			FaultCollectUtil.regAndSendErrRec(context, e);
		}
	}
	
	@Override
	public void refreshActivity(String text) {
		// Called back by the dialog. For any card other than 4, a null or empty text leaves the
		// card unused.
		if (!StringUtil.isEmptyOrNull(text) || id == 4 ) {
			if (4 == id) {
				Intent i = new Intent(context, UpdateUnameActivity.class);
				startActivityForResult(i, 4);
			} else {
				// The confirmed use sends the positive id, for example type 2 for the reset card,
				// with usetype 2.
				useWeapon(id, 2);
			}
		} else {
			Log.e(TAG, "未获取到对话框返回数据");
		}
	}
	
	/**
	 * Sends one consume request with num -1 and the given type. Nothing is sent when checkNet
	 * fails or another call is running. Otherwise resetClick stays false until useWeaponHandler
	 * runs.
	 */
	private void useWeapon(final int type, final int usetype) {
		try {
			if (NetUtil.checkNet(this) && resetClick) {
				resetClick = false;
				waitDialog = DialogUtil.createLoadingDialog(context);
				waitDialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Map<String, Object> bodyMap = new HashMap<String, Object>();
							bodyMap.put("uid", uid);
							bodyMap.put("sessionid", sessionid);
							bodyMap.put("type", type);
							bodyMap.put("num", -1);
							String msg = InterfaceUtil.sendRequest(context, "payment/consume", bodyMap);
							RespRcodeMsg resp = JsonUtil.deserializeObject(msg, RespRcodeMsg.class, null);
							// Stored before the message is sent, so the handler reads the step
							// that belongs to this reply.
							CardUseActivity.this.usetype = usetype;
							if("0000".equals(resp.getRcode())) {
								useWeaponHandler.sendEmptyMessage(0);
							} else if ("9998".equals(resp.getRcode())) {
								useWeaponHandler.sendEmptyMessage(9998);
							} else if ("9945".equals(resp.getRcode())) {
								// Set before 9945 is sent, so the toast has the server's text.
								msgTip = resp.getMsg();
								useWeaponHandler.sendEmptyMessage(9945);
							} else {
								useWeaponHandler.sendEmptyMessage(-1);
							}
						} catch (Exception e) {
							Log.e(TAG, "接口通讯异常", e);
							// Network and parse exceptions end as code -1, which also re-enables
							// the button.
							useWeaponHandler.sendEmptyMessage(-1);
							FaultCollectUtil.regAndSendErrRec(context, e);
						}
					}
				}).start();
			}
		} catch (Exception e) {
			Log.e(TAG, "useScoreReset()异常");
			FaultCollectUtil.regAndSendErrRec(context, e);
		}
	}
	

	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result whose data extra is true closes this screen; request and result codes are
        // not checked. A finished rename therefore closes the card page too.
        if (data != null) {
			boolean result = data.getExtras().getBoolean("data");
			if (result) {
				finish();
			}
        }
    }   
	
	/**
	 * Fetches the description for weaponid id and passes the reply code to infoHandler.
	 */
	private void getWeaponInfo() {
		try {
			if(NetUtil.checkNet(this)) {
				waitDialog = DialogUtil.createLoadingDialog(context);
				waitDialog.show();
				new Thread(new Runnable() {
					public void run() {
						try {
							Map<String, Object> bodyMap = new HashMap<String, Object>();
							bodyMap.put("uid", uid);
							bodyMap.put("sessionid", sessionid);
							bodyMap.put("weaponid", id);
							String msg = InterfaceUtil.sendRequest(context, "payment/weaponinfo", bodyMap);
							RespWeaponInfo resp = JsonUtil.deserializeObject(msg, RespWeaponInfo.class, null);
							if("0000".equals(resp.getRcode())) {
								detail = resp.getDes();
								infoHandler.sendEmptyMessage(0);
							} else if ("9998".equals(resp.getRcode())) {
								infoHandler.sendEmptyMessage(9998);
							} else {
								infoHandler.sendEmptyMessage(-1);
							}
						} catch (Exception e) {
							Log.e(TAG, "接口通讯异常", e);
							infoHandler.sendEmptyMessage(-1);
							FaultCollectUtil.regAndSendErrRec(context, e);
						}
					};
				}).start();
			}
		} catch (Exception e) {
			Log.e(TAG, "异常", e);
			FaultCollectUtil.regAndSendErrRec(context, e);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Worker threads are not cancelled, so both handlers go to HandlerUtil.stopHandler when
		// the screen ends.
		HandlerUtil.stopHandler(infoHandler);
		HandlerUtil.stopHandler(useWeaponHandler);
	}
}
