/*
 * Presents a menu of match types and routes the user to the chosen screen, closing itself once a
 * choice is made. onCreate reads the login uid and sessionid from preferences and the idstr, fids
 * and creategoffline extras from the intent. For the group and friend options, onClick turns the
 * comma-separated id strings into integer lists saved to preferences before starting the chooser.
 * The championship option instead fetches input data on a background thread, and infoHandler
 * handles the result on the main thread.
 */
package cn.net.fendario.xrbridge.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.RespPersonalCreateInput;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.match.ChampionshipMatchPersonActivity;
import cn.net.fendario.xrbridge.match.ChooseFriendPkActivity;
import cn.net.fendario.xrbridge.match.ChooseGroupMatchActivity;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;
import cn.net.fendario.xrbridge.util.SysUtil;

import com.caltario.file.SharedPreferencesUtil;
import com.caltario.text.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StartMatchDialog extends Activity implements android.view.View.OnClickListener{
	private static final String TAG = "StartMatchDialog";
	public LinearLayout group;
	public LinearLayout friend;
	public LinearLayout cp;
	public LinearLayout lastline;
	//线下赛
	public LinearLayout offline;
	public int uid;
	public String sessionid;
	public String idstr;
	public String fids;
	public int creategoffline;
	private Context context;
	/**
	 * Guards onClick: cleared when the championship request starts and set back in infoHandler, so
	 * taps made while the request is pending do nothing.
	 */
	private boolean click = true;
	private Dialog waitDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_match_dialog);
		context = this;
		group = (LinearLayout)findViewById(R.id.group_match);
		friend = (LinearLayout)findViewById(R.id.friend_match);
		cp = (LinearLayout)findViewById(R.id.cp_match);
		offline = (LinearLayout)findViewById(R.id.offline_match);
		lastline = (LinearLayout)findViewById(R.id.lastline);
		group.setOnClickListener(this);
		friend.setOnClickListener(this);
		cp.setOnClickListener(this);
		offline.setOnClickListener(this);
		
		Intent intent = getIntent();
		uid = SharedPreferencesUtil.loadInt(context, "uid");
		sessionid = SharedPreferencesUtil.loadString(context, "sessionid");
		idstr = intent.getStringExtra("idstr");
		fids = intent.getStringExtra("fids");
		creategoffline = intent.getIntExtra("creategoffline", 0);
		// The offline row and its separator show only when the caller passes a non-zero
		// creategoffline; a missing extra defaults to 0 and hides them.
		if(creategoffline == 0){
			lastline.setVisibility(View.GONE);
			offline.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if(click){
		Intent intent = null;
		switch(v.getId()){
		case R.id.group_match:
			ArrayList<Integer> ids = new ArrayList<Integer>();
			// Example: idstr "3,,7" splits into "3", "", "7"; the empty token is skipped, giving
			// ids [3, 7]. Each non-empty token must parse as an integer or Integer.valueOf throws.
			if(idstr != null){
				String[] id = idstr.split(",");
				if(id != null && id.length>0){
					
					for(int i = 0; i < id.length; i++){
						if(!StringUtil.isEmptyOrNull(id[i])){
							ids.add(Integer.valueOf(id[i]));
						}
					}
				}
			}
			intent = new Intent(this, ChooseGroupMatchActivity.class);
			intent.putExtra("uid", uid);
			intent.putExtra("sessionid", sessionid);
			try {
				// The list reaches the chooser through preferences under hasMatchIds, not through
				// the intent; a failed save is only printed and the chooser still opens.
				SharedPreferencesUtil.SaveData(this, "hasMatchIds", ids);
			} catch (Exception e) {
				e.printStackTrace();
			}
			startActivity(intent);
			finish();
			break;
		case R.id.friend_match:
			ArrayList<Integer> pkIds = new ArrayList<Integer>();
			// Same parsing as for idstr, applied to fids and stored under hasMatchPkIds.
			if(fids != null){
				String[] id = fids.split(",");
				if(id != null && id.length>0){
					
					for(int i = 0; i < id.length; i++){
						if(!StringUtil.isEmptyOrNull(id[i])){
							pkIds.add(Integer.valueOf(id[i]));
						}
					}
				}
			}
			Intent it = new Intent(this, ChooseFriendPkActivity.class);
			it.putExtra("uid", uid);
			it.putExtra("sessionid", sessionid);
			try {
				SharedPreferencesUtil.SaveData(this, "hasMatchPkIds", pkIds);
			} catch (Exception e) {
				e.printStackTrace();
			}
			startActivity(it);
			finish();
			break;
		case R.id.cp_match:
			getInputInfo();
			break;
		case R.id.offline_match:
			//线下赛
			Intent intentoff = new Intent(this, ChooseGroupMatchActivity.class);
			intentoff.putExtra("from", 1);
			startActivity(intentoff);
			finish();
			break;
		}
		}
	}
	private void getInputInfo() {
		try {
			if(!NetUtil.checkNet(this)){
				infoHandler.sendEmptyMessage(2);
			}else{
				click = false;
				waitDialog = DialogUtil.createLoadingDialog(context);
				waitDialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Map<String, Object> bodyMap = new HashMap<String, Object>();
							bodyMap.put("uid", uid);
							bodyMap.put("sessionid", sessionid);
							String msg = InterfaceUtil.sendRequest(context, "cpmatch/personalcreateinput", bodyMap);
							RespPersonalCreateInput resp = JsonUtil.deserializeObject(msg,
									RespPersonalCreateInput.class, null);
							// Handler codes: 0 carries the parsed response, -1 means the request
							// or parse threw, and 2 (sent above) means no network.
							infoHandler.sendMessage(infoHandler.obtainMessage(0,resp));
						} catch (Exception e) {
						Log.e(TAG, "接口通讯异常", e);
						infoHandler.sendEmptyMessage(-1);
						FaultCollectUtil.regAndSendErrRec(context,e);
						}
					}
				}).start();
				
			}
		} catch (Exception e) {
			Log.e(TAG , "异常",e);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
	private Handler infoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, so options are re-enabled whatever the outcome.
			DialogUtil.dismissDialog(waitDialog);
			click = true;
			if (msg.what == 0) {
				RespPersonalCreateInput resp = (RespPersonalCreateInput) msg.obj;
				// Only rcode 0000 moves on, passing the whole response as the info extra; 9945
				// shows the server's own message, and any other code shows a generic retry toast.
				if ("0000".equals(resp.getRcode())) {
					Intent itcp = new Intent(context,ChampionshipMatchPersonActivity.class);
					itcp.putExtra("info", resp);
					startActivity(itcp);
					finish();
				} else if("9945".equals(resp.getRcode())){
					Toast.makeText(context, resp.getMsg(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "连接失败，请稍后重试！", Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what != 2) {
				SysUtil.showErrorMsg(context);
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		HandlerUtil.stopHandler(infoHandler); 
		
	}
}
