/*
 * A group chat screen that shows locally stored group messages, polls the server for new ones
 * every five seconds, sends typed messages, and offers a panel of match buttons. Polling runs on a
 * Timer that starts a worker thread; the worker posts parsed responses to loadMsgHandler on the
 * main thread, which merges new messages into the shared datas list and refreshes MyAdapter.
 * Sending, pull-to-refresh, match setup and match creation each use the same pattern: a worker
 * thread or event posts to its own Handler, which updates UI state. The response to each poll also
 * sets creatematch, hasMatch and gmid, which decide which grid buttons appear and what the first
 * one does. Unsent input is saved as a draft on leaving and restored on the next onCreate.
 */
package cn.net.fendario.xrbridge.bridgemsg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.MyjniHelper;
import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.XRBridge;
import cn.net.fendario.xrbridge.database.Datas4MsgTable;
import cn.net.fendario.xrbridge.entity.GroupMsg;
import cn.net.fendario.xrbridge.entity.RespGroupMsg;
import cn.net.fendario.xrbridge.entity.RespGroupmatchMinput;
import cn.net.fendario.xrbridge.entity.RespSendFriendMsg;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.friend.FriendsInfoActivity;
import cn.net.fendario.xrbridge.group.GroupInfoActivity;
import cn.net.fendario.xrbridge.match.SignUpActivity;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.ImageCacheMgr;
import cn.net.fendario.xrbridge.util.ImgUtil;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;
import cn.net.fendario.xrbridge.util.SysUtil;
import cn.net.fendario.xrbridge.util.RefreshableView;

import com.baidu.mobstat.StatService;
import com.caltario.file.SharedPreferencesUtil;
import com.caltario.text.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class GroupTalkActivity extends Activity{
	public static final String TAG = "GroupTalkActivity";
	/**
	 * Message type code passed into each GroupMsg built for a successful send.
	 */
	public static final int TYPE=31;
	
	private int gid;
	private String gname;
	private String gurl;
	private int uid;
	private String sessionid;
	private TextView head;
	private ArrayList<GroupMsg> datas;
	private ListView listView;
	private MyAdapter adapter;
	private Datas4MsgTable datas4MsgTable;
	private EditText msgEditText;
	private RefreshableView refreshableView;
	private boolean fromMsg;
	/**
	 * Formats as two-digit month and day with the Chinese month and day markers, then 24-hour hour
	 * and minute.
	 */
	public static SimpleDateFormat df = new SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault());
	/**
	 * Compact twelve-digit stamp: two-digit year, month, day, hour, minute and second with no
	 * separators.
	 */
	public static SimpleDateFormat df1 = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault());
	/**
	 * 1000 * 60 * 30 = 1,800,000 milliseconds, which is thirty minutes.
	 */
	public static final int timeSep=1000*60*30;
	/**
	 * Created in onResume and set back to null by cancelTimer, so at most one polling timer is
	 * held at a time.
	 */
	private Timer timer;
	
	/**
	 * Avatar URL template from the last poll response; getView replaces its "%d" with the sender
	 * id.
	 */
	private String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_talk);
		StatService.setSessionTimeOut(600);
		datas=new ArrayList<GroupMsg>();
		datas4MsgTable=new Datas4MsgTable(this);
		adapter=new MyAdapter(this);
		
		head=(TextView) findViewById(R.id.tv_headTitle);
		Intent intent=getIntent();
		// The user id and session id come from preferences, while gid, gname and gurl come from
		// the launching intent; gid falls back to 0 when the extra is missing.
		uid=SharedPreferencesUtil.loadInt(this, "uid");
		sessionid=SharedPreferencesUtil.loadString(this, "sessionid");
		gid=intent.getIntExtra("gid", 0);
		gname=intent.getStringExtra("gname");
		gurl=intent.getStringExtra("gurl");
		head.setText(intent.getStringExtra("gname"));
		fromMsg=intent.getBooleanExtra("fromMsg", false);;
		refreshableView=(RefreshableView) findViewById(R.id.refreshable_view);
		refreshableView.setOnRefreshListener(refreshListener, 1);
		listView=(ListView) findViewById(R.id.talkListView);
		
		cm=(ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		msgEditText=(EditText)findViewById(R.id.msgContent);
		// Restores a draft saved by goBack under "talk_group,<gid>,<uid>", for example
		// "talk_group,7,42", then deletes it so it is restored only once.
		String saveMsg=SharedPreferencesUtil.loadString(this,  "talk_group," + gid + "," + uid);
		if(!StringUtil.isEmptyOrNull(saveMsg)){
			msgEditText.setText(saveMsg);
			msgEditText.setSelection(saveMsg.length());
			SharedPreferencesUtil.DeleteData(this,  "talk_group," + gid + "," + uid);
		}
		
		// Receiving screen-off stops polling until the next onResume starts a new timer.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
	       
		registerReceiver(mScreenReceiver, filter);

		// Announces to any receiver listening for the "GroupTalkActivity" action that this screen
		// was created.
		Intent mIntent = new Intent("GroupTalkActivity");
		sendBroadcast(mIntent);

		// The request body must be built here, after uid, sessionid and gid are loaded, because
		// loadMsg reuses this same map on every poll.
		initLoadBodyMap();
		gridView = (GridView)findViewById(R.id.group_match);
		adapterGrid = new GridViewAdapter(this);
		gridView.setAdapter(adapterGrid);
		groupMatchOperators=(LinearLayout) findViewById(R.id. group_match_operators);
		
		initEvent();
	}
	
	/**
	 * Any click or focus change on the input hides the match panel; the long-click adds a dialog
	 * that appends clipboard text to the end of the input.
	 */
	private void initEvent() {
		msgEditText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeMatchOperatorsHidden(null);
			}
		});
		
		msgEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				changeMatchOperatorsHidden(null);
			}
		});
		
		msgEditText.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				try {
					new AlertDialog.Builder(GroupTalkActivity.this).
							setTitle("编辑文字").
							setItems(new String[] { "粘贴"}, 
									new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									msgEditText.setText(msgEditText.getText().toString() + (cm.getText() != null ? cm.getText() : ""));
									msgEditText.setSelection(msgEditText.getText().toString().length());
								}
							}).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Returning false leaves the long-click unconsumed, so the view's default
				// long-click handling still runs after the dialog opens.
				return false;
			}
		});
	}

	private void initLoadBodyMap() {
		loadBodyMap=new HashMap<String, Object>();
		loadBodyMap.put("uid", uid);
		loadBodyMap.put("sessionid",sessionid);
		loadBodyMap.put("gid", gid);
	}
	
	/**
	 * Shared body for every poll request, built once in initLoadBodyMap.
	 */
	private Map<String, Object> loadBodyMap;
	/**
	 * Rounded bitmap of the user's own avatar, set in each onResume and shown on rows with me ==
	 * 1.
	 */
	private Bitmap meDrawable;
	
	@Override
	protected void onResume() {
		super.onResume();
		// A "quitGroup<gid>" flag written elsewhere closes this screen on return; the flag is
		// deleted first so it acts once.
		if(SharedPreferencesUtil.loadBoolean(this, "quitGroup" + gid)){
			SharedPreferencesUtil.DeleteData(this, "quitGroup" + gid);
			finish();
		}else{
			StatService.onResume(this);
			datas4MsgTable.updateRead(uid, gid);
			
			// A new group name stored under "gname<gid>" replaces the title and gname, then is
			// removed so it is applied once.
			String gnameNew=SharedPreferencesUtil.loadString(this, "gname"+gid);
			if(!StringUtil.isEmptyOrNull(gnameNew)){
				head.setText(gnameNew);
				gname=gnameNew;
				SharedPreferencesUtil.DeleteData(this, "gname"+gid);
			}
			
			// Uses the cached image for the saved picture key if present; otherwise the default
			// avatar, rounded with radius 15, is used.
			String meUrl=SharedPreferencesUtil.loadString(this, "picture_key");
			if(meUrl!=null && !"".equals(meUrl.trim())){
				Bitmap mBm=ImageCacheMgr.getInstance().loadImage(meUrl);
				if(mBm==null){
					mBm=((BitmapDrawable)ImgUtil.toRoundCorner(getResources().getDrawable(R.drawable.noavatar_big), 15)).getBitmap();
				}
				meDrawable=ImgUtil.toRoundCorner(mBm, 15);
			}
			else{
				meDrawable=ImgUtil.toRoundCorner(  ((BitmapDrawable)ImgUtil.toRoundCorner(getResources().getDrawable(R.drawable.noavatar_big), 15)).getBitmap(), 15);
			}
			
			
			// Reloads the list from the database before polling begins, then replaces any old
			// timer so only one polls: first run after 500 ms, then every 5000 ms.
			getDatas();
			cancelTimer();
			if(timer==null){
				timer=new Timer();
			}
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					loadMsg();
				}
			}, 500, 5000);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		cancelTimer();
	}

	@Override
	protected void onDestroy() {
		cancelTimer();
		SysUtil.unregister(this,mScreenReceiver);
		HandlerUtil.stopHandler(tHandler);
		HandlerUtil.stopHandler(loadMsgHandler);
		HandlerUtil.stopHandler(refreshHandler);
		HandlerUtil.stopHandler(sendMsgHandler);
		HandlerUtil.stopHandler(matchHandler);
		super.onDestroy();
	}
	
	/**
	 * Loads a page of up to 10 stored rows, reverses their order and scrolls to the end of the
	 * list.
	 */
	private void getDatas(){
		datas=datas4MsgTable.list(uid, gid, 0, 10, true);
		datas=reverseMsgs();
		listView.setAdapter(adapter);
		listView.setSelection(datas!=null?datas.size():0);
	}
	
	/**
	 * Builds a new list with datas in reverse order; for rows A, B, C it returns C, B, A without
	 * changing datas.
	 */
	private ArrayList<GroupMsg> reverseMsgs(){
		ArrayList<GroupMsg> tmps=new ArrayList<GroupMsg>();
		for(int i=datas.size()-1;i>=0;i--){
			tmps.add(datas.get(i));
		}
		return tmps;
	}
	
	public final class ViewHolder{
		public ImageView img;
		public boolean me;
		public TextView msgContent;
		public TextView fname; 
	}
	
	/**
	 * Row adapter over the shared datas list; each row picks its layout from the message's me
	 * value.
	 */
	public class MyAdapter extends BaseAdapter{
		private LayoutInflater mInflater;

		public MyAdapter(Context context){
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount(){
			return datas!=null?datas.size():0;
		}

		@Override
		public Object getItem(int position){
			return position;
		}

		@Override
		public long getItemId(int position){
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new view; a recycled view only has its drawing cache cleared
			// and is then replaced.
			if(convertView!=null){
				convertView.destroyDrawingCache();
			}
			GroupMsg data=datas.get(position);
			ViewHolder holder=new GroupTalkActivity.ViewHolder();
			// me 3 or 4 uses the time layout, 5 the match result layout, 1 the own-message layout,
			// 0 the other-member layout with name, and 101 the link layout with a title.
			if(data.me==3 || data.me==4){
				convertView=mInflater.inflate(R.layout.talk_time_item, null);
			}
			else if(data.me==5){
				convertView=mInflater.inflate(R.layout.grouptalk_match_result_item, null);
			}
			else if(data.me==1){
				convertView=mInflater.inflate(R.layout.talk_me_item, null);
				holder.img=(ImageView) convertView.findViewById(R.id.fimg);
			}
			else if(data.me==0){
				convertView=mInflater.inflate(R.layout.grouptalk_other_item, null);
				holder.img=(ImageView) convertView.findViewById(R.id.fimg);
				holder.fname=(TextView) convertView.findViewById(R.id.fname);
			}else if(data.me == 101){
				convertView=mInflater.inflate(R.layout.grouptalk_item_link, null);
				holder.fname=(TextView)convertView.findViewById(R.id.tv_title);
			}
			// msgContent is looked up in every layout; img exists only for me 0 or 1 and fname
			// only for me 0 or 101.
			holder.msgContent=(TextView) convertView.findViewById(R.id.msgContent);
			convertView.setTag(holder);
			if(1==data.me){
				holder.img.setImageBitmap(meDrawable);
			}
			else if(data.me==0){
				// The poll's url field takes priority; otherwise the template saved in preferences
				// is used, and an empty string if none is saved.
				String imageUrl = SharedPreferencesUtil.loadString(GroupTalkActivity.this, "imgUrl");
				if(imageUrl == null) {
					imageUrl="";
				}
				// Replaces "%d" with the sender id: template "a%d" and requid 12 give "a12".
				// Tapping the avatar opens that member's info screen.
				ImageCacheMgr.getInstance().loadImage(
						url != null ? url.replace("%d",data.requid+"") : imageUrl.replace("%d", data.requid+""), holder.img, 15);
				holder.img.setClickable(true);
				holder.img.setOnClickListener(new ImgClickListener(data.requid));
				holder.fname.setText(data.name+":");
			}
			holder.msgContent.setText(SysUtil.toDBC(data.msg));
			
			// Time rows get no long-click, so they can be neither copied nor deleted individually.
			if(3 != data.me && 4 != data.me){
				holder.msgContent.setLongClickable(true);
				holder.msgContent.setOnLongClickListener(new OnLongClickListener(data));
			}
			// For a link row whose text has a newline, the first line becomes the title and
			// everything after the first newline the body: "T\nx\ny" shows title "T" and body
			// "x\ny".
			if(data.me == 101 && !StringUtil.isEmptyOrNull(data.a)){
				String[] ss = data.msg.split("\n");
				if(ss.length >= 2){
					holder.fname.setText(ss[0]);
					holder.fname.setVisibility(View.VISIBLE);
					int index = data.msg.indexOf("\n");
					holder.msgContent.setText(data.msg.substring(index + 1));
				}else{
					holder.fname.setVisibility(View.GONE);
				}
				
			}
			// Every row hides the match panel when tapped; only me == 101 rows also open
			// SignUpActivity with the row's a value as the url and head as the title.
			convertView.setOnClickListener(new MsgClickLinster(data.head,data.a,data.me));
			return convertView;
		}
	}

	private class MsgClickLinster implements View.OnClickListener {
		private String head;
		private String url;
		private int me;

		public MsgClickLinster(String head, String url,int me) {
			this.head = head;
			this.url = url;
			this.me = me;
		}

		@Override
		public void onClick(View v) {
			changeMatchOperatorsHidden(null);
			if (me == 101) {
				Intent intent = new Intent(GroupTalkActivity.this, SignUpActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("title", head);
				startActivity(intent);
			}
		}
	}

	/**
	 * Long-click menu for a message row: the first item copies its text to the clipboard, the
	 * second deletes it.
	 */
	private class OnLongClickListener implements View.OnLongClickListener{
		private GroupMsg Datas4;
		public OnLongClickListener(GroupMsg Datas4){
			this.Datas4 = Datas4;
		}
		public OnLongClickListener(){
		}
		
		@Override
		public boolean onLongClick(View v) {
			new AlertDialog.Builder(GroupTalkActivity.this).
					setTitle("编辑文字").
					setItems(new String[] { "复制信息","删除信息" }, 
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(which == 0){
								cm.setText(Datas4.getMsg());
							}else {
								// Deleting removes the message and the first me == 3 row with the
								// same time, from both the list and the database table.
								datas.remove(Datas4);
								
								for(GroupMsg d : datas){
									if(d.me == 3 && d.time.equals(Datas4.time)){
										datas.remove(d);
										datas4MsgTable.delete(d.Id);
										// The break is required because datas was modified inside
										// the for-each loop; another iteration would throw
										// ConcurrentModificationException.
										break;
									}
								}
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										adapter.notifyDataSetChanged();
									}
								});
								datas4MsgTable.delete(Datas4.Id);
							}
						}
					}).show();
			return false;
		}
	}
	
	/**
	 * Runs on the main thread with results from loadMsg: what 1 carries a RespGroupMsg, while what
	 * -1 means the request or parsing threw.
	 */
	private final Handler loadMsgHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 1:
					RespGroupMsg res=(RespGroupMsg) msg.obj;
					if("0000".equals(res.getRcode())){
						
						// gmid 0 means there is no current match, and the server's creatematch
						// value picks the buttons; a positive gmid forces creatematch 2, so the
						// first button enters that match.
						if(res.gmid == 0){
							hasMatch = false;
							creatematch = res.getCreatematch();
							setGridView();
						}else if(res.gmid > 0){
							creatematch = 2;
							setGridView();
							hasMatch = true;
							gmid = res.gmid;
						}
						// Saving the template lets getView build avatar URLs even before this
						// field is set again.
						url = res.url;
						SharedPreferencesUtil.saveString(GroupTalkActivity.this, "imgUrl", url);
						ArrayList<GroupMsg> msgs=res.datas;
						if(msgs!=null && !msgs.isEmpty()){
							processMsgs(msgs);
							adapter.notifyDataSetChanged();
							listView.setSelection(datas.size());
						}

					}else if("9961".equals(res.getRcode())){
						Toast.makeText(GroupTalkActivity.this, "您已退出该群组！", Toast.LENGTH_SHORT).show();
						datas4MsgTable.updateState(uid, gid, 1);
						finish();
					} else{
						InterfaceUtil.defaultResultCode(GroupTalkActivity.this, res.getRcode());
					}
					break;
				case -1:
					Toast.makeText(GroupTalkActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};
	
	/**
	 * Each received message is stamped by setMsgInfo and passed to MsgUtil.isSaveTime, whose
	 * return value replaces datas.
	 */
	private void processMsgs(ArrayList<GroupMsg> msgs){
		// When more than 20 arrive, datas is cleared; older ones go through with false and their
		// return value is ignored, and only the last 20 go through with true. With 25 messages,
		// indices 0 to 4 use false and 5 to 24 use true.
		if(msgs.size() > 20){
			datas.clear();
			for(int i=0;i<msgs.size()-20;i++){
				GroupMsg m=msgs.get(i);
				setMsgInfo(m);
				new MsgUtil().isSaveTime(m, false, uid, gid, datas4MsgTable, datas);
			}
			for(int i=msgs.size()-20;i<msgs.size();i++){
				GroupMsg m=msgs.get(i);
				setMsgInfo(m);
				datas=new MsgUtil().isSaveTime(m, true, uid, gid, datas4MsgTable, datas);
			}
		}else{
			for (GroupMsg msg : msgs) {
				setMsgInfo(msg);
				datas=new MsgUtil().isSaveTime(msg, true, uid, gid, datas4MsgTable, datas);
			}
		}
	}
	
	/**
	 * Marks a received message as another member's (me 0) and read, and fills in the current group
	 * and user context before it is stored.
	 */
	private void setMsgInfo(GroupMsg msg){
		msg.me=0;
		msg.gid=gid;
		msg.read=1;
		msg.uid=uid;
		msg.gname=gname;
		msg.gurl=gurl;
		msg.msgid=msg.getId();
	}
	
	/**
	 * Called from the timer thread; with no network the tick is skipped, otherwise a new thread
	 * fetches messages and posts the result to loadMsgHandler.
	 */
	private void loadMsg(){
		if(!NetUtil.checkNetAvailable(this)){
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					String json = InterfaceUtil.sendRequest(GroupTalkActivity.this, "http://service.example/bs/", "message/getgroupmsg", loadBodyMap);
					RespGroupMsg res = JsonUtil.deserializeObject(json, RespGroupMsg.class, null);
					loadMsgHandler.sendMessage(loadMsgHandler.obtainMessage(1, res));
				}catch(Exception e){
					e.printStackTrace();
					loadMsgHandler.sendEmptyMessage(-1);
				}
			}
		}).start();
	}
	
	/**
	 * Reloads 10 more rows than are shown, for example 20 when 10 are shown, reverses them, and
	 * ends the pull-to-refresh animation.
	 */
	private final Handler refreshHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			datas=datas4MsgTable.list(uid, gid, 0, datas.size()+10,true);
			datas=reverseMsgs();
			adapter.notifyDataSetChanged();
			
			refreshableView.finishRefreshing();
		}
	};
	
	/**
	 * Pull-to-refresh forwards to refreshHandler so the reload runs through the main-thread queue.
	 */
	private final RefreshableView.PullToRefreshListener refreshListener=new RefreshableView.PullToRefreshListener(){
		@Override
		public void onRefresh() {
			refreshHandler.sendEmptyMessage(0);
		}
		
	};

	/**
	 * Blank or whitespace-only input is ignored, and no network shows a toast; the sending flag
	 * allows only one send request at a time.
	 */
	public void sendMsg(View v){
		final String msgContent=msgEditText.getText().toString();
		if(msgContent==null || "".equals(msgContent.trim())){
			return;
		}
		if(!NetUtil.checkNetAvailable(this)){
			Toast.makeText(this, R.string.net_error, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// sendingMsg keeps the exact text sent, so sendMsgHandler can match it against the input
		// after the reply arrives.
		if(!sending){
			sending=true;
			sendingMsg=msgContent;
			new Thread(new Runnable(){
				@Override
				public void run() {
					try {
						Map<String, Object> bodyMap=new HashMap<String, Object>();
						bodyMap.put("uid", uid);
						bodyMap.put("sessionid", sessionid);
						bodyMap.put("gid", gid);
						bodyMap.put("msg", msgContent);
						String json=InterfaceUtil.sendRequest(GroupTalkActivity.this, "http://service.example/bs/", "message/sendgroupmsg", bodyMap);
						RespSendFriendMsg res=JsonUtil.deserializeObject(json, RespSendFriendMsg.class, null);
						sendMsgHandler.sendMessage(sendMsgHandler.obtainMessage(1, res));
					} catch (Exception e) {
						Log.e(TAG, "", e);
						sendMsgHandler.sendEmptyMessage(-1);
						FaultCollectUtil.regAndSendErrRec(GroupTalkActivity.this, e);
					}
				}
			}).start();
		}
	}

	/**
	 * Every reply clears the sending flag; on success the own message is added through isSaveTime,
	 * and on every outcome the list is redrawn and scrolled to the end.
	 */
	private final Handler sendMsgHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			sending = false;
			String msgContent=sendingMsg;
			switch(msg.what){
				case -1:
					Toast.makeText(GroupTalkActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
					break;
				case 1:
					RespSendFriendMsg res=(RespSendFriendMsg) msg.obj;
					if("0000".equals(res.getRcode())){
						// The timestamp comes from the server's reply; the text is the content
						// captured when sending began.
						GroupMsg datas4=new GroupMsg(-1, uid, 1, "", res.getTime(), msgContent, TYPE, 1, uid, 0, null, gid, gname, gurl);
						datas=new MsgUtil().isSaveTime(datas4, true, uid, gid, datas4MsgTable, datas);
						// Removes only the sent prefix, so text typed while waiting is kept: sent
						// "hi" with input "hi there" leaves " there"; if the input no longer
						// starts with it, nothing changes.
						String current=msgEditText.getText().toString();
						msgEditText.setText(current.startsWith(msgContent) ? current.substring(msgContent.length()) : current);
						msgEditText.setSelection(msgEditText.getText().length());
					} else{
						InterfaceUtil.defaultResultCode(GroupTalkActivity.this, res.getRcode());
						break;
					}
			}
			adapter.notifyDataSetChanged();
			listView.setSelection(datas.size());
		}
	};
	
	/**
	 * Assigned in onCreate; used to paste into the input and to copy message text.
	 */
	private ClipboardManager cm=null;
	public void toMoreInfo(View v){
		Intent intent=new Intent(this,GroupInfoActivity.class);
		intent.putExtra("uid", uid);
		intent.putExtra("sessionid", sessionid);
		intent.putExtra("gid", gid);
		intent.putExtra("gname", gname);
		intent.putExtra("gurl", gurl);
		startActivity(intent);
	}
	
	public void toBack(View v){
		goBack();
	}
	
	/**
	 * Saves non-empty input as this group's draft and, when opened from the message list, sets
	 * "backToMsg" before closing.
	 */
	private void goBack(){
		if(!StringUtil.isEmptyOrNull(msgEditText.getText().toString())){
			SharedPreferencesUtil.saveString(this, "talk_group," + gid + "," + uid, msgEditText.getText().toString());
		}
		if(fromMsg){
			SharedPreferencesUtil.saveBoolean(this, "backToMsg", true);
		}
		finish();
	}
	
	/**
	 * Cancels the polling timer as soon as the screen turns off.
	 */
	private BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        if (Intent.ACTION_SCREEN_OFF.equalsIgnoreCase(action)) {
	        	cancelTimer();
	        }
	    }
	};

	/**
	 * Written by loadMsgHandler from each poll; setGridView builds the buttons from it.
	 */
	private int creatematch = 0; // 1：可发起比赛 2：已有比赛 0：不能发起
	private boolean clickAble = true;
	private int gmid;
	private GridView gridView;
	/**
	 * imgs and des are parallel arrays: position i shows imgs[i] with label des[i], and
	 * GridViewAdapter's count is imgs.length.
	 */
	private int[] imgs=new int[]{
			R.drawable.match_history_btn,
	};
	private String[] des=new String[]{
			"历史排名",
	};
	private GridViewAdapter adapterGrid;
	private boolean hasMatch;
	private LinearLayout groupMatchOperators;
	
	/**
	 * creatematch 1 or 2 gives two buttons (start or enter match, then history); any other value
	 * leaves only the history button at position 0.
	 */
	private void setGridView(){
		if(creatematch == 1){
			imgs=new int[]{
					R.drawable.joinmatch_btn,
					R.drawable.match_history_btn
			};
			des=new String[]{
					"发起比赛",
					"历史排名"
			};
		}
		else if(creatematch == 2){
			imgs=new int[]{
					R.drawable.joinmatch_btn,
					R.drawable.match_history_btn
			};
			des=new String[]{
					"进入比赛",
					"历史排名"
			};
		}else{ // 只有历史排名
			imgs=new int[]{
					R.drawable.match_history_btn
			};
			des=new String[]{
					"历史排名"
			};
		}
		adapterGrid.notifyDataSetChanged();
	}
	/**
	 * Handles replies from MinputMatch (what 1) and CreateMatch (what 2); what -1 from a failed
	 * request falls to default, and every reply re-enables the dialog's play button.
	 */
	private Handler matchHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			clickAble = true;
			switch(msg.what){
			case 1: // 发起比赛
				RespGroupmatchMinput res = (RespGroupmatchMinput) msg.obj;
				if("0000".equals(res.getRcode())){
					createMatchDialog(res.num);
				}else if("9963".equals(res.getRcode())){
					Toast.makeText(GroupTalkActivity.this, "您已被禁赛，不能发起群组比赛！", Toast.LENGTH_SHORT).show();
				}
				else{
					InterfaceUtil.defaultResultCode(GroupTalkActivity.this, res.getRcode());
				}
				break;
			case 2: // 创建比赛
				RespGroupmatchMinput resp = (RespGroupmatchMinput) msg.obj;
				if("0000".equals(resp.getRcode())){
					jumpGame();
				}else if("9984".equals(resp.getRcode())){
					Toast.makeText(GroupTalkActivity.this, "当前群组已经有比赛了！", Toast.LENGTH_SHORT).show();
				}else if("9982".equals(resp.getRcode())){
					Toast.makeText(GroupTalkActivity.this, "没牌了！", Toast.LENGTH_SHORT).show();
				}else if("9933".equals(resp.getRcode())){
					Toast.makeText(GroupTalkActivity.this, "您没有权限创建比赛！", Toast.LENGTH_SHORT).show();
				}
				else{
					InterfaceUtil.defaultResultCode(GroupTalkActivity.this, resp.getRcode());
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Grid adapter that reuses recycled cells through GridViewHolder and reads the current imgs
	 * and des arrays.
	 */
	class GridViewAdapter extends BaseAdapter{
		private LayoutInflater inflater;

		public GridViewAdapter(Context context){
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount(){
			return imgs.length;
		}

		@Override
		public Object getItem(int position){
			return null;
		}

		@Override
		public long getItemId(int position){
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			GridViewHolder holder;
			if(convertView == null){
				holder = new GridViewHolder();
				convertView = inflater.inflate(R.layout.group_match_gridview_item, null);
				holder.img = (ImageView)convertView.findViewById(R.id.img);
				holder.des = (TextView)convertView.findViewById(R.id.des);
				convertView.setTag(holder);
			}else{
				holder = (GridViewHolder)convertView.getTag();
			}
			holder.img.setImageResource(imgs[position]);
			// A new listener is attached on every bind so the position always matches the current
			// arrays.
			holder.img.setOnClickListener(new MatchButtonClickListener(position));
			holder.des.setText(des[position]);
			return convertView;
		}
	}

	class GridViewHolder{
		public ImageView img;
		public TextView des;
	}

	/**
	 * Position 0 depends on creatematch: with no start option it is the history button, otherwise
	 * it enters the existing match or asks the server to set one up.
	 */
	private class MatchButtonClickListener implements View.OnClickListener{
		private int position;
		public MatchButtonClickListener(int position){
			this.position = position;
		}
		
		@Override
		public void onClick(View v){
			switch(this.position){
				case 0: // 发起比赛
					// For example, creatematch 1 and hasMatch false starts MinputMatch, while
					// creatematch 2 and hasMatch true goes straight to jumpGame.
					if(creatematch>0){
						if(hasMatch){
							jumpGame();
						}else{
							new Thread(new MinputMatch()).start();
						}
					}else{
						jumpHistory();
					}
					break;
				case 1: // 历史排名
					jumpHistory();
					break;
			}

		}
	}

	/**
	 * Requests setup data for a new match; on success matchHandler opens the dialog with the
	 * returned num.
	 */
	private class MinputMatch implements Runnable{
		@Override
		public void run(){
			try{
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("uid", uid);
				map.put("sessionid", sessionid);
				map.put("gid", gid);
				String json = InterfaceUtil.sendRequest(GroupTalkActivity.this, "http://service.example/bs/", "groupmatch/minput", map);
				RespGroupmatchMinput res = JsonUtil.deserializeObject(json, RespGroupmatchMinput.class, null);
				matchHandler.sendMessage(matchHandler.obtainMessage(1, res));
			}catch(Exception e){
				Log.e(TAG, "", e);
				matchHandler.sendEmptyMessage(-1);
				FaultCollectUtil.regAndSendErrRec(GroupTalkActivity.this, e);
			}
		}
	}

	/**
	 * Shows the match type dialog with the count num; play sends CreateMatch with st 1 when
	 * radio_mp is checked or st 2 when radio_imp is checked.
	 */
	private void createMatchDialog(int num){
		try{
			final Dialog dialog=new Dialog(this, R.style.customdialogstyle);
			dialog.setContentView(R.layout.match_way_dialog);
			dialog.show();
			TextView pbnNum=(TextView) dialog.findViewById(R.id.pbnNum);
			pbnNum.setText("牌数："+num);

			TextView play=(TextView) dialog.findViewById(R.id.play);
			play.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					RadioButton radio_mp=(RadioButton) dialog.findViewById(R.id.radio_mp);
					RadioButton radio_imp=(RadioButton) dialog.findViewById(R.id.radio_imp);

					// clickAble is cleared before starting a request, so the second check fails
					// after the first succeeds, and repeated taps start nothing until matchHandler
					// resets the flag.
					if(clickAble){
						if(radio_mp.isChecked()){
							clickAble = false;
							new Thread(new CreateMatch(1)).start();
						}
					}
					if(clickAble){
						if(radio_imp.isChecked()){
							clickAble = false;
							new Thread(new CreateMatch(2)).start();
						}
					}
				}
			});
			TextView back=(TextView) dialog.findViewById(R.id.back);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogUtil.dismissDialog(dialog);
				}
			});
		}catch (Exception e) {
			e.printStackTrace();
		} 
	}

	/**
	 * Creates a match of type st and passes the response to matchHandler as what 2.
	 */
	private class CreateMatch implements Runnable{
		private int st;
		public CreateMatch(int st){
			this.st = st;
		}
		@Override
		public void run(){
			try{
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("uid", uid);
				map.put("sessionid", sessionid);
				map.put("gid", gid);
				map.put("st", st);
				
				String json = InterfaceUtil.sendRequest(GroupTalkActivity.this, "http://service.example/bs/", "groupmatch/create", map);
				RespGroupmatchMinput res = JsonUtil.deserializeObject(json, RespGroupmatchMinput.class, null);
				// gmid is set on the worker thread before the message is posted, so jumpGame in
				// the handler reads the new id.
				gmid = res.gmid;
				matchHandler.sendMessage(matchHandler.obtainMessage(2, res));
			}catch(Exception e){
				Log.e(TAG, "", e);
				matchHandler.sendEmptyMessage(-1);
				FaultCollectUtil.regAndSendErrRec(GroupTalkActivity.this, e);
			}
		}
	}

	/**
	 * Loads the native library before the JNI call; for example gmid 0 and gid 7 pass -7. The
	 * XRBridge activity is opened even when the call throws.
	 */
	private void jumpHistory(){
		System.loadLibrary("cocos2dcpp");
		try{
			// 没有比赛时传入负的群组id
			MyjniHelper.jumpHistory(uid, sessionid, "历史排名", 3, gmid < 1 ? -gid : gmid);
		}catch(Exception e){
			Log.e(TAG, "", e);
			FaultCollectUtil.regAndSendErrRec(GroupTalkActivity.this, e);
		}
		startActivity(new Intent(this, XRBridge.class));
	}

	/**
	 * Opens the current gmid's match through the native helper, then starts XRBridge.
	 */
	private void jumpGame(){
		System.loadLibrary("cocos2dcpp");
		try{
			MyjniHelper.jumpGame(uid, sessionid, "群组双人赛", 3, gmid);
		}catch(Exception e){
			Log.e(TAG, "", e);
			FaultCollectUtil.regAndSendErrRec(GroupTalkActivity.this, e);
		}
		startActivity(new Intent(this, XRBridge.class));
	}
	
	/**
	 * Opens the tapped member's info screen, passing the member id as fid together with the user's
	 * own uid and session id.
	 */
	private final class ImgClickListener implements View.OnClickListener{
		private int fid;
		public ImgClickListener(int fid){
			this.fid=fid;
		}
		
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(GroupTalkActivity.this,FriendsInfoActivity.class);
			intent.putExtra("uid", uid);
			intent.putExtra("sessionid", sessionid);
			intent.putExtra("fid", fid);
			startActivity(intent);
		}
	}
	
	/**
	 * Hides the soft keyboard, then toggles the match panel after 100 ms through tHandler.
	 */
	public void showOperators(View v){
		InputMethodManager imm=(InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		
		tHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				tHandler.sendEmptyMessage(0);
			}
		}, 100);
	}

	private final Handler tHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			changeMatchOperators();
		}
	};

	/**
	 * Switches the panel between VISIBLE and GONE; an INVISIBLE panel is left unchanged.
	 */
	private void changeMatchOperators(){
		switch(groupMatchOperators.getVisibility()){
			case LinearLayout.VISIBLE:
				groupMatchOperators.setVisibility(LinearLayout.GONE);
				break;
			case LinearLayout.GONE:
				groupMatchOperators.setVisibility(LinearLayout.VISIBLE);
				break;
		}
	}

	
	private void changeMatchOperatorsHidden(View v){
		groupMatchOperators.setVisibility(LinearLayout.GONE);
	}
	
	/**
	 * Set by sendMsg and cleared by sendMsgHandler, so only one send request runs at a time.
	 */
	private boolean sending=false;
	private String sendingMsg;
	
	/**
	 * Cancelling discards the timer and its scheduled tasks; a later onResume must create a new
	 * Timer because a cancelled one cannot schedule again.
	 */
	private void cancelTimer(){
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
	}
	
	/**
	 * A first back press saves the draft through goBack and is consumed; repeated and other keys
	 * go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean r;
    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
    		goBack();
    		r = true;
    	} else {
    		r = super.onKeyDown(keyCode, event);
    	}

		return r;
	}

}
