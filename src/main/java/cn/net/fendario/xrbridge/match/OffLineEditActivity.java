/*
 * A single-field text editor that returns what the user typed to the activity that launched it.
 * Extras set it up: value pre-fills the field, a max greater than 0 limits length, type 1 switches
 * to numeric input, and title sets the heading. Every exit goes through back, which always sets
 * RESULT_OK. The "data" extra is set only when Done is pressed with non-blank text, so callers
 * detect a cancel or empty input by its absence.
 */
package cn.net.fendario.xrbridge.match;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.net.fendario.xrbridge.R;

import com.caltario.text.StringUtil;

public class OffLineEditActivity extends Activity { 
	private Context context;
	private EditText et_send_msg;
	private String value;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_name);
		context = this;
		TextView txtTitle = (TextView) findViewById(R.id.tv_headTitle);
		Button btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setText("完成");
		et_send_msg = (EditText) findViewById(R.id.et_send_msg);
		value = getIntent().getStringExtra("value");
		int max=getIntent().getIntExtra("max", 0);
		int type=getIntent().getIntExtra("type", 0);
		// max defaults to 0 when the extra is missing, which adds no length filter.
		if(max>0){
			et_send_msg.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
		}
		if(type==1){
			et_send_msg.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		String title=getIntent().getStringExtra("title");
		txtTitle.setText(title);
		et_send_msg.setText(value);
		// Puts the cursor after the pre-filled text.
		et_send_msg.setSelection(et_send_msg.getText().length());
	}

	public void OnRight(View v) {
		String sendMsg = et_send_msg.getText().toString().trim();
		// Text that is empty after trimming returns no "data" extra, the same as a cancel.
		if(StringUtil.isEmptyOrNull(sendMsg)){
			back(null);
		}else{
			back(sendMsg);
		}
	}
	
	/**
	 * Only empties the field. The activity stays open until Done or back.
	 */
	public void clear(View view){
		et_send_msg.setText("");
	}
	
	/**
	 * 返回按钮
	 * @param view
	 */
	public void toBack(View view){
		back(null);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the first key event, so holding the key does not fire it repeatedly.
		// Returning true stops the default back handling from also finishing the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			back(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void back(String data) {
		Intent intent = new Intent(context, OffLineMatchActivity.class);
		if(data!=null){
			intent.putExtra("data",data);
		}
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
