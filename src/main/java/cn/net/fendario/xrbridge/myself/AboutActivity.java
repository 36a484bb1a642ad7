/*
 * Shows an about screen with the app version in the header area, and its click handlers dial a
 * support number, open the feedback screen, open the service agreement in WebActivity, or close
 * the screen.
 */
package cn.net.fendario.xrbridge.myself;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.WebActivity;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.util.SysUtil;

/**
 * 软件介绍
 *
 */
public class AboutActivity extends Activity {
	private static final String TAG = "AboutActivity";
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myself_about);
		// Kept so onFeedBack can build its Intent from it.
		context = this;
		TextView txt_headTitle = (TextView) findViewById(R.id.tv_headTitle);
		txt_headTitle.setText("关于新睿桥牌");
		TextView tv_version = (TextView) findViewById(R.id.tv_version);
		// The version text comes from SysUtil.getVersion for this context.
		tv_version.setText(SysUtil.getVersion(this));
	}

	// 拨打电话
	public void toCall(View view) {
		try {
			Uri uri = Uri.parse("tel:4000-000-000");
			// ACTION_CALL starts the call directly rather than opening the dialer.
			Intent intent = new Intent(Intent.ACTION_CALL, uri);
			startActivity(intent);
		} catch (Exception e) {
			// If starting the call throws, the error is logged and reported through
			// FaultCollectUtil, and the screen stays open.
			Log.e(TAG, "拨打客服失败", e);
			FaultCollectUtil.regAndSendErrRec(this, e);
		}
	}

	// 意见反馈
	public void onFeedBack(View v) {
		Intent it = new Intent(context, FeedBackActivity.class);
		startActivity(it);
	}

	// 服务协议
	public void toUsetip(View v) {
		Intent intent = new Intent(this, WebActivity.class);
		// The page title and address are passed as extras under the keys "title" and "url".
		intent.putExtra("title", "服务协议");
		intent.putExtra("url", "http://www.app-host.example/web/instruction.jsp");
		startActivity(intent);
	}

	// 返回
	public void toBack(View view) {
		this.finish();
	}
}
