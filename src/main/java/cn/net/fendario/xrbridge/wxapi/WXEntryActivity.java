/*
 * Sends a share request through the IWXAPI SDK and reports its result as a toast. The share
 * content comes from the xrbridge preferences. The isShared flag there lets onCreate send only
 * while it is false, and toShare sets it true after sending. Every launch passes its intent to
 * api.handleIntent, which dispatches any SDK message to onReq or onResp.
 */
package cn.net.fendario.xrbridge.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.util.ToastUtil;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private String type, title, url, fileName;
	private IWXAPI api;
	private SharedPreferences sp;
    /**
     * Thumbnail width and height passed to sendImageWx for image shares.
     */
    private static final int W_THUMB_SIZE = 240;
    private static final int H_THUMB_SIZE = 360;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        api = WxUtils.registWxApi(this);  
		sp = getSharedPreferences("xrbridge", Context.MODE_PRIVATE);
		type = sp.getString("type", "");
		title = sp.getString("title", "");
		url = sp.getString("url", "");
		fileName = sp.getString("fileName", "");
		boolean isShared = sp.getBoolean("isShared", false);
		if (!isShared) {
			toShare();
		}
		api.handleIntent(getIntent(), this);

	}

	public void toShare() {
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				try {
					String head = "";
					// Scene 0 is used by default; type "wxf" switches to scene 1 and also uses
					// title as the web page head.
					int scene = 0;
					if ("wxf".equals(type)) {
						head = title;
						scene = 1;
					}
					// An image file takes priority over a URL. If title is empty, or both fileName
					// and url are empty, nothing is sent, yet isShared is still set and the
					// activity closes.
					if (!"".equals(title) && !"".equals(fileName)) {
						WxUtils.sendImageWx(fileName, title, W_THUMB_SIZE, H_THUMB_SIZE, scene);
					}else if(!"".equals(title) && !"".equals(url)){
						WxUtils.sendWebPageWx(url,head,title,"",0, 0, scene);
					}
					
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("isShared", true);
					editor.commit();
					WXEntryActivity.this.finish();
				} catch (Exception e) {
					Log.e("WXEntryActivity", "分享出现异常", e);
					FaultCollectUtil.regAndSendErrRec(WXEntryActivity.this,e);
				}
				handler.sendMessage(handler.obtainMessage());
			}
		}, 500);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		// Every result code ends in a toast and finish(); only ERR_OK and ERR_USER_CANCEL have
		// their own text, and all other codes share the failure text.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			ToastUtil.invokeLongToast(this, "分享成功", 0,
					Toast.LENGTH_LONG);
			finish();
			
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			ToastUtil.invokeLongToast(this, "分享被取消", 0,
					Toast.LENGTH_LONG);
			finish();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			ToastUtil.invokeLongToast(this, "分享失败", 0,
					Toast.LENGTH_LONG);
			finish();
			break;
		default:
			ToastUtil.invokeLongToast(this, "分享失败", 0,
					Toast.LENGTH_LONG);
			finish();
			break;
		}
	}

}
