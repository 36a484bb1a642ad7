/*
 * Second step of creating an offline match: the user edits the home and away team names, then the
 * whole match is submitted. Match name, code, board count, circle id and rules URL arrive from
 * OffLineMatchActivity. Team names are edited in OffLineEditActivity under request codes 11 and
 * 12. onCreateMatch sends the request on a worker thread, and handler processes the reply on the
 * main thread. On success it opens OffLineEnterActivity, sets the "offlinefinish" preference so
 * the previous screen closes on resume, and finishes. Leaving by button or back key returns the
 * current team names to OffLineMatchActivity.
 */
package cn.net.fendario.xrbridge.match;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.RespOffLineCreate;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;
import cn.net.fendario.xrbridge.util.SysUtil;

import com.baidu.mobstat.StatService;
import com.caltario.file.SharedPreferencesUtil;
import com.caltario.text.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OffLineMatchTeamActivity extends Activity {
	private final static String TAG = "OffLineMatchTeamActivity"; // 日志标签

	private Context context;

	private TextView tv_master;
	private TextView tv_visitor;

	private Dialog waitDialog;// 等待对话框

	private int gid; //圈子id
	private int uid;//用户id
	private String sessionid;//用户sessionid
	/**
	 * Board count, checked by the previous screen to lie between 4 and 32; it defaults to 0 if the
	 * extra is missing.
	 */
	private int pbnnums;
	private String matchname;
	private String matchcode;
    private String url;//赛制说明url地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
		setContentView(R.layout.activity_offline_team);
		StatService.setSessionTimeOut(600);
		((TextView) findViewById(R.id.tv_headTitle)).setText("创建队伍");
		context =this;
		uid = SharedPreferencesUtil.loadInt(this, "uid");
		sessionid=SharedPreferencesUtil.loadString(this,"sessionid");
		tv_master= (TextView) findViewById(R.id.tv_master);
		tv_visitor= (TextView) findViewById(R.id.tv_visitor);
		pbnnums = getIntent().getIntExtra("pbnnums", 0);

		gid = getIntent().getIntExtra("gid", 0); //圈子id
		matchname =getIntent().getStringExtra("matchname");
		matchcode =getIntent().getStringExtra("matchcode");
		url=getIntent().getStringExtra("url");
        String master = getIntent().getStringExtra("master");
        String visitor = getIntent().getStringExtra("visitor");
        // Names returned from an earlier visit are shown again. Empty or missing names leave the
        // labels as the layout sets them.
        if(!StringUtil.isEmptyOrNull(master)){
            tv_master.setText(master);
        }
        if(!StringUtil.isEmptyOrNull(visitor)){
            tv_visitor.setText(visitor);
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		// Request 11 is the home team editor and 12 the away team editor; the returned "data"
		// string is written straight into the matching label.
		if (requestCode == 11 && data != null && data.getExtras() != null) {
			String color = data.getExtras().getString("data");
			tv_master.setText(color);
		}else if (requestCode == 12 && data != null && data.getExtras() != null) {
			String color = data.getExtras().getString("data");
			tv_visitor.setText(color);
		}
	}

	//改变客队名称
	public void editVisitor(View v) {
		Intent intent = new Intent(this, OffLineEditActivity.class);
		intent.putExtra("value",tv_visitor.getText().toString());
		intent.putExtra("title", "客队名称");
		// Both team names are limited to 16 through the "max" extra.
		intent.putExtra("max",16);
		startActivityForResult(intent, 12);
	}

	//改变主队名称
	public void editMaster(View v) {
		Intent intent = new Intent(this, OffLineEditActivity.class);
		intent.putExtra("value",tv_master.getText().toString());
		intent.putExtra("title", "主队名称");
		intent.putExtra("max",16);
		startActivityForResult(intent, 11);
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			//关闭等待对话框
			DialogUtil.dismissDialog(waitDialog);
			if (msg.what == 0) {
				RespOffLineCreate resp = (RespOffLineCreate) msg.obj;
				// On "0000" the enter screen receives the matchid from the reply, with matchname
				// as its title and the url. The flag is saved before finishing, so
				// OffLineMatchActivity sees it in onResume and also closes. "9945" shows the
				// server message in a toast, and other codes get the default handling.
				if ("0000".equals(resp.getRcode())) {
					//跳转签到界面
					Intent intent = new Intent(context, OffLineEnterActivity.class);
					intent.putExtra("matchid", resp.getMatchid());
					intent.putExtra("title", matchname);
					intent.putExtra("url", url);
					context.startActivity(intent);
                    SharedPreferencesUtil.saveBoolean(context,"offlinefinish",true);
					finish();
				} else if ("9945".equals(resp.getRcode())) {
					Toast.makeText(context, "" + resp.getMsg(), Toast.LENGTH_LONG).show();
				} else {
					InterfaceUtil.defaultResultCode(context,resp.getRcode());//默认通讯代码处理
				}
			} else {
				SysUtil.showErrorMsg(context);
			}
		}
	};

	/**
	 * 创建线下赛
	 * @param v
	 */
	public void onCreateMatch(View v) {
		try {
			if (NetUtil.checkNet(this)) {
				// A tap that follows another too quickly is dropped, so one burst of taps sends
				// one create request and shows one dialog.
				if (!SysUtil.isFastDoubleClick()) {
					waitDialog = DialogUtil.createLoadingDialog(context);
					waitDialog.show();
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Map<String, Object> bodyMap = new HashMap<String, Object>();
								bodyMap.put("uid", uid);//用户id
								bodyMap.put("sessionid", sessionid);//用户sessionid
								bodyMap.put("gid", gid);//圈子id
								bodyMap.put("name",matchname);//比赛名称
								bodyMap.put("matchcode",matchcode);//比赛编码
								bodyMap.put("pbnnums", pbnnums);//副牌数
								// teaminfo is a list of two maps: the home team with rank 1 first,
								// then the away team with rank 2, each named from its label text.
								List<Map<String, Object>> teaminfo = new ArrayList<Map<String, Object>>();
								Map<String,Object> teaminfo1= new HashMap<String,Object> ();
								teaminfo1.put("teamname",tv_master.getText().toString());
								teaminfo1.put("rank",1);
								Map<String,Object> teaminfo2= new HashMap<String,Object> ();
								teaminfo2.put("teamname",tv_visitor.getText().toString());
								teaminfo2.put("rank",2);
								teaminfo.add(teaminfo1);
								teaminfo.add(teaminfo2);
								bodyMap.put("teaminfo", teaminfo);
								String msg = InterfaceUtil.sendRequest(context,"offlinematch/create", bodyMap);//数据请求接口工具类处理，取数据
								RespOffLineCreate resp = (RespOffLineCreate) JsonUtil.deserializeObject(msg, RespOffLineCreate.class, null);
								handler.sendMessage(handler.obtainMessage(0, resp));
							} catch (Exception e) {
								// Posting -1 dismisses the loading dialog and shows the generic
								// error; the exception then goes to the fault recorder.
								handler.sendEmptyMessage(-1);
								FaultCollectUtil.regAndSendErrRec(context,e);
							}
						}
					}).start();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void toBack (View view) {
		back();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event, with repeat count 0, is handled. Returning true consumes
		// it, so the default back handling cannot finish the screen without a result.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Sets RESULT_OK with both names; OffLineMatchActivity reads only the extras, under request
	 * code 1, and keeps any non-null values.
	 */
	private void back(){
		Intent intent =new Intent(context,OffLineMatchActivity.class);
		intent.putExtra("master",tv_master.getText().toString());
		intent.putExtra("visitor",tv_visitor.getText().toString());
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		HandlerUtil.stopHandler(handler);
	}


}
