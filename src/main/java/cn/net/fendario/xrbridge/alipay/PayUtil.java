package cn.net.fendario.xrbridge.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import cn.net.fendario.xrbridge.entity.RespGetOrderNum;

import com.alipay.sdk.app.PayTask;

import java.util.Locale;

/**
 * Alipay payment of an order that the server has numbered (payment/getordernum).
 */
public class PayUtil {

	/** what of the message that carries the raw Alipay result string. */
	public static final int SDK_PAY_FLAG = 1;

	/**
	 * Pays order for price yuan with Alipay. PayTask blocks until the payment ends, so it runs
	 * on its own thread; the raw result string then comes to handler as what=1, obj=the string.
	 */
	public static void alipay(final Activity activity, final Handler handler, RespGetOrderNum order,
			double price) {
		final String orderInfo = getOrderInfo(order, price);
		new Thread(new Runnable() {
			public void run() {
				PayTask payTask = new PayTask(activity);
				String result = payTask.pay(orderInfo);
				Message msg = handler.obtainMessage(SDK_PAY_FLAG, result);
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * The order as Alipay reads it: key="value" pairs joined by &amp;. Goods name and text, the
	 * notify url and the time limit (minutes) come from the server's order.
	 */
	private static String getOrderInfo(RespGetOrderNum order, double price) {
		StringBuilder sb = new StringBuilder();
		sb.append("out_trade_no=\"").append(order.getOrdernum()).append("\"");
		sb.append("&subject=\"").append(order.getGoodsname()).append("\"");
		sb.append("&body=\"").append(order.getGoodsdes()).append("\"");
		sb.append("&total_fee=\"").append(String.format(Locale.US, "%.2f", price)).append("\"");
		sb.append("&notify_url=\"").append(order.getAlipayurl()).append("\"");
		sb.append("&show_url=\"").append(order.getUrl()).append("\"");
		sb.append("&service=\"mobile.securitypay.pay\"");
		sb.append("&payment_type=\"1\"");
		sb.append("&_input_charset=\"utf-8\"");
		if (order.getTimelen() > 0) {
			sb.append("&it_b_pay=\"").append(order.getTimelen()).append("m\"");
		}
		return sb.toString();
	}

	/**
	 * The reason reported to the server (payment/ordernotify) for an Alipay result status.
	 */
	public static String getPayReson(String resultStatus) {
		if ("9000".equals(resultStatus)) {
			return "订单支付成功";
		} else if ("8000".equals(resultStatus)) {
			return "正在处理中";
		} else if ("4000".equals(resultStatus)) {
			return "订单支付失败";
		} else if ("6001".equals(resultStatus)) {
			return "用户中途取消";
		} else if ("6002".equals(resultStatus)) {
			return "网络连接出错";
		}
		return "支付失败(" + resultStatus + ")";
	}
}
