/*
 * Shows a race's ranking as a paged list, fetching each page from the "pkrace/racerank" endpoint
 * on a worker thread and handing the parsed response to the main-thread handler. onCreate reads
 * the race id, type and name from the intent and the user's uid and session from shared
 * preferences, then requests page 0. The handler fills or extends the shared row list, advances
 * the page counter and sets the scroll flag that decides whether reaching the bottom of the list
 * may trigger the next request. Tapping an avatar opens another user's profile, and tapping a row
 * passes the record to native code before switching to the XRBridge activity.
 */
package cn.net.fendario.xrbridge.match;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.MyjniHelper;
import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.WebActivity;
import cn.net.fendario.xrbridge.XRBridge;
import cn.net.fendario.xrbridge.entity.RaceRank;
import cn.net.fendario.xrbridge.entity.RespRaceRank;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.friend.FriendsInfoActivity;
import cn.net.fendario.xrbridge.util.AuthUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.ImageCacheMgr;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;

import com.baidu.mobstat.StatService;
import com.caltario.file.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RaceRankMoreActivity extends Activity {

	private static final String TAG = "RaceRankMoreActivity";
	private int uid;
	private String sessionid;
	private int raceid;
	/**
	 * Next page number to request; it starts at 0 and rises only after a successful response.
	 */
	private int page = 0;
	/**
	 * Page size reported by the first response; later pages are compared against it to decide
	 * whether more may follow.
	 */
	private int size;
	// whether another page may be loaded when scrolling to the bottom
	private boolean scroll = true;
	
	private ListView listView;
	private TextView tv_line_this;
	private MyAdapter adapter;
	
	private Context context;
	private Dialog waitDialog; 
	/**
	 * urlmod is the base address for avatar images and gyurl the page opened by OnRight; both come
	 * from the page 0 response and are null before it.
	 */
	private String urlmod,gyurl;
	
	/**
	 * Rows shown by the adapter, filled from the response's thisweek list; it stays null until the
	 * first successful load.
	 */
	private ArrayList<RaceRank> lastweek;
	private String racename;
	private int racetype;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_race_rank_more);
		StatService.setSessionTimeOut(10*60);  
		context = this;
		TextView txtTitle = (TextView) findViewById(R.id.tv_headTitle);
		raceid = this.getIntent().getIntExtra("raceid", 0);
		racetype = this.getIntent().getIntExtra("racetype", 0);
		racename = this.getIntent().getStringExtra("racename");
		txtTitle.setText(racename);
		tv_line_this = (TextView) findViewById(R.id.tv_line_this);
		listView = (ListView) findViewById(R.id.listView);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastItem;
			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				// Loads more only when a touch scroll starts with the last visible position equal
				// to the row count, meaning the bottom is already on screen, and only if the list
				// has rows and no load is pending or finished.
				if (state == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && lastItem == adapter.getCount() && lastweek!= null && lastweek.size() > 0 && scroll) {
					// Cleared before the request so that repeated scroll events cannot start
					// duplicate loads; the handler sets it again.
					scroll = false;
					getData();
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastItem = (firstVisibleItem + visibleItemCount);
			}
		
		});
		uid = SharedPreferencesUtil.loadInt(this, "uid");
		sessionid = SharedPreferencesUtil.loadString(this, "sessionid");
		getData();
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	public void OnRight(View v){
		Intent it = new Intent(context, WebActivity.class);
		it.putExtra("title", "PK竞技场公约");
		it.putExtra("isShare", "unShare");
		// gyurl is null until the first page has been loaded.
		it.putExtra("url", gyurl);
		startActivity(it);
	}
	private void getData(){
		try {
			if(NetUtil.checkNet(this)){
				// Only the first page shows a blocking loading dialog; later pages load quietly
				// while the list stays usable.
				if(page == 0){
					waitDialog = DialogUtil.createLoadingDialog(context);
					waitDialog.show();
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						Message msgs = new Message();
						try {
							Map<String, Object> bodyMap = new HashMap<String, Object>();
							bodyMap.put("uid", uid);
							bodyMap.put("sessionid", sessionid);
							bodyMap.put("raceid", raceid);
							bodyMap.put("racetype", racetype);
							// page is read when the thread runs; it changes only in the handler,
							// after this request has replied.
							bodyMap.put("page", page);
							String msg = InterfaceUtil.sendRequest(context, "pkrace/racerank", bodyMap);
							RespRaceRank resp = JsonUtil.deserializeObject(msg, RespRaceRank.class, null);
							msgs.arg1 = 0;
							msgs.obj = resp;
							// arg1 0 marks a parsed response; any exception sends -1 so that the
							// handler still dismisses the dialog and re-enables scrolling.
							handler.sendMessage(msgs);
						} catch (Exception e) {
							msgs.arg1 = -1;
							handler.sendMessage(msgs);
							FaultCollectUtil.regAndSendErrRec(context, e);
						}
					}
				}).start();
			}else{
				// With no network nothing is sent, so the flag is restored to let a later scroll
				// retry.
				scroll = true;
			}
		} catch (Exception e) {
			FaultCollectUtil.regAndSendErrRec(context, e);
		}
		
	}
	
	 private class MyAdapter extends BaseAdapter {
		 private LayoutInflater mInflater;
		 public MyAdapter() {
		  mInflater = LayoutInflater.from(context);
		 }
		 @Override
		 public int getCount() {
		  return lastweek != null ? lastweek.size() : 0;
		 }
		 @Override
		 public Object getItem(int arg0) {
		  return lastweek.get(arg0);
		 }
		 @Override
		 public long getItemId(int arg0) {
		  // Every row reports id 0.
		  return 0;
		 }
		 @Override
		 public View getView(int position, View convertView, ViewGroup parent) {
		  final RaceRank rank = lastweek.get(position);
		  ViewHolder holder = null;
		  // Inflates and caches the child views only for a new row; a recycled row reuses its
		  // ViewHolder from the tag.
		  if (convertView == null) {
		   holder = new ViewHolder();
		   convertView = mInflater.inflate(R.layout.item_race_rank, null);
		   holder.img =(ImageView) convertView.findViewById(R.id.img) ;
		   holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		   holder.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
		   holder.tv_rank = (TextView) convertView.findViewById(R.id.tv_rank);
		   convertView.setTag(holder);
		  } else {
			  holder = (ViewHolder) convertView.getTag();
		  }
		  try {
			  // Colors are set in both branches because a recycled view may still carry the
			  // highlight of another row.
			  if(uid == rank.getUid()){
				  holder.tv_name.setTextColor(Color.parseColor("#ed6f1b"));
				  holder.tv_score.setTextColor(Color.parseColor("#ed6f1b"));
				  holder.tv_rank.setTextColor(Color.parseColor("#ed6f1b"));
			  }else{
				  holder.tv_name.setTextColor(Color.parseColor("#111111"));
				  holder.tv_score.setTextColor(Color.parseColor("#8b8b8b"));
				  holder.tv_rank.setTextColor(Color.parseColor("#111111"));
			  }
			  holder.tv_name.setText(rank.getName());
			  holder.tv_rank.setText("NO·"+rank.getRank());
			  // Types below 3 show the score and round count together; other types show only the
			  // round count.
			  if(racetype < 3){
				  holder.tv_score.setText("场分："+rank.getScore()+"　场次："+rank.getRnum());
			  }else{
				  holder.tv_score.setText(rank.getRnum());
			  }
			  // The avatar address adds the row's uid and lut as query parameters, for example
			  // base?uid=42&lut=5.
			  String url = urlmod+"?uid="+rank.getUid()+"&lut="+rank.getLut();
			  ImageCacheMgr.getInstance().loadImage(url, holder.img, 20);
			  holder.img.setOnClickListener(new View.OnClickListener() {
				  @Override
				  public void onClick(View v) {
				      onImg(rank.getUid());
				  }
			  });
			  convertView.setOnClickListener(new View.OnClickListener() {
				  @Override
				  public void onClick(View v) {
			          onMatch(rank.getRarrid(),rank.getUid());
				  }
			  });
		  } catch (Exception e) {
		   e.printStackTrace();
		  }
		  return convertView;
		 }
	 }
	 class ViewHolder {
		 public ImageView img;
		  public TextView tv_name;
		  public TextView tv_score;
		  public TextView tv_rank;
	 }
	 
	 
	 private Handler handler = new Handler() {
		 public void handleMessage(Message msg) { 
			 // The dialog is dismissed on every reply, though it was shown only for page 0.
			 DialogUtil.dismissDialog(waitDialog);
			 if (msg.arg1 == 0){
				 RespRaceRank resp = (RespRaceRank) msg.obj;
				 if("0000".equals(resp.getRcode())){
					 // On page 0 the list is replaced rather than appended. If it is empty, page
					 // stays 0, and the scroll listener's non-empty check then blocks further
					 // loads.
					 if(page == 0){
						 lastweek = resp.getThisweek();
						 urlmod = resp.getUrl();
						 gyurl = resp.getGyurl();
						 if(lastweek != null && lastweek.size() > 0 ){
							 tv_line_this.setVisibility(View.VISIBLE);
							 page++;
							 size = resp.getSize();
							 // A short first page ends paging; with size 20 and 12 rows returned,
							 // scroll becomes false.
							 if(lastweek.size()<size)
								 scroll = false;
						 }
						 adapter.notifyDataSetChanged();
					 }else{
						 // A full page (at least size rows) lets another load run; a shorter or
						 // null page stops paging.
						 if(resp.getThisweek() != null && resp.getThisweek().size() >= size){
							 scroll = true;
						 }else{
							 scroll = false;
						 }
						 if(resp.getThisweek() != null)
							 lastweek.addAll(resp.getThisweek());
						 page++;
					 }
					 adapter.notifyDataSetChanged();
	         	}else if("9998".equals(resp.getRcode())) {
					AuthUtil.loginOut(context);
				}else {
					scroll = true;
					Toast.makeText(context, "连接失败，请稍后重试！", Toast.LENGTH_LONG).show();
				}
        	}
        	else {
        		scroll = true;
        		Toast.makeText(context, "连接失败，请稍后重试！", Toast.LENGTH_LONG).show();
        	}
         }
	 };
	 private void onImg(int fid){
		 // The user's own avatar opens nothing.
		 if(fid != uid){
			 Intent it = new Intent(context, FriendsInfoActivity.class);
			 it.putExtra("fid", fid);
			 startActivity(it);
		 }
	 }
	 
	 private void onMatch(int raceid,int fid){
		 try {
			 // The native library is loaded before the JNI call, which hands over the user,
			 // session, record id and the other player's uid before XRBridge is started.
			 System.loadLibrary("cocos2dcpp");
			 MyjniHelper.pkRaceRecord(uid,sessionid,raceid,fid,7,"历史PK场");
			 Intent intent=new Intent(context,XRBridge.class);
			 startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	 }
	 
	 @Override
	public void onDestroy() {
		super.onDestroy();
		// The worker thread may still post a reply after the activity is gone, so the handler is
		// given to HandlerUtil.stopHandler here.
		HandlerUtil.stopHandler(handler);
	}
	/*
	 * 返回
	 */
    public void toBack(View v){
    	finish();
    }
}
