/*
 * Shows one trade record passed in the intent under "record" and, when that record is unpaid, lets
 * the user pay it. Paying takes two server calls, each on its own thread: getOrderInfo fetches the
 * order data and InfoHandler starts the payment with it, then mHandler receives the SDK result and
 * calls orderNotify, and notifyHandler updates the screen. These steps share the fetched order,
 * the result status and the loading dialog through fields. After a successful payment the tapped
 * list position is saved in preferences under PAY_POSITION, which onCreate resets to -1 each time
 * the screen opens.
 */
package cn.net.fendario.xrbridge.alipay;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.RespGetOrderNum;
import cn.net.fendario.xrbridge.entity.RespRcode;
import cn.net.fendario.xrbridge.entity.RespTradeHistory;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.util.AuthUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;

import com.alipay.sdk.app.PayTask;
import com.caltario.file.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

public class TradeDetailActivity extends FragmentActivity {   
     
    private static final String TAG = "TradeDetailActivity";
    
    /**
     * uid and sessionid are read from preferences in onCreate and sent with every request this
     * screen makes.
     */
    private int uid = 0;
	private String sessionid;
	private RespTradeHistory.Record r;
	private double price;
	/**
	 * Filled by the worker thread in getOrderInfo on rcode "0000" and reused by continuePay, so a
	 * second tap pays again without asking the server.
	 */
	private RespGetOrderNum order;
	private TextView status;
	
	private static final int SDK_PAY_FLAG = 1;
	private Activity context;
	/**
	 * Status string from the payment result, set in mHandler before orderNotify; "9000" is handled
	 * as success and "8000" as pending.
	 */
	private String resultStatus;
	private Dialog waitDialog;
	private Button btn_pay;
    /** 支付宝公钥 */
    public static final String RSA_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";

	public static final String PAY_POSITION = "pay_position";
	private int payPosition;//点击的支付按钮位置,用来在记录中隐藏立即支付按钮
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_trade_detail);
        context = this;
        uid = SharedPreferencesUtil.loadInt(context, "uid");
		sessionid = SharedPreferencesUtil.loadString(context, "sessionid");
		r = (RespTradeHistory.Record) getIntent().getSerializableExtra("record");
		
        ((TextView) findViewById(R.id.tv_headTitle)).setText("交易详情");
        btn_pay = (Button) findViewById(R.id.btn_pay);
		TextView ordernum = (TextView) findViewById(R.id.ordernum);
		TextView createtime = (TextView) findViewById(R.id.createtime);
		TextView ordertype = (TextView) findViewById(R.id.ordertype);
		TextView amount = (TextView) findViewById(R.id.amount);
		status = (TextView) findViewById(R.id.status);
		TextView tradetime = (TextView) findViewById(R.id.tradetime);
		RelativeLayout tradetimeLayout  = (RelativeLayout) findViewById(R.id.tradetimeLayout);
		// The trade time row is only switched to visible when the record has a non-empty time, so
		// otherwise it keeps the visibility set in the layout.
		if(r.getTradetime()!=null&&!"".equals(r.getTradetime())){
			tradetimeLayout.setVisibility(View.VISIBLE);
		}
		ordernum.setText(r.getOrdernum());
		createtime.setText(r.getCreatetime());
		ordertype.setText(r.getOrdertype());
		amount.setText(r.getAmount());
		tradetime.setText(r.getTradetime());
		
		// The amount text carries a 元 suffix that is removed before parsing, so "12.50元" gives
		// 12.5; text that is still not a number makes Double.valueOf throw here.
		String priceStr = r.getAmount().replace("元", "");
		price = Double.valueOf(priceStr);
		// getIntExtra falls back to -1, so a missing extra gives 0 and an extra of 2 gives 3.
		payPosition = getIntent().getIntExtra(PAY_POSITION, -1)+1;
		// 1:交易成功; 2:待付款; 3:订单过期
		if (r.getStatus() == 1) {
			status.setText("交易成功");
		} else if (r.getStatus() == 2) {
			status.setText("待付款");
			// Only a pending record shows the pay button.
			btn_pay.setVisibility(View.VISIBLE);
		} else if (r.getStatus() == 3) {
			status.setText("订单过期");
		}
		try {
			// Clearing the saved position on every open means only a payment made during this
			// visit leaves a position behind.
			SharedPreferencesUtil.saveInt(this, PAY_POSITION, -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
	 * 继续支付
	 * @param v
	 */
	public void continuePay(View v) {
		// The first tap fetches the order and pays from InfoHandler; later taps reuse the stored
		// order.
		if (order != null) {
			PayUtil.alipay(this, mHandler, order, price);
		} else {
			getOrderInfo();
		}
	}

    /**
	 * 获取订单对象
	 */
	private void getOrderInfo() {
		try {
			// Without a network nothing is sent and no dialog appears.
			boolean isNet = NetUtil.checkNet(this);
			if (isNet) {
				// The dialog is kept in a field so the handler that processes the reply can
				// dismiss it.
				waitDialog = DialogUtil.createLoadingDialog(this, "请稍后...");
        		waitDialog.show();
        		
				new Thread(new Runnable() {
					public void run() {
						try {
							Map<String, Object> bodyMap = new HashMap<String, Object>();
							bodyMap.put("uid", uid);
							bodyMap.put("sessionid", sessionid);
							// Amount is sent as 0 and the existing order number is passed, with
							// paytype 1.
							bodyMap.put("amount", 0);
							bodyMap.put("ordernum", r.getOrdernum());
							bodyMap.put("paytype", 1);
							String msg = InterfaceUtil.sendRequest(TradeDetailActivity.this, "payment/getordernum", bodyMap);

							RespGetOrderNum resp = JsonUtil.deserializeObject(msg, RespGetOrderNum.class, null);
							// Reply codes become handler messages: 0 pays, 9998 logs out, 9944
							// marks the order expired, and any other code or exception shows a
							// connection error.
							if ("0000".equals(resp.getRcode())) {
								// order is set on the worker thread before the message is posted,
								// so InfoHandler already sees it on the main thread.
								order = resp;
								InfoHandler.sendEmptyMessage(0);
							} else if ("9998".equals(resp.getRcode())) {
								InfoHandler.sendEmptyMessage(9998);
							} else if ("9944".equals(resp.getRcode())) {//订单过期
								InfoHandler.sendEmptyMessage(9944);
							} else {
								InfoHandler.sendEmptyMessage(-1);
							}
						} catch (Exception e) {
							Log.e(TAG, "接口通讯异常", e);
							InfoHandler.sendEmptyMessage(-1);
							FaultCollectUtil.regAndSendErrRec(TradeDetailActivity.this, e);
						}
					}
				}).start();
			}
		} catch (Exception e) {
			Log.e(TAG, "异常", e);
			FaultCollectUtil.regAndSendErrRec(this, e);
		}
	}
	
	/**
	 * 通知服务器
	 */
	private void orderNotify() {
		try {
			boolean isNet = NetUtil.checkNet(this);
			if (isNet) {
				waitDialog = DialogUtil.createLoadingDialog(this, "正在加载...");
        		waitDialog.show();
        		
				new Thread(new Runnable() {
					public void run() {
						try {
							Map<String, Object> bodyMap = new HashMap<String, Object>();
							bodyMap.put("uid", uid);
							bodyMap.put("sessionid", sessionid);
							bodyMap.put("ordernum", order.getOrdernum());
							// type is 2 when the status is "9000" and 3 for any other status, with
							// the reason text taken from PayUtil.
							bodyMap.put("type", "9000".equals(resultStatus) ?2:3);
							bodyMap.put("failreason", PayUtil.getPayReson(resultStatus));
							bodyMap.put("paytype", 1);
							String msg = InterfaceUtil.sendRequest(TradeDetailActivity.this, "payment/ordernotify", bodyMap);
							RespRcode resp = JsonUtil.deserializeObject(msg, RespRcode.class, null);
							// The reply code is only logged, so notifyHandler runs whatever the
							// server answered and the screen shows the payment result, not the
							// outcome of the notify call.
							Log.d(TAG, "通知服务器"+resp.getRcode());
							notifyHandler.sendEmptyMessage(0);
						} catch (Exception e) {
							Log.e(TAG, "接口通讯异常", e);
							// On an exception InfoHandler with -1 dismisses the dialog and shows
							// the connection error, and notifyHandler does not run.
							InfoHandler.sendEmptyMessage(-1);
							FaultCollectUtil.regAndSendErrRec(TradeDetailActivity.this, e);
						}
					}
				}).start();
			}
		} catch (Exception e) {
			Log.e(TAG, "异常", e);
			FaultCollectUtil.regAndSendErrRec(this, e);
		}
	}
    
    /**
     * 获取SDK版本号
     */
    public void getSDKVersion() {
        PayTask payTask = new PayTask(this);
        String version = payTask.getVersion();
        Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
    }   
    
	public void toBack(View v) {
		finish();
	}

	// 捕捉返回事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK // 捕获
				&& event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Handlers created as fields attach to the looper of the thread that builds the activity, so
	 * their code runs on the main thread.
	 */
	private Handler InfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed first on every outcome.
			DialogUtil.dismissDialog(waitDialog);
			if (msg.what == 0) {
				PayUtil.alipay(context, mHandler, order, price);
			} else if (msg.what == 9998) {
				AuthUtil.loginOut(TradeDetailActivity.this);
			} else if (msg.what == 9944) {
				status.setText("订单过期");
				btn_pay.setVisibility(View.GONE);
				Toast.makeText(TradeDetailActivity.this, "订单已超时！", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(TradeDetailActivity.this, "连接失败，请稍后重试！", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// msg.obj is cast to the raw result string, which Result parses.
				Result payResult = new Result((String) msg.obj);
				resultStatus = payResult.resultStatus;
				// 将支付结果通知服务器
				orderNotify();
			}
				break;
			default:
				break;
			}
		};
	};
	
	private Handler notifyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DialogUtil.dismissDialog(waitDialog);
			if (TextUtils.equals(resultStatus, "9000")) {
				status.setText("交易成功");
				btn_pay.setVisibility(View.GONE);
				try {
					// The saved position lets another screen hide the pay button of the matching
					// record.
					SharedPreferencesUtil.saveInt(context, PAY_POSITION, payPosition);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(TradeDetailActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
			} else {
				// “8000”代表支付结果还在等待确认
				if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(TradeDetailActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

				} else {
					// 其他值判断为支付失败
					Toast.makeText(TradeDetailActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

				}
			}
		}
	};
}
