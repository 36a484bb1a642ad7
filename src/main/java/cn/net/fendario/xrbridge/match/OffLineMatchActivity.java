/*
 * Collects the settings for a new offline match and hands them to OffLineMatchTeamActivity. The
 * match name defaults to the current date plus a suffix and the code defaults to "1111". The board
 * count is typed into et_num or stepped with the plus and minus labels. Name and code are edited
 * in OffLineEditActivity and come back through onActivityResult under request codes 2 and 3.
 * onNext checks the board count and opens the team screen under request 1, which returns the team
 * names so they survive a round trip. The rules URL is fetched once and cached in url. After the
 * team screen creates the match, it sets the "offlinefinish" preference, and onResume uses that
 * flag to close this screen.
 */
package cn.net.fendario.xrbridge.match;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.WebActivity;
import cn.net.fendario.xrbridge.entity.RespOffLineCreateInput;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class OffLineMatchActivity extends Activity {
	private final static String TAG = "OffLineMatchActivity"; // 日志标签
	private boolean btn_click = true; // 点击标记，true：可以点击；false：不能点击
	private Context context;
	private Dialog waitDialog;// 等待对话框

	private TextView tv_matchname;
	private TextView tv_name;
	private TextView tv_matchcode;
	private TextView tv_type;
	private TextView tv_cut;
	private TextView tv_add;
	private EditText et_num;

	private int gid; //圈子id
	private int uid; //用户id
	private String sessionid; //session id
	private String matchname;//比赛名称
	private String matchcode;//比赛编码
	private String name;//用户名称
	private String url;//赛制说明url地址

	/**
	 * Defaults to 0 when the extra is absent. Only the value 1 keeps the "offlinefinish" flag in
	 * preferences when onResume closes this screen.
	 */
	private int from = 0; //from:1，从圈子详情进入，圈子切换时不需finish，否则清除sharedPreferences
    /**
     * Team names handed back by the team screen. They stay null until it returns them, and onNext
     * passes them back so earlier edits are shown again.
     */
    private String master;
    private String visitor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
		setContentView(R.layout.activity_offline);
		StatService.setSessionTimeOut(600);
		((Button)findViewById(R.id.btn_right)).setText("建赛说明");//建赛说明
		tv_matchname = (TextView) findViewById(R.id.tv_matchname);
		tv_name = (TextView) findViewById(R.id.tv_uname);
		tv_matchcode = (TextView) findViewById(R.id.tv_matchcode);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_cut = (TextView) findViewById(R.id.tv_cut);
		tv_add = (TextView) findViewById(R.id.tv_add);
		et_num = (EditText) findViewById(R.id.et_num);
		// Places the cursor after any preset text in the board count field.
		et_num.setSelection(et_num.getText().length());
		context = this;
		uid = SharedPreferencesUtil.loadInt(this, "uid");
		sessionid = SharedPreferencesUtil.loadString(this, "sessionid");
		gid = getIntent().getIntExtra("gid", 0);
		from = getIntent().getIntExtra("from", 0);// from:1，从圈子详情进入，圈子切换时不需finish，否则清除sharedPreferences
		((TextView) findViewById(R.id.tv_headTitle)).setText("创建比赛");
		//取默认比赛名称
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyyMMdd");	
		// The pattern gives eight digits for year, month and day, followed by the offline-match
		// suffix; toSetMatchName lets the user replace it.
		matchname = mSimpleDateFormat.format(new Date())+"线下赛";
		name=SharedPreferencesUtil.loadString(this,"uname");
		tv_matchname.setText(matchname);
		tv_name.setText(name);
		tv_matchcode.setText("1111");
		tv_type.setText("复式对式赛（8人-2队）");

		//添加副牌号
		tv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field becomes 1; otherwise the value goes up by one, so "5" becomes
				// "6". The cursor is then moved back to the end of the rewritten text.
				int pbn;
				if(StringUtil.isEmptyOrNull(et_num.getText().toString())){
					pbn=1;
				}else{
				 pbn = Integer.valueOf(et_num.getText().toString())+1;
				}
				et_num.setText(""+pbn);
				et_num.setSelection(et_num.getText().length());
			}
		});

		tv_cut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Decrements only when the field is non-empty and not zero, so the count stops at
				// 0 and an empty field is left as it is.
				if(!StringUtil.isEmptyOrNull(et_num.getText().toString())){
					if(Integer.valueOf(et_num.getText().toString())!=0) {
						int person = Integer.valueOf(et_num.getText().toString()) - 1;
						et_num.setText(""+person);
						et_num.setSelection(et_num.getText().length());
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// OffLineMatchTeamActivity sets this flag after a match is created. Whenever the flag is
		// true this screen finishes. The flag is removed only when from is not 1, so with from 1
		// it stays set in preferences.
		if(SharedPreferencesUtil.loadBoolean(context,"offlinefinish")){
			if( from!= 1){
                SharedPreferencesUtil.DeleteData(context, "offlinefinish");//清数据
			}
				finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * A what of 0 carries the parsed reply. On "0000" the rules URL is stored in url so that later
	 * OnRight taps go straight to toWeb, and the page is opened now. Other codes get the default
	 * handling, and a non-zero what means the request failed.
	 */
	private Handler infoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DialogUtil.dismissDialog(waitDialog);
			if (msg.what == 0) {
				RespOffLineCreateInput resp = (RespOffLineCreateInput) msg.obj;
				if ("0000".equals(resp.getRcode())) {
					url = resp.getGgurl();//赛制说明url
					Intent it = new Intent(context, WebActivity.class);
					it.putExtra("url", url);
					it.putExtra("title", "比赛说明");
					it.putExtra("isShare",  "unShare");
					startActivity(it);
				} else {
					InterfaceUtil.defaultResultCode(context,resp.getRcode());
				}
			}else{
				SysUtil.showErrorMsg(context);
			}
		}
	};

	/**
	 * 获取url
	 */
	private void getUrlInfo() {
		try {
			if (NetUtil.checkNet(this)) {
				waitDialog = DialogUtil.createLoadingDialog(context);
				waitDialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {

							Map<String, Object> bodyMap = new HashMap<String, Object>();
							bodyMap.put("uid", uid);
							bodyMap.put("sessionid", sessionid);
							// Only the user id and session id are sent; the ggurl of the parsed
							// reply is the rules page address.
							String msg = InterfaceUtil.sendRequest(context,"offlinematch/createinput", bodyMap);//数据请求接口工具类处理，取数据
							RespOffLineCreateInput resp = (RespOffLineCreateInput) JsonUtil.deserializeObject(msg, RespOffLineCreateInput.class, null);
							infoHandler.sendMessage(infoHandler.obtainMessage(0, resp));//接口请求成功，发送消息
						} catch (Exception e) {
							Log.e(TAG, "接口通讯异常", e);
							// Posting -1 still dismisses the loading dialog in infoHandler and
							// shows the generic error.
							infoHandler.sendEmptyMessage(-1);//接口请求失败，发送消息-1
							FaultCollectUtil.regAndSendErrRec(context,e);//错误记录上报
						}
					}
				}).start();
			}
		} catch (Exception e) {
			Log.e(TAG, "异常", e);
		}

	}

	/**
	 * 下一步，跳转选择队伍
	 * @param v
	 */
		public void onNext(View v) {
		if (btn_click) { //判断是否可点击
			String numStr=et_num.getText().toString().trim();
			// An empty field counts as 0, so it fails the lower-bound check below.
			int num =0;
			if(!StringUtil.isEmptyOrNull(numStr)){
				num =Integer.valueOf(numStr);
			}
			// The accepted range is 4 to 32 inclusive; for example, 3 or 33 only shows a message
			// and stays on this screen.
			if(num<4){
				SysUtil.showMsg(context,"不能少于4副牌！");
			}else if(num>32){
				SysUtil.showMsg(context,"不能多于32副牌！");
			}else {
				Intent intent = new Intent(context, OffLineMatchTeamActivity.class);
				// Name and code are read from the labels, so values edited through
				// OffLineEditActivity are sent. master, visitor and url may still be null here.
				intent.putExtra("matchname", tv_matchname.getText().toString());
				intent.putExtra("matchcode", tv_matchcode.getText().toString());
				intent.putExtra("pbnnums", num);
				intent.putExtra("gid", gid);
                intent.putExtra("master", master);
                intent.putExtra("visitor", visitor);
				intent.putExtra("url", url);
				startActivityForResult(intent, 1);//跳转到队伍列表
			}
		}
	}

	/**
	 * 上一步，点击返回
	 * @param v
	 */
	public void toBack (View v) {
		finish();
	}

	/**
	 * 跳转设置比赛名称页面
	 * @param v
	 */
	public void toSetMatchName(View v){
		Intent intent = new Intent(this,OffLineEditActivity.class);
		intent.putExtra("value",tv_matchname.getText().toString());
		intent.putExtra("title", "比赛名称");
		// The name editor gets a length limit of 32; the code editor below gets 4 and also type 1.
		intent.putExtra("max", 32);
		startActivityForResult(intent, 2);//跳转到编辑页面
	}

	/**
	 * 跳转设置比赛编码页面
	 * @param v
	 */
	public void toSetMatchCode(View v){
		Intent intent = new Intent(this,OffLineEditActivity.class);
		intent.putExtra("value",tv_matchcode.getText().toString());
		intent.putExtra("title", "比赛编码");
		intent.putExtra("max", 4);
		intent.putExtra("type", 1);
		startActivityForResult(intent, 3);//跳转到编辑页面
	}

	/**
	 * 建赛说明
	 * @param v
	 */
	public void OnRight(View v){
		// The first tap fetches the URL, and the handler opens the page once it arrives. Later
		// taps reuse the cached url directly.
		if(StringUtil.isEmptyOrNull(url)){
			getUrlInfo();
		}else{
			toWeb();
		}
	}

	/**
	 * 跳转到建赛说明页
	 */

	public void toWeb (){
		Intent it = new Intent(context, WebActivity.class);
		it.putExtra("url", url);
		it.putExtra("title", "建赛说明");
		it.putExtra("isShare",  "unShare");
		startActivity(it);
	}
		

   /**
    * 跳转页面返回后操作
    */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Results are matched by request code only: 1 for the team screen, 2 for the name editor,
		// 3 for the code editor. A missing extra leaves the current value unchanged.
		if (requestCode == 1 && data != null && data.getExtras() != null) {
			//从队伍创建页面返回，保存队伍名称
            if(data.getExtras().getString("master")!=null){
                master = data.getExtras().getString("master");
            }
            if(data.getExtras().getString("visitor")!=null){
                visitor = data.getExtras().getString("visitor");
            }
		} else if (requestCode == 2 && data != null && data.getExtras() != null) {
			String  result = data.getExtras().getString("data");
			if (result != null) {
				tv_matchname.setText(result);
			}
		} else if (requestCode == 3 && data != null && data.getExtras() != null) {
			String  result = data.getExtras().getString("data");
			if (result != null) {
				tv_matchcode.setText(result);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		HandlerUtil.stopHandler(infoHandler);
	}
}
