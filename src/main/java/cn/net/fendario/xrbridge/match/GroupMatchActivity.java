/*
 * Lists the user's group pair matches and opens the game for a tapped one. onCreate converts the
 * Match list from the intent into MyGmatch rows and seeds the shared-preferences cache with them
 * only when that cache is empty. Each onResume either logs out, when the "error_2_login" flag is
 * set, or calls getDatas. getDatas first shows the cached list, then, if online, fetches a fresh
 * list on a thread. On rcode "0000" the handler replaces the rows and rewrites the cache. A tap on
 * a row with a name starts the native game with that row's gmid.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.MyjniHelper;
import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.XRBridge;
import cn.net.fendario.xrbridge.entity.MyGmatch;
import cn.net.fendario.xrbridge.entity.RespMyGmatch;
import cn.net.fendario.xrbridge.entity.RespPortalDynamic;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.util.AuthUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.ImageCacheMgr;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;

import com.caltario.file.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GroupMatchActivity extends Activity {
	private static final String TAG = GroupMatchActivity.class.getSimpleName();
	private Context context;
	private ListView listView;
	private TextView msg;
	/**
	 * Backs the adapter; getDatas may swap in the cached list object, and the server handler then
	 * edits whichever list is current in place.
	 */
	private ArrayList<MyGmatch> gdatasIng;
	private Dialog waitDialog;
	private MyAdapter adapterEd;
	private int uid;
	private String sessionid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_group_match);
		this.context = this;
		uid=SharedPreferencesUtil.loadInt(context, "uid");
		sessionid=SharedPreferencesUtil.loadString(context, "sessionid");
		// Unchecked cast of the serialized extra; a missing extra gives null, which initData
		// ignores.
		ArrayList<RespPortalDynamic.Match> datas=(ArrayList<RespPortalDynamic.Match>)getIntent().getSerializableExtra("gdatasIng");
		((TextView) findViewById(R.id.tv_headTitle)).setText("群组双人赛");
		listView=(ListView)findViewById(R.id.listView);
		msg=(TextView)findViewById(R.id.msg);
		gdatasIng=new ArrayList<MyGmatch>();
		// Runs before the adapter is created, so the first layout already counts the intent rows.
		initData(datas);
		adapterEd = new MyAdapter(this);
		listView.setAdapter(adapterEd);
		initEvent();
	}
	@Override
	protected void onResume() {
		super.onResume();
		Boolean err2Login = SharedPreferencesUtil.loadBoolean(this,"error_2_login");
		// A missing flag loads as null and is treated like false, so data is fetched.
		if(null!=err2Login && err2Login){
			AuthUtil.loginOut(this);
		}else{
			getDatas();
		}
	}
	private void initData(ArrayList<RespPortalDynamic.Match> datas){
		// Null or empty input returns before any cache access, leaving both the list and the cache
		// untouched.
		if(datas==null || datas.size()==0){
			return;
		}
		for(RespPortalDynamic.Match m:datas){
			MyGmatch gm=new MyGmatch();
			gm.setGid(m.getGid());
			gm.setGmid(m.getGmid());
			gm.setMname(m.getMname());
			gm.setRemark(m.getRmark());
			gm.setUrl(m.getUrl());
			gdatasIng.add(gm);
		}
		try {
			ArrayList<MyGmatch> res_groupMatch = (ArrayList<MyGmatch>) SharedPreferencesUtil.LoadData(this, "RespMyGmatch");
			// The cache is written only when absent or empty. For example, an existing cache of
			// three rows is kept and the intent rows are not saved.
			if(res_groupMatch==null || res_groupMatch.size()==0){
				SharedPreferencesUtil.SaveData(this, "RespMyGmatch", gdatasIng);
			}
		} catch (Exception e) {
			Log.e(TAG, "---保存RespMyGmatch数据失败---", e);
			FaultCollectUtil.regAndSendErrRec(this, e);
		}
	}
	private void initEvent() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				MyGmatch m=gdatasIng.get(position);
				// Rows without a name are ignored on tap.
				if(m.getMname()!=null){
					System.loadLibrary("cocos2dcpp");
					// A null gmid is passed as -1.
					MyjniHelper.jumpGame(uid, sessionid, "群组双人赛",3, m.getGmid()==null ? -1 : m.getGmid());
					Intent intent = new Intent(GroupMatchActivity.this, XRBridge.class);
					startActivity(intent);
				}
			}
		});
	}
	private void getDatas() {
		//先从本地获取cache中数据
		try {
			ArrayList<MyGmatch> res_groupMatch = (ArrayList<MyGmatch>) SharedPreferencesUtil.LoadData(this, "RespMyGmatch");
			// The cached list object replaces gdatasIng; the adapter reads the field on every
			// call, so the notify shows the cached rows.
			if(res_groupMatch!=null ){
				gdatasIng=res_groupMatch;
				setListViewData();
				Log.i(TAG, "---从缓存中获取RespMyGmatch数据成功---");
			}
		} catch (Exception e) {
			Log.e(TAG, "---从缓存中获取RespMyGmatch数据失败---", e);
			FaultCollectUtil.regAndSendErrRec(this, e);
		}
		try {
			if (NetUtil.checkNet(this)) {
				// A new handler is created on the main thread for each getDatas call, so its
				// callbacks may update views.
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						RespMyGmatch  res;
						DialogUtil.dismissDialog(waitDialog);//关闭进度提示框
						switch (msg.what) {
						// what 1 carries the error text set in the worker's catch block.
						case 1:
							Toast.makeText(GroupMatchActivity.this,(String) msg.obj, Toast.LENGTH_SHORT).show();
							break;
						case 2://正常返回
							res = (RespMyGmatch)msg.obj;
							if ("0000".equals(res.getRcode())) {
								ArrayList<MyGmatch> datas = res.getD();
								// Cleared and refilled in place, so the object the adapter reads
								// stays the same.
								gdatasIng.clear();
								for(MyGmatch m:datas){
									gdatasIng.add(m);
								}
								try {
									SharedPreferencesUtil.SaveData(GroupMatchActivity.this, "RespMyGmatch", gdatasIng);
								} catch (Exception e) {
									Log.e(TAG, "---保存RespMyGmatch数据失败---", e);
									FaultCollectUtil.regAndSendErrRec(GroupMatchActivity.this, e);
								}
								// check runs only after a successful server reply; the cached-data
								// path and error paths leave visibility unchanged.
								check();
							} else {
								// Other rcodes are handed to InterfaceUtil.defaultResultCode.
								InterfaceUtil.defaultResultCode(GroupMatchActivity.this, res.getRcode());
							}
							break;
						}
						// The adapter is notified for every message, including errors.
						setListViewData();
					}
				};
				// Closes a dialog left from an earlier call so repeated onResume calls don't stack
				// dialogs.
				if (waitDialog != null) {
					waitDialog.dismiss();
				}
				waitDialog = DialogUtil
						.createLoadingDialog(context);// 载入等待框
				waitDialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						Map<String, Object> params = new HashMap<String, Object>();
						// uid and sessionid are reread from preferences on the worker thread
						// rather than taken from the fields.
						params.put("uid", SharedPreferencesUtil.loadInt(GroupMatchActivity.this, "uid"));
						params.put("sessionid", SharedPreferencesUtil.loadString(GroupMatchActivity.this, "sessionid"));
						// Obtained before the try so both the success and failure paths send this
						// one message.
						Message msg = handler.obtainMessage();
						try {
							String json = InterfaceUtil.sendRequest(GroupMatchActivity.this, "http://www.cardgame.example/bs/", "groupmatch/mygmatch", params);
							RespMyGmatch res = (RespMyGmatch) JsonUtil.deserializeObject(json,RespMyGmatch.class, null);
							msg.what = 2;
							msg.obj = res;
						} catch (Exception e) {
							Log.e(TAG, "", e);
							msg.what = 1;
							msg.obj = "您的网络已断开！";
							FaultCollectUtil.regAndSendErrRec(GroupMatchActivity.this, e);
						}
						handler.sendMessage(msg);
					}
				}).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void setListViewData(){
		adapterEd.notifyDataSetChanged();
	}
	private void check(){
		if(gdatasIng==null || gdatasIng.isEmpty()){
			msg.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}else{
			msg.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}
	public void toBack(View v) {
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	private class MyAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			// No null check: gdatasIng is set in onCreate before the adapter exists, and getDatas
			// only assigns a non-null cached list.
			return gdatasIng.size();
		}
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyGmatch m=gdatasIng.get(position);
			ViewHolder holder;
			if (convertView == null){
			    holder = new ViewHolder();
			    convertView = mInflater.inflate(R.layout.game_group_item, null);
	            holder.img=(ImageView)convertView.findViewById(R.id.img);
	            holder.name=(TextView)convertView.findViewById(R.id.name);
	            holder.exp=(TextView)convertView.findViewById(R.id.exp);
	            convertView.setTag(holder);
	        }else{
	            holder = (ViewHolder) convertView.getTag();   
	        }
			holder.name.setText(m.getMname());
			holder.exp.setText(m.getRemark());
			// The row's stored URL is used unchanged.
			ImageCacheMgr.getInstance().loadImage(m.getUrl(), holder.img, 10);
			return convertView;
		}
	}
	class ViewHolder{
		public ImageView img;
		public TextView name;
		public TextView exp;
	}
}
