/*
 * Lets the user pick friends to start a new group chat or, when the "edite" extra is true, to add
 * to an existing group. onCreate reads the user id and session from shared preferences and the
 * group details from the intent, then getDatas loads the friend list and binds it to MyAdapter.
 * Row taps toggle entries in checkFriends, and the letter bar jumps the list through the
 * selections index. createGroup checks how many friends are chosen and calls add, which sends the
 * request on a worker thread and hands the reply to handler on the main thread.
 */
package cn.net.fendario.xrbridge.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.BridgeFriend;
import cn.net.fendario.xrbridge.entity.RespGroupAdd;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.friend.FriendDao;
import cn.net.fendario.xrbridge.rongyun.RongUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.ImageCacheMgr;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.SysUtil;
import cn.net.fendario.xrbridge.view.LetterListView;

import com.caltario.file.SharedPreferencesUtil;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupAddActivity extends Activity{
	
	private static final String TAG = "GroupAddActivity";
	/**
	 * Friends shown in the list; in edit mode these are only friends not already in the group.
	 */
	private ArrayList<BridgeFriend> datas;
	private MyAdapter adapter;
	private ListView listView;
	private Context context;
	private FriendDao friendService;
	public int uid;
	/**
	 * Friends the user has ticked; the only source of checkbox state, so recycled rows are redrawn
	 * from it.
	 */
	private List<BridgeFriend> checkFriends;
	public String sessionid;
	
	public String gname;
	public String gurl;
	/**
	 * True when adding members to the existing group gid rather than creating a new group.
	 */
	private boolean edite;
	private TextView tv_tishi;
	public int gid;
	/**
	 * Ids of current group members from the intent; may be null, in which case no friend is
	 * filtered out.
	 */
	private  ArrayList<Integer>  members;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_groupadd);
	    this.context = this;
		friendService = new FriendDao(GroupAddActivity.this);
		checkFriends = new ArrayList<BridgeFriend>();
		// Must exist before getDatas fills it and before any letter touch reads it.
		selections = new HashMap<String, Integer>();
		Intent intent = getIntent();
		uid = SharedPreferencesUtil.loadInt(context, "uid");
		sessionid = SharedPreferencesUtil.loadString(context, "sessionid");
		gname = intent.getStringExtra("gname");
		gurl = intent.getStringExtra("gurl");
		edite = intent.getBooleanExtra("edite", false);
		// -1 when the intent carries no group id; gid is only sent in edit mode.
		gid = intent.getIntExtra("gid", -1);
		members =(ArrayList<Integer>) intent.getSerializableExtra("members");
		listView = (ListView) findViewById(R.id.friend_list_view);
		letterListView = (LetterListView) findViewById(R.id.letterView);
		bgText = (TextView) findViewById(R.id.bg_text);
		tv_tishi = (TextView) findViewById(R.id.tv_tishi);
		adapter = new MyAdapter(this);

		initEvent();
	    getDatas();
	}
	                          
	/**
	 * Also shows the tip text in edit mode when no friend is left to add. Then it maps each
	 * upper-cased pin to the first list index that has it, so "a","A","b" at 0,1,2 gives A→0 and
	 * B→2.
	 */
	private void getDatas() {
		datas = friendService.listGroupAdd(uid);

		if(edite){
			datas = eidtDatas();
			
			if(datas==null||datas.size()==0){
				tv_tishi.setVisibility(View.VISIBLE);
			}else{
				tv_tishi.setVisibility(View.GONE);
			}
		}else{
			tv_tishi.setVisibility(View.GONE);
		}

		int idx = 0;
		for (BridgeFriend user : datas) {
			if (!selections.containsKey(user.pin.toUpperCase())) {
				selections.put(user.pin.toUpperCase(), idx);
			}
			idx++;
		}
		listView.setAdapter(adapter);
	}
	
	/**
	 * Keeps the order of datas and drops every friend whose fid is in members.
	 */
	private ArrayList<BridgeFriend> eidtDatas(){
		ArrayList<BridgeFriend> rs = new ArrayList<BridgeFriend>();
		for(BridgeFriend f:datas){
			if(notInGroups(f)){
				rs.add(f);
			}
		}
		return rs;
	}
	private boolean notInGroups(BridgeFriend f){
		
		if(members!=null){
			for(Integer id:members){
				if(id==f.fid){
					return false;
				}
			}
			return true;
		}
		return true;
	}
	private final class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public MyAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reports zero rows until datas has been loaded.
			return datas == null ? 0 : datas.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			BridgeFriend user = datas.get(position);
			ViewHolder vh = null;
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.group_friends_item, null);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_select);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				vh = (ViewHolder) convertView.getTag();
				holder = vh;
			}
			// Set on every bind, because a recycled row would otherwise keep the tick of the
			// friend it showed before.
			if (checkFriends.contains(user)) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}

			// The placeholder is set before the cached load so a recycled row does not briefly
			// show the previous friend's avatar.
			holder.img.setImageResource(R.drawable.noavatar_big);
			ImageCacheMgr.getInstance().loadImage(user.url, holder.img, 18);
			holder.name.setText(user.fname);
			
			final CheckBox selectBox = holder.checkBox;
			// The whole row handles the tap and keeps checkFriends and the box in step; position
			// is captured per bind, so it matches the row's current friend.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BridgeFriend user = datas.get(position);
					if (checkFriends.contains(user)) {
						selectBox.setChecked(false);
						checkFriends.remove(user);
					} else {
						selectBox.setChecked(true);
						if(!checkFriends.contains(user)){
							checkFriends.add(user);
						}
					}
				}
			});
			return convertView;
			
		}

	}
	
	private class ViewHolder {
		public CheckBox checkBox;
		public ImageView img;
		public TextView name;
	}
	

	protected LetterListView letterListView;
	// 气泡提示样式
	protected TextView bgText;
	protected Map<String, Integer> selections;
	/**
	 * Letter touches show the letter in the bubble, scroll to that letter's first row if the index
	 * has it, and tint the bar a semi-transparent grey (alpha 0xAA). A null letter means the touch
	 * ended: the bubble hides and the bar turns transparent again.
	 */
	private void initEvent() {
		letterListView.setOnTouchingChangedListener(new LetterListView.OnTouchingChangedListener() {

					@Override
					public void onTouchingChanged(String str) {
						if (str != null) {
							bgText.setText(str);
							bgText.setVisibility(View.VISIBLE);
							Integer position = selections.get(str);
							if (position != null) {
								listView.setSelection(position);
							}
							letterListView.setBackgroundColor(0xAA999999);
							letterListView.invalidate();
						} else {
							bgText.setVisibility(View.INVISIBLE);
							letterListView.setBackgroundColor(Color.parseColor("#00000000"));
							letterListView.invalidate();
						}
					}
				});
	}
	
	@Override
	protected void onResume() {
		RongUtil.restartTalk(context,uid, sessionid);
		super.onResume();
	}
	
	/**
	 * Nothing chosen shows a toast. In edit mode a single friend is enough; otherwise at least two
	 * are needed, so creating with one selection is refused while editing with one is sent.
	 */
	public void createGroup(View v){
		String ids = convertFids();
		if(checkFriends==null||checkFriends.isEmpty()){
			Toast.makeText(GroupAddActivity.this, "未选择桥友！", 0).show();
		}else{
			if(edite&&checkFriends.size()==1){
				add(ids);
			}else if(checkFriends.size()<2){
				Toast.makeText(GroupAddActivity.this, "请至少选择2个桥友！", 0).show();
			}else{
				add(ids);
			}
		}
	}
	/**
	 * Guards against duplicate requests; set in add and cleared by handler on any reply, success
	 * or failure.
	 */
	private boolean sending = false;
	
	/**
	 * Taps while a request is running are ignored. Edit mode uses the update endpoint and includes
	 * gid; otherwise the create endpoint is used.
	 */
	private void add(final String ids){
		if(!sending){
			sending = true;
			new Thread(new Runnable(){
				@Override
				public void run() {
					try{
						Map<String,Object> bodyMap = new HashMap<String,Object>();
						bodyMap.put("uid", uid);
						bodyMap.put("sessionid", sessionid);
						bodyMap.put("fids", ids);
						if(edite){
							bodyMap.put("gid", gid);
						}
						String resp = InterfaceUtil.sendRequest(GroupAddActivity.this, "http://api.example/bs/", edite?"group/guadd":"group/gadd", bodyMap);
						final RespGroupAdd obj = (RespGroupAdd)JsonUtil.deserializeObject(resp, RespGroupAdd.class, null);
						
						
						// The group image is downloaded and cached before the reply is posted, so
						// the chat screen opened next can use it.
						ImageCacheMgr.getInstance().putImgCache(obj.getUrl(), ImageCacheMgr.downloadImage(obj.getUrl()));
						handler.sendMessage(handler.obtainMessage(1, obj));
					}catch(Exception e){
						Log.e(TAG, "", e);
						handler.sendEmptyMessage(-1);
						FaultCollectUtil.regAndSendErrRec(GroupAddActivity.this,e);
					}
				}
			}).start();
		}
		
	}
	
	private final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Cleared first so the user can retry after any outcome.
			sending = false;
			switch (msg.what) {
			case -1:
				Toast.makeText(GroupAddActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				RespGroupAdd obj = (RespGroupAdd)msg.obj;
				// "0000" means success. Edit mode just closes; create mode opens the new group
				// chat when the IM client is available and then closes.
				if("0000".equals(obj.getRcode())){
					Toast.makeText(GroupAddActivity.this, "邀请发送成功 ！", 0).show();
					if(edite){
						finish();
					}else{
						if(RongIM.getInstance()!=null){
							RongUtil.startGroupTalk(context, uid,sessionid, obj.getGid(), obj.getGname(), obj.getUrl());
						}
						
						finish();
					}
					
				}else if("9934".equals(obj.getRcode())){
					SysUtil.showMsg(GroupAddActivity.this, "群组成员已达上限！");
				}else{
					// Other result codes go to the shared result-code handling.
					InterfaceUtil.defaultResultCode(GroupAddActivity.this, obj.getRcode());
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Joins selected fids with commas and trims the trailing one, so fids 3 and 7 give "3,7"; no
	 * selection gives "".
	 */
	private String convertFids(){
		StringBuffer sb = new StringBuffer();
		for(BridgeFriend f:checkFriends){
			sb.append(f.fid).append(",");
		}
		if(sb.length()>0){
			sb.deleteCharAt(sb.length()-1);
		}
		return sb.toString();
	}
	
	
	public void toBack(View v){
		finish();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The handler is stopped once the activity is destroyed.
		HandlerUtil.stopHandler(handler);
	}
}
