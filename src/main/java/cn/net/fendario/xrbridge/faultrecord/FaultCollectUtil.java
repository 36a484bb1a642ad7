/*
 * Records app exceptions in a local fault table and uploads the pending records. The two reg
 * methods turn a throwable into trace text with throwable2str, drop known noise, and store the
 * rest while the table is under the cap, then call sendFaultRecord; infoRecordStart only calls
 * sendFaultRecord. The upload covers every stored row and clears the table only on rcode 0000, so
 * records survive a failed upload and are resent on the next call.
 */
package cn.net.fendario.xrbridge.faultrecord;

import android.content.Context;
import android.util.Log;

import cn.net.fendario.xrbridge.database.FaultTable;
import cn.net.fendario.xrbridge.entity.RespRcode;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.SysUtil;

import com.caltario.file.SharedPreferencesUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FaultCollectUtil {
	private static String TAG = FaultCollectUtil.class.getSimpleName();

	/**
	 * The cap is checked against the stored count before each insert: with 100 rows, 100 > 100 is
	 * false so a 101st is stored, after which new records are dropped until the table is cleared.
	 */
	private static int fault_num_max_size = 100;// 本地故障记录的最大条数
	

	/**
	 * 发送故障报告
	 * @param context
	 * @param table
	 * @throws Exception
	 */
	private static void sendFaultRecord(Context context, FaultTable table)
			throws Exception {
		// Each row is a String array whose index 1 becomes the record detail and index 2 the
		// occurrence time; with no rows nothing is sent.
		ArrayList<String[]> list = table.queryData(); 
		if(list!=null && list.size()>0) {
			try {
				String version = SysUtil.getVersion(context);
				ArrayList<FaultEntity> faultList = new ArrayList<FaultEntity>();
				for (int i = 0; i < list.size(); i++) {
					faultList.add(new FaultEntity(list.get(i)[1], version,
							list.get(i)[2]));
				}
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				DeviceInfoEntity di = DeviceInfoEntity.deviceInfo(context);
				Map<String, Object> body = new HashMap<String, Object>();
				body.put("systype", 2);
				body.put("faultlist", faultList);
				// deviceinfo goes in as a JSON string from JsonUtil, not as a nested object, while
				// faultlist is the entity list itself.
				body.put("deviceinfo", JsonUtil.serialize(di));
				body.put("sendtime", sdf.format(new Date()));
				body.put("uid", SharedPreferencesUtil.loadInt(context, "uid"));

				String send_res = InterfaceUtil.sendRequest(context, "fault", body);
				Log.d(TAG, "发送结果"+send_res);
				// A null or empty reply leaves the records in the table for the next upload.
				if (send_res == null || "".equals(send_res)) {
					return;
				}
				try {
					RespRcode resp = JsonUtil.deserializeObject(send_res,RespRcode.class, null);
					// Only this exact code clears the table; any other code, or a reply that fails
					// to parse, keeps every row for a later call.
					if (resp.getRcode() != null && "0000".equals(resp.getRcode())) {
						table.clearRecordData();
					}
				} catch (Exception e) {
					Log.e("异常", e.getMessage());
				}
			} catch (Exception e) {
				Log.e(TAG, "信息构造失败", e);
			}

		} 
	}

	/**
	 * 注册并发送错误记录
	 * 
	 * @param e
	 * @param context
	 * @return
	 */
	public static int regAndSendErrRec(final Context context, final Throwable e) {

		try {
			Log.e(TAG, "", e);
			if (context == null) {
				Log.e(TAG, "context == null");
				return 0;
			}
			final String expMessage = throwable2str(e);
			// A null throwable gives null text and returns 1, the only path that does not return
			// 0.
			if (expMessage == null || "".equals(expMessage.trim()))
				return 1;
			// The three socket checks compare exact classes with equals, so a subclass such as
			// NoRouteToHostException, which extends SocketException, is not filtered by them. The
			// later checks search the whole trace text including causes, so, for example, an
			// UnknownHostException that appears only as a cause is still filtered.
			if (e != null && expMessage != null) {
				// 过滤无需记录的异常
				if (e != null && e.getClass() != null
						&& e.getClass().equals(ConnectException.class)) {
					Log.e(TAG, "过滤异常" + expMessage);
				} else if (e != null && e.getClass() != null
						&& e.getClass().equals(SocketTimeoutException.class)) {
					Log.e(TAG, "过滤异常" + expMessage);
				} else if (e != null && e.getClass() != null
						&& e.getClass().equals(SocketException.class)) {
					Log.e(TAG, "过滤异常" + expMessage);
				} else if (e != null && expMessage != null
						&& expMessage.contains("Response is empty")) {
					Log.e(TAG, "过滤异常" + expMessage);
				} else if (e != null && expMessage != null
						&& expMessage.contains("Message is null")){
					Log.e(TAG, "过滤异常" + expMessage);
				} else if (e != null && expMessage != null &&
						expMessage.contains("UnknownHostException")) {
					Log.e(TAG, "过滤异常" + expMessage);
				} else if (e != null && expMessage != null &&
						expMessage.contains("java.lang.UnsatisfiedLinkError")) {
					Log.e(TAG, "过滤异常" + expMessage);
				} else if (e != null && expMessage != null &&
						expMessage.contains("java.lang.Exception: JSONException:<!DOCTYPE html>")
						|| expMessage.contains("<html>")  || expMessage.contains("<HTML>")) {
					// Reached whenever the trace contains <html> or <HTML>, because && binds
					// tighter than || in the condition above.
					Log.e(TAG, "过滤异常" + expMessage);
				}  else if (expMessage != null &&
						expMessage.contains("error jsonstring")) {
					Log.e(TAG, "过滤异常" + expMessage);
				} else if (expMessage != null &&
						expMessage.contains("java.lang.Exception: Error:Message format is illegal!")) {
					Log.e(TAG, "过滤异常" + expMessage);
				} else if (expMessage != null &&
						expMessage.contains("android.view.WindowManager$BadTokenException")) {
					Log.e(TAG, "过滤异常" + expMessage);
				}  else if (expMessage != null &&
						expMessage.contains("java.lang.SecurityException: Permission denied")) {
					Log.e(TAG, "过滤异常" + expMessage);
				} else {
					// 记录故障信息
					FaultTable table = new FaultTable(context);
					int faultnum  = table.getRecNum(context);
					// Over the cap the new record is dropped, but the upload after this still
					// runs, so stored rows can be sent and cleared.
					if(faultnum > fault_num_max_size) {
						Log.w("异常记录数量超限", "放弃记录异常信息，当前条数："+faultnum);
					}
					else
						table.registerErrorRecord(expMessage, context);
					// 发送信息
					sendFaultRecord(context, table);
				}
			} else {
				Log.e(TAG, "过滤异常 空消息");
			}
		} catch (Exception e2) {
			// Any failure, including one thrown out of sendFaultRecord, ends here and the method
			// returns 0.
			e2.printStackTrace();
		}
		return 0;
	}

	/**
	 * 注册并发送闪退错误记录
	 * 
	 * @param e
	 * @param context
	 * @return
	 */
	public static int regAndSendErrRecError(Context context, Throwable e) {
		try {
			if (context == null) {
				Log.e(TAG, "context == null");
				return 0;
			}
			// Unlike regAndSendErrRec, this method doesn't log the throwable first and filters
			// only UnsatisfiedLinkError traces.
			String expMessage = throwable2str(e);
			if(expMessage == null || "".equals(expMessage.trim()))
				return 1;

			if (e != null && expMessage != null) {
				if (e != null && expMessage != null
						&& expMessage.contains("java.lang.UnsatisfiedLinkError")) {
					Log.e(TAG, "过滤异常" + expMessage);
				} else {
					// The prefix sets crash records apart from the ordinary ones that
					// regAndSendErrRec stores in the same table.
					expMessage = "闪退异常：" + expMessage;
					// 记录故障信息
					FaultTable table = new FaultTable(context);
					int faultnum  = table.getRecNum(context);
					if(faultnum > fault_num_max_size) {
						Log.w("异常记录数量超限", "放弃记录异常信息，当前条数："+faultnum);
					}
					else
						table.registerErrorRecord(expMessage, context);
					// 发送信息
					sendFaultRecord(context, table);
				}
			} else {
				Log.e(TAG, "过滤异常 空消息");
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * 
	 * 功能描述:throwable 转 str
	 *
	 * @param e
	 * @return
	 */
	private static String throwable2str(Throwable e) {
		// Returns null for a null throwable; otherwise the full trace of e, followed by the trace
		// of each cause in chain order until getCause returns null.
		String expMessage = null;
		if (e != null) {
			StringWriter sw = new StringWriter();
			PrintWriter out = new PrintWriter(sw);
			e.printStackTrace(out);
			for (Throwable cause = e.getCause(); cause != null; cause = cause
					.getCause()) {
				cause.printStackTrace(out);
			}
			expMessage = sw.toString();
			out.close();
		}
		return expMessage;
	}
	
	
	/**
	 * 
	 * 功能描述:启动上报记录
	 *
	 * @param context
	 * @param table
	 */
	public static void infoRecordStart(Context context, FaultTable table) {
		try { 
			// Any exception, including one from the table query, is logged and not rethrown, so
			// the caller continues.
			sendFaultRecord(context, table);
		} catch (Exception e) {
			Log.e("启动信息采集异常", e.getMessage(), e);
		}
	}
}
