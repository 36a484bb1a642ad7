/*
 * Shows the refusal text passed in the extra msg and closes when the button calls toCancel.
 */
package cn.net.fendario.xrbridge.push;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.net.fendario.xrbridge.R;

/**
 * 人人比赛邀请被拒绝的提示（推送类型104），msg 为提示文字。
 */
public class PeopleRefuseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_people_refuse);
		TextView tvMsg = (TextView) findViewById(R.id.tv_msg);
		// A missing msg extra leaves the text empty.
		tvMsg.setText(getIntent().getStringExtra("msg"));
	}

	/**
	 * 关闭
	 */
	public void toCancel(View v) {
		finish();
	}
}
