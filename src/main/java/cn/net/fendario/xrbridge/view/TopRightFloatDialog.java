/*
 * Shows two options, create a group or search for groups, and starts the chosen screen with the
 * stored uid and sessionid as extras. Any click finishes this activity, as does any touch that no
 * child view consumes.
 */
package cn.net.fendario.xrbridge.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.group.GroupAddActivity;
import cn.net.fendario.xrbridge.group.GroupSearchActivity;

import com.caltario.file.SharedPreferencesUtil;

public class TopRightFloatDialog extends Activity implements android.view.View.OnClickListener{
	public LinearLayout ceate;
	public LinearLayout find;
	public int uid;
	public String sessionid;
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_right_float_dialog);
		ceate = (LinearLayout)findViewById(R.id.create_group);
		find = (LinearLayout)findViewById(R.id.find_group);
		ceate.setOnClickListener(this);
		find.setOnClickListener(this);
		
		context = this;
		uid = SharedPreferencesUtil.loadInt(context, "uid");
		sessionid = SharedPreferencesUtil.loadString(context, "sessionid");
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch(v.getId()){
		case R.id.create_group:
			intent = new Intent(this, GroupAddActivity.class);
			break;
		case R.id.find_group:
			intent = new Intent(this, GroupSearchActivity.class);
			break;
		}
		// intent stays null for an id not in the switch; then nothing is started, but the activity
		// still closes.
		if(intent != null){
			intent.putExtra("uid", uid);
			intent.putExtra("sessionid", sessionid);
			startActivity(intent);
		}
		finish();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
}
