/*
 * Shows the page at the url extra in a WebView with JavaScript on, under the title extra. Links
 * are followed inside the same view. The right button opens BottomWxShareDialog with the title and
 * the starting url. Both back paths close the screen.
 */
package cn.net.fendario.xrbridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.view.BottomWxShareDialog;

import com.caltario.text.StringUtil;

/**
 * 网页：显示 url 对应的页面，标题为 title。isShare 为 "unShare" 时不显示分享按钮。
 */
public class WebActivity extends Activity {
	private String url;
	private String title;
	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web);
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		String isShare = getIntent().getStringExtra("isShare");

		TextView txtTitle = (TextView) findViewById(R.id.tv_headTitle);
		txtTitle.setText(title);
		Button btnRight = (Button) findViewById(R.id.btn_right);
		if ("unShare".equals(isShare)) {
			btnRight.setVisibility(View.GONE);
		}

		webView = (WebView) findViewById(R.id.webView);
		// With a null or empty url only the title is set and the WebView stays blank.
		if (!StringUtil.isEmptyOrNull(url)) {
			try {
				webView.getSettings().setJavaScriptEnabled(true);
				webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// Returning true for every link keeps http and https pages in this view
						// and drops other schemes, such as tel:, without opening them anywhere.
						if (url.startsWith("http")) {// 以http开头的地址，在本webview打开
							view.loadUrl(url);
						}
						return true;
					}
				});
				webView.loadUrl(url);
				webView.requestFocus();
			} catch (Exception ex) {
				FaultCollectUtil.regAndSendErrRec(this, ex);
			}
		}
	}

	// 捕捉返回事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen rather than moving back through the WebView's page history.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 分享
	 */
	public void OnRight(View v) {
		Intent it = new Intent(this, BottomWxShareDialog.class);
		it.putExtra("title", title);
		// The url given is the one the screen opened with, not the page reached by later links.
		it.putExtra("url", url);
		startActivity(it);
	}

	/**
	 * 返回
	 */
	public void toBack(View view) {
		finish();
	}
}
