package cn.net.fendario.xrbridge.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.net.fendario.xrbridge.entity.RespGetOrderNum;
import cn.net.fendario.xrbridge.entity.RespRcode;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;

import com.alipay.sdk.app.PayTask;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Alipay payment of an order that the server has numbered (payment/getordernum).
 */
public class PayUtil {

	private static final String TAG = "PayUtil";

	/** what of the message that carries the raw Alipay result string. */
	public static final int SDK_PAY_FLAG = 1;
	/** what of the answer to newOrder: the order (obj) is ready, refused (obj = the rcode), or no answer. */
	public static final int ORDER_OK = 0;
	public static final int ORDER_REFUSED = 2;
	public static final int ORDER_FAILED = -1;

	/**
	 * Asks the server (method: payment/getordernum, payment/wxgetordernum) for a new order of
	 * amount coins paid by payType (1 Alipay, 2 WeChat), on its own thread. The answer comes to
	 * handler as ORDER_OK with the order read as cls, ORDER_REFUSED with the rcode, or
	 * ORDER_FAILED when the request failed.
	 */
	public static void newOrder(final Context context, final int uid, final String sessionid, final String method,
			final int amount, final int payType, final Class<?> cls, final Handler handler) {
		new Thread(new Runnable() {
			public void run() {
				try {
					Map<String, Object> bodyMap = new HashMap<String, Object>();
					bodyMap.put("uid", uid);
					bodyMap.put("sessionid", sessionid);
					bodyMap.put("amount", amount);
					bodyMap.put("ordernum", "");
					bodyMap.put("paytype", payType);
					String msg = InterfaceUtil.sendRequest(context, method, bodyMap);
					RespRcode resp = JsonUtil.deserializeObject(msg, RespRcode.class, null);
					if ("0000".equals(resp.getRcode())) {
						handler.sendMessage(handler.obtainMessage(ORDER_OK, JsonUtil.deserializeObject(msg, cls, null)));
					} else {
						handler.sendMessage(handler.obtainMessage(ORDER_REFUSED, resp.getRcode()));
					}
				} catch (Exception e) {
					Log.e(TAG, "接口通讯异常", e);
					handler.sendMessage(handler.obtainMessage(ORDER_FAILED));
					FaultCollectUtil.regAndSendErrRec(context, e);
				}
			}
		}).start();
	}

	/**
	 * Reports the payment app's answer on order ordernum to the server (method:
	 * payment/ordernotify, payment/wxordernotify), on its own thread: type 2 when paid, 3
	 * otherwise, with the reason. The server's rcode is only logged; handler then gets what
	 * (with obj) whatever the reply.
	 */
	public static void orderNotify(final Context context, final int uid, final String sessionid, final String method,
			final String ordernum, final boolean paid, final String reason, final int payType, final Handler handler,
			final int what, final Object obj) {
		new Thread(new Runnable() {
			public void run() {
				try {
					Map<String, Object> bodyMap = new HashMap<String, Object>();
					bodyMap.put("uid", uid);
					bodyMap.put("sessionid", sessionid);
					bodyMap.put("ordernum", ordernum);
					bodyMap.put("type", paid ? 2 : 3);
					bodyMap.put("failreason", reason);
					bodyMap.put("paytype", payType);
					String msg = InterfaceUtil.sendRequest(context, method, bodyMap);
					RespRcode resp = JsonUtil.deserializeObject(msg, RespRcode.class, null);
					Log.d(TAG, "通知服务器" + resp.getRcode());
				} catch (Exception e) {
					Log.e(TAG, "接口通讯异常", e);
					FaultCollectUtil.regAndSendErrRec(context, e);
				}
				handler.sendMessage(handler.obtainMessage(what, obj));
			}
		}).start();
	}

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
