package cn.net.fendario.xrbridge.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.RespWxGetOrderNum;
import cn.net.fendario.xrbridge.util.Constants;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * WeChat share and pay. registWxApi registers the app with WeChat and keeps the handle that the
 * send methods use; scene 0 sends to a chat, 1 to the moments timeline. WeChat's answer comes
 * back to WXEntryActivity (shares) or WXPayEntryActivity (payments).
 */
public class WxUtils {

	private static final String TAG = "WxUtils";
	private static IWXAPI api;
	private static Context appContext;

	public static IWXAPI registWxApi(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		api = WXAPIFactory.createWXAPI(appContext, Constants.WX_APP_ID, true);
		api.registerApp(Constants.WX_APP_ID);
		return api;
	}

	/**
	 * True when WeChat is installed; otherwise the user is told so and false is returned.
	 */
	public static boolean checkWx(Context context) {
		IWXAPI wxApi = registWxApi(context);
		if (!wxApi.isWXAppInstalled()) {
			Toast.makeText(context, "您还没有安装微信，请先安装微信客户端", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Shares a picture file. A bare file name is taken from the app's files directory, where the
	 * game writes its pictures. The thumbnail is the picture scaled to thumbW x thumbH.
	 */
	public static void sendImageWx(String fileName, String title, int thumbW, int thumbH, int scene) {
		String path = fileName.startsWith("/") ? fileName : new File(appContext.getFilesDir(), fileName).getPath();
		WXImageObject imgObj = new WXImageObject();
		imgObj.imagePath = path;
		WXMediaMessage msg = new WXMediaMessage(imgObj);
		msg.title = title;
		Bitmap bmp = BitmapFactory.decodeFile(path);
		if (bmp != null) {
			msg.thumbData = thumbnail(bmp, thumbW, thumbH);
		} else {
			Log.w(TAG, "picture not readable: " + path);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
	}

	/**
	 * Shares a web page. head, when not empty, is the title shown (the timeline shows only the
	 * title); otherwise title is. With thumbW and thumbH above 0 the app icon scaled to that size
	 * is the thumbnail; 0 sends none.
	 */
	public static void sendWebPageWx(String url, String head, String title, String desc, int thumbW,
			int thumbH, int scene) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = (head != null && head.length() > 0) ? head : title;
		msg.description = desc;
		if (thumbW > 0 && thumbH > 0) {
			Bitmap icon = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.icon);
			if (icon != null) {
				msg.thumbData = thumbnail(icon, thumbW, thumbH);
			}
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
	}

	/**
	 * Asks WeChat to pay the order that the server prepared (payment/wxgetordernum).
	 */
	public static void wxpay(Context context, RespWxGetOrderNum order, IWXAPI wxApi) {
		PayReq req = new PayReq();
		req.appId = order.getAppid();
		req.partnerId = order.getPartnerid();
		req.prepayId = order.getPrepayid();
		req.nonceStr = order.getNoncestr();
		req.timeStamp = order.getTimestamp();
		req.packageValue = order.getPackagevalue();
		req.sign = order.getSign();
		req.transaction = buildTransaction("pay");
		wxApi.sendReq(req);
	}

	private static String buildTransaction(String type) {
		return type + System.currentTimeMillis();
	}

	private static byte[] thumbnail(Bitmap bmp, int w, int h) {
		Bitmap thumb = Bitmap.createScaledBitmap(bmp, w, h, true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
		return out.toByteArray();
	}
}
