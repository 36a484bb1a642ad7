/*
 * Starts a payment for the order passed in the intent, then relays the payment result to the rest
 * of the app as a broadcast. The WXPayStart preference separates the two roles: while it is false,
 * onCreate sets it true, calls WxUtils.wxpay and finishes. handleIntent runs on every launch and
 * leads to onResp when the intent holds an SDK response.
 */
package cn.net.fendario.xrbridge.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import cn.net.fendario.xrbridge.entity.RespWxGetOrderNum;

import com.caltario.file.SharedPreferencesUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "WXPayEntryActivity";
	private IWXAPI api;
	private Context context;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
      //注册
    	context = this;
		api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");
        
        boolean pay = SharedPreferencesUtil.loadBoolean(context, "WXPayStart");
        if(!pay){
        	RespWxGetOrderNum WXorder=( RespWxGetOrderNum)getIntent().getSerializableExtra("order");
        	// Set before the payment starts; nothing in this class sets it back to false.
        	SharedPreferencesUtil.saveBoolean(context, "WXPayStart", true);
        	WxUtils.wxpay(context, WXorder, api);
        	finish();
        }
        // Still runs after the finish() above, since finish() does not end onCreate.
        api.handleIntent(getIntent(), this);
    }

	@Override
    public void onReq(BaseReq req) {
		System.out.println("======================"+req.openId);
    }

    @Override
    public void onResp(BaseResp resp) {
    	Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		// Only responses of type 5 are relayed; the broadcast is limited to this app's package and
		// carries errCode as errorcode.
		if (resp.getType() == 5) {
			/**
			 * 处理返回的结果，成功或者失败
			 */
    		Intent intent = new Intent();
    		intent.setAction("wxpayover");
    		intent.setPackage(context.getPackageName());
    		intent.putExtra("errorcode", resp.errCode);
    		context.sendBroadcast(intent);
    		finish();
		}
	}
}
