/*
 * Screen listing the user's groups. On each resume it reconnects the chat session, shows the
 * groups cached in GroupDao, then fetches group/mygroup from the server on a worker thread. The
 * main-thread handler takes the reply, builds each group's image url, refreshes the adapter and
 * rewrites the cache on another thread, with table changes synchronized on groupDao. A loading
 * dialog appears only if the fetch is still pending after one second, driven by the shared Timer
 * and the loading flag. Tapping a row opens a group chat, and a footer row shows the group count.
 */
package cn.net.fendario.xrbridge.group;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.RespMyGroup;
import cn.net.fendario.xrbridge.entity.RespMyGroup.MyGroup;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.rongyun.RongUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.ImageCacheMgr;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;
import cn.net.fendario.xrbridge.view.TopRightFloatDialog;

import com.baidu.mobstat.StatService;
import com.caltario.file.SharedPreferencesUtil;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class GroupActivity extends Activity implements AdapterView.OnItemClickListener {

	private static final String TAG = "GroupActivity";
	
	public Context context;
	
	public ListView listView;
	public int uid;
	public String sessionid;
	
	public TextView tolalGroups;
	public RelativeLayout relativeLayout;
	
	/**
	 * Base image url from the server reply with "?gid=" appended; set only when the reply holds at
	 * least one group.
	 */
	public String url;
	/**
	 * Rows shown by MyAdapter and read by onItemClick; replaced first by the cache read, then by
	 * the server reply.
	 */
	public ArrayList<RespMyGroup.MyGroup> datas;
	public MyAdapter adapter;
	/**
	 * Cleared by the reply handler; the delayed dialog in showLoading appears only while this is
	 * still true.
	 */
	public boolean loading = true;
	public Dialog dialog;
	public Timer timer;
	
	public GroupDao groupDao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_groups);
		
		StatService.setSessionTimeOut(600);
		
		context = this;
		groupDao = new GroupDao(this);
		
		dialog = DialogUtil.createLoadingDialog(context);
		timer = new Timer();
		
		Intent intent = getIntent();
		
		uid =  SharedPreferencesUtil.loadInt(context, "uid");
		sessionid =  SharedPreferencesUtil.loadString(context, "sessionid");
		
		listView = (ListView)findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		
		// Footer added once here; it sits at position datas.size() in the list, after every group
		// row.
		relativeLayout = (RelativeLayout)getLayoutInflater().inflate(R.layout.group_total,null);
		tolalGroups = (TextView)relativeLayout.findViewById(R.id.total_groups);
		listView.addFooterView(relativeLayout);
	}
	
	@Override
	protected void onResume() {
		// Restarts the chat connection with the stored uid and sessionid each time the screen
		// returns, before the list is reloaded.
		RongUtil.restartTalk(context, uid, sessionid);
		super.onResume();
		StatService.onResume(this);
		getDatas();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	/**
	 * The adapter reads the datas field directly, so after the first setAdapter, replacing datas
	 * needs only a notify.
	 */
	private void notifyDataChange(){
		if(adapter == null){
			adapter = new MyAdapter(context);
			listView.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The cache is shown first; without a network only the cached rows appear, and no dialog or
	 * request is started.
	 */
	private void getDatas(){
		
		//本地取
		datas = groupDao.list(uid);
		if(datas != null && !datas.isEmpty()){
			tolalGroups.setText(datas.size()+"个群组");
			notifyDataChange();
		}
		
		//网络取
		if(NetUtil.checkNet(this)){
			showLoading();
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Map<String,Object> bodyMap = new HashMap<String,Object>();
					bodyMap.put("uid", uid);
					bodyMap.put("sessionid", sessionid);
					try{
						String json = InterfaceUtil.sendRequest(context, "https://www.app-server.example/bs/", "group/mygroup", bodyMap);
						RespMyGroup resp = JsonUtil.deserializeObject(json, RespMyGroup.class,null);
						// what 1 carries the parsed reply; an exception from the request or the
						// parse sends what -1 instead.
						handler.sendMessage(handler.obtainMessage(1, resp));
					}catch(Exception e){
						Log.e(TAG, "", e);
						handler.sendEmptyMessage(-1);
						FaultCollectUtil.regAndSendErrRec(GroupActivity.this, e);
					}
				}
			}).start();
		}
	}
	
	private final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Both outcomes clear loading, so a dialog timer that fires later will not show the
			// dialog.
			loading = false;
			DialogUtil.dismissDialog(dialog);
			if(msg.what == -1){
				Toast.makeText(context, R.string.server_error, Toast.LENGTH_SHORT).show();
				return;
			}
			
			RespMyGroup resp =  (RespMyGroup)msg.obj;
			if("0000".equals(resp.getRcode())){
				datas = resp.getDatas();
				if(datas != null && !datas.isEmpty()){
					// Example: with resp.url "u", gid 5 and lastuptime 7, that group's url becomes
					// "u?gid=5&lut=7".
					url = resp.url+"?gid=";
					tolalGroups.setText(datas.size()+"个群组");
					// The table is emptied under the groupDao lock; the rows are then written by
					// InserDbThread, which takes the same lock.
					synchronized(groupDao){ groupDao.trucateTable(); }
					for(RespMyGroup.MyGroup g :datas)  g.url = url+g.gid+"&lut="+g.lastuptime;
					notifyDataChange();
					new Thread(new InserDbThread(datas)).start();
					
				}else if(datas != null && datas.isEmpty()){
					tolalGroups.setText("");
					synchronized(groupDao){ groupDao.trucateTable(); }
					notifyDataChange();
				}
			}else{
				// Any code other than "0000" is passed to InterfaceUtil.defaultResultCode, and the
				// shown list stays as it was.
				InterfaceUtil.defaultResultCode(context, resp.getRcode());
			}
		}
		
	};
	
	private void showLoading(){
		loading = true;
		// The Timer callback runs off the main thread, so it only posts to this handler, which is
		// created on the main thread and shows the dialog there after 1000 ms if loading is still
		// set.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(loading){
					DialogUtil.showDialog(dialog);
				}
			}
		};
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		} , 1000);
	}
	
	public void addGroup(View v){
		Intent intent = new Intent(this,TopRightFloatDialog.class);
		intent.putExtra("uid",  uid);
		intent.putExtra("sessionid",  sessionid);
		startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions at or past datas.size() belong to the footer and are ignored.
		if(position < datas.size()){
			MyGroup data = datas.get(position);
			
			if(RongIM.getInstance() != null)
				RongUtil.startGroupTalk(context, uid, sessionid, data.gid, data.gname, data.getUrl());
			
		}		
	}
	
	public void toBack(View view){
		finish();
	}
	
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Cancelling the timer drops any pending dialog task before the reply handler is passed to
    	// HandlerUtil.stopHandler.
    	timer.cancel();
    	HandlerUtil.stopHandler(handler);
    }
	
	/**
	 * item视图持有者
	 *
	 */
	private class ViewHolder{
		public TextView gname;
		public ImageView img;
	}
	
	/**
	 * 群组列表视图处理
	 *
	 */
	private final class MyAdapter extends BaseAdapter{
		
		private LayoutInflater inflater;
		
		public MyAdapter(Context c) {
			this.inflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			// Reports 0 rows while datas is null, before any load has set it.
			return datas ==null?0:datas.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Views are recycled: a row is inflated, and its holder stored in the tag, only when
			// convertView is null.
			MyGroup data = datas.get(position);
			
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.groups_item, null);
				
				holder.img = (ImageView)convertView.findViewById(R.id.img);
				holder.gname = (TextView)convertView.findViewById(R.id.gname);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.gname.setText(data.gname);
			// The image url carries gid and lut in its query, as built in the reply handler.
			ImageCacheMgr.getInstance().loadImage( data.url, holder.img, 18);
			return convertView;
		}
		
	}
	
	
	/**
	 * 异步存放群组数据
	 *
	 */
	private class InserDbThread implements Runnable{
		
		/**
		 * Refers to the same list that was assigned to datas; the constructor stores the reference
		 * as given.
		 */
		private ArrayList<RespMyGroup.MyGroup> ds;
		
		public InserDbThread(ArrayList<RespMyGroup.MyGroup> datas){
			this.ds = datas;
		}
		
		@Override
		public void run() {
			synchronized(groupDao){
				store();
			}
		}
		
		private void store() {
			// A null or empty list leaves the table untouched.
			if(ds == null || ds.isEmpty()) return;
			// Empties the table again under the lock, then adds each group that has no row for its
			// gid and uid, or updates the url and name of an existing row when either differs.
			groupDao.trucateTable();
			for(MyGroup g:ds){
				RespMyGroup.MyGroup group = groupDao.load(g.gid, uid);
				if(group == null){
					groupDao.add(g,uid);
				}else {
					//更新图片，群名称
					if(!group.url.equals(g.url) || !g.gname.equals(group.gname))
					groupDao.updateUrl(g.url,g.gname, g.gid, uid);
				}
				
			}
		}
	}
	
}
