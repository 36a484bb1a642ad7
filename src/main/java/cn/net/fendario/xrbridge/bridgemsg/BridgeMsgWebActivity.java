/*
 * Shows a web page whose address and title come from the intent extras "url" and "head". When url
 * is empty the WebView is left unloaded and only the title is set. Links whose address starts with
 * http open in the same view. OnRight passes the same title and url to BottomWxShareDialog.
 */
package cn.net.fendario.xrbridge.bridgemsg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.view.BottomWxShareDialog;

import com.caltario.text.StringUtil;

public class BridgeMsgWebActivity extends Activity {
	private String url;
	private String head;
	WebView webView = null;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐藏标题栏
  		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bridge_msg_web);
		url = getIntent().getStringExtra("url");
		head = getIntent().getStringExtra("head");
		TextView txtTitle = (TextView) findViewById(R.id.tv_headTitle);
		txtTitle.setText(head);
		if (!StringUtil.isEmptyOrNull(url)) {
			//初始化WebView
			webView = (WebView) findViewById(R.id.webView);
			webView.loadUrl(url);
			webView.requestFocus();
			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			
			try {
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// Returning true for every link means a link not starting with "http" is
						// not opened at all; both http and https pass this check.
						if (url.startsWith("http")) {//以http开头的地址，在本webview打开
							view.loadUrl(url);
						}
						return true;
					}
				});
			} catch (Exception ex) {
				FaultCollectUtil.regAndSendErrRec(this, ex);
			}
		}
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
	 * Starts the share screen with the page title and address as extras.
	 */
	public void OnRight(View v){
		Intent it = new Intent(this, BottomWxShareDialog.class);
		it.putExtra("title", head);
		it.putExtra("url", url);
		startActivity(it);
	}
	
	/**
	 * 返回
	 * @param view
	 */
	public void toBack(View view) {
		finish();
	}
}
