package cn.net.fendario.xrbridge.alipay;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.RespGetOrderNum;
import cn.net.fendario.xrbridge.entity.RespRcode;
import cn.net.fendario.xrbridge.entity.RespWxGetOrderNum;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.util.AuthUtil;
import cn.net.fendario.xrbridge.util.Constants;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;
import cn.net.fendario.xrbridge.wxapi.WXPayEntryActivity;
import cn.net.fendario.xrbridge.wxapi.WxUtils;

import com.caltario.file.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Recharge of coins: pays "price" yuan (double extra) for "amount" coins (int extra) with Alipay,
 * or with WeChat when the check box is ticked. The server numbers the order
 * (payment/getordernum, payment/wxgetordernum), the payment runs in the outside app, and its
 * result is reported back (payment/ordernotify, payment/wxordernotify). Only a paid result
 * ("9000" from Alipay, errCode 0 from WeChat) counts as paid.
 */
public class PayDemoActivity extends Activity {

	private static final String TAG = "PayDemoActivity";
	/** Action of the broadcast WXPayEntryActivity sends with WeChat's answer ("errorcode"). */
	public static final String WX_PAY_OVER = "wxpayover";

	private Activity context;
	private int uid;
	private String sessionid;
	private double price;
	private int amount;
	private CheckBox check;
	private Dialog waitDialog;
	/** The Alipay order of this screen; a retry pays it again instead of asking for a new one. */
	private RespGetOrderNum order;
	private String resultStatus;
	private RespWxGetOrderNum wxOrder;
	private int wxErrCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pay_main);
		context = this;
		uid = SharedPreferencesUtil.loadInt(context, "uid");
		sessionid = SharedPreferencesUtil.loadString(context, "sessionid");
		price = getIntent().getDoubleExtra("price", 0);
		amount = getIntent().getIntExtra("amount", 0);

		((TextView) findViewById(R.id.tv_headTitle)).setText("桥币充值");
		((TextView) findViewById(R.id.product_subject)).setText(amount + "桥币");
		((TextView) findViewById(R.id.product_price)).setText("￥" + String.format(Locale.US, "%.2f", price));
		check = (CheckBox) findViewById(R.id.check);

		registerReceiver(wxPayReceiver, new IntentFilter(WX_PAY_OVER));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wxPayReceiver);
		DialogUtil.dismissDialog(waitDialog);
		HandlerUtil.stopHandler(orderHandler);
		HandlerUtil.stopHandler(mHandler);
		HandlerUtil.stopHandler(notifyHandler);
		HandlerUtil.stopHandler(wxOrderHandler);
		HandlerUtil.stopHandler(wxNotifyHandler);
	}

	public void toBack(View v) {
		finish();
	}

	/**
	 * Pays with WeChat when the check box is ticked, otherwise with Alipay.
	 */
	public void pay(View v) {
		if (check.isChecked()) {
			if (WxUtils.checkWx(context)) {
				getWxOrder();
			}
		} else if (order != null) {
			PayUtil.alipay(context, mHandler, order, price);
		} else {
			getOrder();
		}
	}

	/**
	 * payment/getordernum for a new Alipay order of amount coins.
	 */
	private void getOrder() {
		if (!NetUtil.checkNet(context)) {
			return;
		}
		waitDialog = DialogUtil.createLoadingDialog(context, "请稍后...");
		waitDialog.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					Map<String, Object> bodyMap = new HashMap<String, Object>();
					bodyMap.put("uid", uid);
					bodyMap.put("sessionid", sessionid);
					bodyMap.put("amount", amount);
					bodyMap.put("ordernum", "");
					bodyMap.put("paytype", 1);
					String msg = InterfaceUtil.sendRequest(context, Constants.PAYMENT_GETORDERNUM, bodyMap);
					RespGetOrderNum resp = JsonUtil.deserializeObject(msg, RespGetOrderNum.class, null);
					orderHandler.sendMessage(orderHandler.obtainMessage(0, resp));
				} catch (Exception e) {
					Log.e(TAG, "接口通讯异常", e);
					orderHandler.sendMessage(orderHandler.obtainMessage(-1));
					FaultCollectUtil.regAndSendErrRec(context, e);
				}
			}
		}).start();
	}

	private Handler orderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DialogUtil.dismissDialog(waitDialog);
			if (msg.what != 0) {
				Toast.makeText(context, "连接失败，请稍后重试！", Toast.LENGTH_LONG).show();
				return;
			}
			RespGetOrderNum resp = (RespGetOrderNum) msg.obj;
			if ("0000".equals(resp.getRcode())) {
				order = resp;
				PayUtil.alipay(context, mHandler, order, price);
			} else if ("9998".equals(resp.getRcode())) {
				AuthUtil.loginOut(context);
			} else {
				InterfaceUtil.defaultResultCode(context, resp.getRcode());
			}
		}
	};

	/**
	 * Alipay's answer: what=1, obj=the raw result string.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == PayUtil.SDK_PAY_FLAG) {
				resultStatus = new Result((String) msg.obj).resultStatus;
				orderNotify();
			}
		}
	};

	/**
	 * payment/ordernotify: type 2 when Alipay answered "9000", 3 otherwise, with the reason.
	 */
	private void orderNotify() {
		waitDialog = DialogUtil.createLoadingDialog(context, "正在加载...");
		waitDialog.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					Map<String, Object> bodyMap = new HashMap<String, Object>();
					bodyMap.put("uid", uid);
					bodyMap.put("sessionid", sessionid);
					bodyMap.put("ordernum", order.getOrdernum());
					bodyMap.put("type", "9000".equals(resultStatus) ? 2 : 3);
					bodyMap.put("failreason", PayUtil.getPayReson(resultStatus));
					bodyMap.put("paytype", 1);
					String msg = InterfaceUtil.sendRequest(context, Constants.PAYMENT_ORDERNOTIFY, bodyMap);
					RespRcode resp = JsonUtil.deserializeObject(msg, RespRcode.class, null);
					Log.d(TAG, "通知服务器" + resp.getRcode());
				} catch (Exception e) {
					Log.e(TAG, "接口通讯异常", e);
					FaultCollectUtil.regAndSendErrRec(context, e);
				}
				notifyHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	private Handler notifyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DialogUtil.dismissDialog(waitDialog);
			if (TextUtils.equals(resultStatus, "9000")) {
				Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
				finish();
			} else if (TextUtils.equals(resultStatus, "8000")) {
				Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "支付失败：" + PayUtil.getPayReson(resultStatus), Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * payment/wxgetordernum for a new WeChat order of amount coins.
	 */
	private void getWxOrder() {
		if (!NetUtil.checkNet(context)) {
			return;
		}
		waitDialog = DialogUtil.createLoadingDialog(context, "请稍后...");
		waitDialog.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					Map<String, Object> bodyMap = new HashMap<String, Object>();
					bodyMap.put("uid", uid);
					bodyMap.put("sessionid", sessionid);
					bodyMap.put("amount", amount);
					bodyMap.put("paytype", 2);
					String msg = InterfaceUtil.sendRequest(context, Constants.PAYMENT_WX_GETORDERNUM, bodyMap);
					RespWxGetOrderNum resp = JsonUtil.deserializeObject(msg, RespWxGetOrderNum.class, null);
					wxOrderHandler.sendMessage(wxOrderHandler.obtainMessage(0, resp));
				} catch (Exception e) {
					Log.e(TAG, "接口通讯异常", e);
					wxOrderHandler.sendMessage(wxOrderHandler.obtainMessage(-1));
					FaultCollectUtil.regAndSendErrRec(context, e);
				}
			}
		}).start();
	}

	private Handler wxOrderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DialogUtil.dismissDialog(waitDialog);
			if (msg.what != 0) {
				Toast.makeText(context, "连接失败，请稍后重试！", Toast.LENGTH_LONG).show();
				return;
			}
			RespWxGetOrderNum resp = (RespWxGetOrderNum) msg.obj;
			if ("0000".equals(resp.getRcode())) {
				wxOrder = resp;
				// WXPayEntryActivity pays only while WXPayStart is false, and sets it itself.
				SharedPreferencesUtil.saveBoolean(context, "WXPayStart", false);
				Intent it = new Intent(context, WXPayEntryActivity.class);
				it.putExtra("order", wxOrder);
				startActivity(it);
			} else if ("9998".equals(resp.getRcode())) {
				AuthUtil.loginOut(context);
			} else {
				InterfaceUtil.defaultResultCode(context, resp.getRcode());
			}
		}
	};

	/**
	 * WeChat's answer, sent by WXPayEntryActivity: "errorcode" 0 paid, -1 error, -2 cancelled.
	 */
	private BroadcastReceiver wxPayReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			wxErrCode = intent.getIntExtra("errorcode", -1);
			if (wxOrder != null) {
				wxOrderNotify();
			}
		}
	};

	private static String getWxPayReson(int errCode) {
		if (errCode == 0) {
			return "订单支付成功";
		} else if (errCode == -2) {
			return "用户中途取消";
		}
		return "订单支付失败(" + errCode + ")";
	}

	/**
	 * payment/wxordernotify: type 2 when WeChat answered 0, 3 otherwise, with the reason.
	 */
	private void wxOrderNotify() {
		waitDialog = DialogUtil.createLoadingDialog(context, "正在加载...");
		waitDialog.show();
		final String ordernum = wxOrder.getOrdernum();
		final int errCode = wxErrCode;
		new Thread(new Runnable() {
			public void run() {
				try {
					Map<String, Object> bodyMap = new HashMap<String, Object>();
					bodyMap.put("uid", uid);
					bodyMap.put("sessionid", sessionid);
					bodyMap.put("ordernum", ordernum);
					bodyMap.put("type", errCode == 0 ? 2 : 3);
					bodyMap.put("failreason", getWxPayReson(errCode));
					bodyMap.put("paytype", 2);
					String msg = InterfaceUtil.sendRequest(context, Constants.PAYMENT_WX_ORDERNOTIFY, bodyMap);
					RespRcode resp = JsonUtil.deserializeObject(msg, RespRcode.class, null);
					Log.d(TAG, "通知服务器" + resp.getRcode());
				} catch (Exception e) {
					Log.e(TAG, "接口通讯异常", e);
					FaultCollectUtil.regAndSendErrRec(context, e);
				}
				wxNotifyHandler.sendEmptyMessage(errCode);
			}
		}).start();
	}

	private Handler wxNotifyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DialogUtil.dismissDialog(waitDialog);
			if (msg.what == 0) {
				Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
				finish();
			} else if (msg.what == -2) {
				Toast.makeText(context, "支付已取消", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
}
