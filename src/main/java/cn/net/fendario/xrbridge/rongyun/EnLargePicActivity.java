/*
 * Shows one image, given as the "imgPath" extra, enlarged inside a WebView with pinch zoom.
 * onCreate closes the screen with a toast when the network is down or the path is empty. Otherwise
 * a cancelable progress dialog appears, and loadView builds a small HTML page around the image.
 * Tapping the surrounding layout or pressing back closes the screen.
 */
package cn.net.fendario.xrbridge.rongyun;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.util.NetUtil;

import com.caltario.text.StringUtil;

import java.lang.reflect.Field;

public class EnLargePicActivity extends Activity implements View.OnClickListener {
	ImageView picView = null;

	LinearLayout mainView = null;

	String imagePath = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.enlarge_pic);
		imagePath = this.getIntent().getStringExtra("imgPath");
		// The network is checked first, so with no connection the network toast appears even when
		// the path is also empty.
		if (!NetUtil.checkNetAvailable(this)) {
			Toast.makeText(this, "当前网络连接不可用，请稍候重试",
					Toast.LENGTH_LONG).show();
			this.finish();
		} else if (StringUtil.isEmptyOrNull(imagePath)) {
			Toast.makeText(this, "图片加载失败", Toast.LENGTH_LONG).show();
			this.finish();
		} else {
			downloadPic();
		}
	}

	private void downloadPic() {
		try {
			final ProgressDialog waitdialog = ProgressDialog.show(this, null,
					"加载中...", true);
			waitdialog.setCancelable(true);

			// Any message, whatever its fields, closes the dialog. loadView sends one right after
			// the page load has been started.
			Handler myHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					waitdialog.cancel();
				}
			};
			loadView(myHandler, imagePath);
		} catch (Exception e) {
			Log.e("PortalsActivity", "图片加载异常");
		}
	}

	private void loadView(Handler myHandler, String imagePath) {
		WebView picwebview = (WebView) findViewById(R.id.webview_enlarge_pic);
		// Alpha 0 on both the WebView and its parent layout lets the window behind show through
		// around the image.
		picwebview.setBackgroundColor(0x00000000);
		// 图片地址经过转义后放入引号内，避免破坏页面结构
		String content = "<html><meta name='viewport' content="
				+ "'target-densitydpi=device-dpi,width=device-width,maximum-scale=2.0' />"
				+ "<body><center><img src=\"" + TextUtils.htmlEncode(imagePath)
				+ "\"></center></body></html>";
		// Inline HTML with a null base URL. The viewport meta allows scaling up to twice the size.
		picwebview.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
		picwebview.getSettings().setBuiltInZoomControls(true);
		// Built-in zoom enables pinch zoom, and the helper then tries to hide the on-screen zoom
		// buttons that come with it.
		setZoomControlGone(picwebview);
		mainView = (LinearLayout) findViewById(R.id.layout_picview);
		mainView.setOnClickListener(this);
		mainView.setBackgroundColor(0x00000000);
		// Page loading returns before the image renders, so this message dismisses the dialog once
		// loading has started, not when the image is visible. arg1 is not read by the handler.
		Message msg = myHandler.obtainMessage();
		msg.arg1 = 0;
		myHandler.sendMessage(msg);
	}

	@Override
	public void onClick(View view) {
		// Only mainView registers this listener, so every tap that reaches it closes the screen.
		if (view.getId() == R.id.webview_enlarge_pic) {

		} else {
			this.finish();
		}
	}

	private void setZoomControlGone(View view) {
		Field mField;
		try {
			// Reflection on a private WebView field: a new ZoomButtonsController with hidden
			// controls replaces the one the WebView holds. If the field is absent, the exception
			// is only logged and the WebView keeps its own controller.
			mField = WebView.class.getDeclaredField("mZoomButtonsController");
			mField.setAccessible(true);
			ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(
					view);
			mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
			try {
				mField.set(view, mZoomButtonsController);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 监听手机按键返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event finishes the screen. Repeats from a held key fall through to
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
