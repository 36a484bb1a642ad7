/*
 * Lets the user switch between two race levels, using the current racetype and the two labels the
 * starting intent supplies. Choosing the other level returns RESULT_OK with racetype 1 or 2.
 * Choosing the current level, or any touch that reaches the activity, closes it without setting a
 * result.
 */
package cn.net.fendario.xrbridge.match;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.util.SysUtil;

public class SwitchRaceDialog extends Activity implements View.OnClickListener {
	
	public  LinearLayout primary;
	public  LinearLayout hight;
	private int racetype;
	
    private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.switch_race_dialog);
		context = this;
		primary = (LinearLayout) findViewById(R.id.primary);
		hight = (LinearLayout) findViewById(R.id.hight);
		primary.setOnClickListener(this);
		hight.setOnClickListener(this);
		TextView tv_primary = (TextView) findViewById(R.id.tv_primary);
		TextView tv_hight = (TextView) findViewById(R.id.tv_hight);
		// The default of 0 matches neither level, so either choice then returns a result.
		racetype = getIntent().getIntExtra("racetype", 0);
		String primary = getIntent().getStringExtra("primary");
		String hight = getIntent().getStringExtra("hight");
		tv_primary.setText(primary);
		tv_hight.setText(hight);
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		// Clicks that SysUtil.isFastDoubleClick flags are ignored.
		if (!SysUtil.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.primary: //初级赛
				if(1 == racetype){
					finish();
				}else{
					// The intent only carries the racetype extra back to the caller as the result
					// data.
					Intent intent = new Intent(context, RaceRankActivity.class);
					intent.putExtra("racetype",1);
					setResult(Activity.RESULT_OK, intent);
					this.finish();
				}
				break;
			case R.id.hight: //高级赛
				if(2 == racetype){
					finish();
				}else{
					Intent intent2 = new Intent(context, RaceRankActivity.class);
					intent2.putExtra("racetype",2);
					setResult(Activity.RESULT_OK, intent2);
					this.finish();
				}
				break;

			default:
				break;
			}
		}
	}
	
	

}
