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
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.RespGetOrderNum;
import cn.net.fendario.xrbridge.entity.RespWxGetOrderNum;
import cn.net.fendario.xrbridge.myself.RemitActivity;
import cn.net.fendario.xrbridge.util.AuthUtil;
import cn.net.fendario.xrbridge.util.Constants;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.NetUtil;
import cn.net.fendario.xrbridge.wxapi.WXPayEntryActivity;
import cn.net.fendario.xrbridge.wxapi.WxUtils;

import com.caltario.file.SharedPreferencesUtil;

import java.util.Locale;

/**
 * Recharge of coins: pays "price" yuan (double extra) for "amount" coins (int extra) with Alipay,
 * or with WeChat when the check box is ticked. The server numbers the order
 * (payment/getordernum, payment/wxgetordernum), the payment runs in the outside app, and its
 * result is reported back (payment/ordernotify, payment/wxordernotify). Only a paid result
 * ("9000" from Alipay, errCode 0 from WeChat) counts as paid. Bank remittance is offered too.
 */
public class PayDemoActivity extends Activity {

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
	private RespWxGetOrderNum wxOrder;
	/** what of notifyHandler: paid, awaiting confirmation, not paid (obj = the text shown). */
	private static final int PAID = 0;
	private static final int PENDING = 1;
	private static final int UNPAID = 2;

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
				getOrder(Constants.PAYMENT_WX_GETORDERNUM, 2, RespWxGetOrderNum.class);
			}
		} else if (order != null) {
			PayUtil.alipay(context, mHandler, order, price);
		} else {
			getOrder(Constants.PAYMENT_GETORDERNUM, 1, RespGetOrderNum.class);
		}
	}

	/**
	 * Bank remittance instead of paying here: the bank's details.
	 */
	public void toRemit(View v) {
		startActivity(new Intent(context, RemitActivity.class));
	}

	/**
	 * A new order of amount coins (payment/getordernum for Alipay, payment/wxgetordernum for
	 * WeChat); orderHandler goes on with it.
	 */
	private void getOrder(String method, int payType, Class<?> cls) {
		if (!NetUtil.checkNet(context)) {
			return;
		}
		waitDialog = DialogUtil.createLoadingDialog(context, "请稍后...");
		waitDialog.show();
		PayUtil.newOrder(context, uid, sessionid, method, amount, payType, cls, orderHandler);
	}

	/**
	 * The new order: an Alipay order is paid at once; a WeChat order goes to
	 * WXPayEntryActivity, whose answer comes back as the "wxpayover" broadcast.
	 */
	private Handler orderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DialogUtil.dismissDialog(waitDialog);
			if (msg.what == PayUtil.ORDER_OK && msg.obj instanceof RespWxGetOrderNum) {
				wxOrder = (RespWxGetOrderNum) msg.obj;
				// WXPayEntryActivity pays only while WXPayStart is false, and sets it itself.
				SharedPreferencesUtil.saveBoolean(context, "WXPayStart", false);
				Intent it = new Intent(context, WXPayEntryActivity.class);
				it.putExtra("order", wxOrder);
				startActivity(it);
			} else if (msg.what == PayUtil.ORDER_OK) {
				order = (RespGetOrderNum) msg.obj;
				PayUtil.alipay(context, mHandler, order, price);
			} else if (msg.what == PayUtil.ORDER_REFUSED && "9998".equals(msg.obj)) {
				AuthUtil.loginOut(context);
			} else if (msg.what == PayUtil.ORDER_REFUSED) {
				InterfaceUtil.defaultResultCode(context, (String) msg.obj);
			} else {
				Toast.makeText(context, "连接失败，请稍后重试！", Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Alipay's answer: what=1, obj=the raw result string. It is reported (payment/ordernotify):
	 * paid only for "9000".
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == PayUtil.SDK_PAY_FLAG) {
				String resultStatus = new Result((String) msg.obj).resultStatus;
				String reason = PayUtil.getPayReson(resultStatus);
				int what = "9000".equals(resultStatus) ? PAID : "8000".equals(resultStatus) ? PENDING : UNPAID;
				orderNotify(Constants.PAYMENT_ORDERNOTIFY, order.getOrdernum(), what == PAID, reason, 1, what,
						"支付失败：" + reason);
			}
		}
	};

	private void orderNotify(String method, String ordernum, boolean paid, String reason, int payType, int what,
			String unpaidText) {
		waitDialog = DialogUtil.createLoadingDialog(context, "正在加载...");
		waitDialog.show();
		PayUtil.orderNotify(context, uid, sessionid, method, ordernum, paid, reason, payType, notifyHandler, what,
				unpaidText);
	}

	private Handler notifyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DialogUtil.dismissDialog(waitDialog);
			if (msg.what == PAID) {
				Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
				finish();
			} else if (msg.what == PENDING) {
				Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * WeChat's answer, sent by WXPayEntryActivity: "errorcode" 0 paid, -1 error, -2 cancelled. It
	 * is reported (payment/wxordernotify): paid only for 0.
	 */
	private BroadcastReceiver wxPayReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			int errCode = intent.getIntExtra("errorcode", -1);
			if (wxOrder != null) {
				orderNotify(Constants.PAYMENT_WX_ORDERNOTIFY, wxOrder.getOrdernum(), errCode == 0,
						getWxPayReson(errCode), 2, errCode == 0 ? PAID : UNPAID, errCode == -2 ? "支付已取消" : "支付失败");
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
}
