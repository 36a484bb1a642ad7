/*
 * Searches one match's score table by player nickname and shows each player's rank, total and VP
 * values, three rounds at a time. onCreate reads uid and sessionid from preferences and cmid and
 * title from the intent, then reruns a saved search if there is one. getData posts the current
 * page and name from a worker thread; handler applies the reply on the main thread and drops
 * success replies tagged with an older searchId. Horizontal flings change vpPage, which both the
 * header labels and the adapter read, and tapping a row opens a friend profile or the history
 * screen.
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
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.MyjniHelper;
import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.XRBridge;
import cn.net.fendario.xrbridge.entity.RespScore;
import cn.net.fendario.xrbridge.entity.Score;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.friend.FriendsInfoActivity;
import cn.net.fendario.xrbridge.util.AuthUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.ImageCacheMgr;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;
import cn.net.fendario.xrbridge.util.SysUtil;

import com.baidu.mobstat.StatService;
import com.caltario.file.SharedPreferencesUtil;
import com.caltario.text.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ScoreSearchActivity extends Activity {
	private TextView tv_vp1,tv_vp2,tv_vp3,tv_search_null;
	private Context context;
	private String sessionid;
	/**
	 * size is the server's page size from the first reply and decides whether more pages exist;
	 * turn is the round count used for maxPage; cmtid is passed on to the history call.
	 */
	private int uid,cmid,turn,cmtid,size;
	private EditText et_search;
	private ListView listView;
	private MyAdapter adapter;
	private ArrayList<Score> list;
	private GestureDetector detector; 
	private String urlmod;
	/**
	 * page counts replies applied since the last new search, so 0 means the next reply is the
	 * first page; vpPage is the 1-based group of three VP columns, capped by maxPage.
	 */
	private int page=0,vpPage=1,maxPage;
	/**
	 * Bumped on each new search and captured by getData, so replies to earlier searches can be
	 * recognised and ignored.
	 */
	private int searchId=0;
	/**
	 * True when another page may be requested; it is cleared while a page request is pending or
	 * after a short page.
	 */
	private boolean scroll=true;
	private Dialog waitdialog=null;
	private static final String TAG = "ScoreActivity";
	private String title,name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_score_search);
        StatService.setSessionTimeOut(600);
        TextView headTitle=(TextView)findViewById(R.id.tv_headTitle);   
    	headTitle.setText("搜索");  
		context=this;
		uid=SharedPreferencesUtil.loadInt(context, "uid");
		sessionid=SharedPreferencesUtil.loadString(context, "sessionid");
		cmid=getIntent().getIntExtra("cmid", 0);
		title=getIntent().getStringExtra("title");
		tv_vp1=(TextView) findViewById(R.id.tv_vp1);
		tv_vp2=(TextView) findViewById(R.id.tv_vp2);
		tv_vp3=(TextView) findViewById(R.id.tv_vp3);
		et_search=(EditText) findViewById(R.id.et_search);
		tv_search_null=(TextView) findViewById(R.id.tv_search_null);
		detector = new GestureDetector(myOnGestureListener); 
		adapter=new MyAdapter(this);
		listView=(ListView)findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new OnScrollListener() {
			// Index just past the last visible row, so it equals getCount when the bottom of the
			// list is showing.
			private int lastItem;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The next page loads only when the user starts a touch scroll with the bottom
				// visible, the list is non-empty and no request is pending.
				if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                        && lastItem == ScoreSearchActivity.this.adapter
                                .getCount()) {
					if(list!=null && list.size()>0 && scroll){
						// Cleared before the request so repeated scroll events don't fire
						// duplicate page requests; handler sets it again.
						scroll=false;
						getData(name);
					}	
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount;
			}
		});
		
		// Touches go through the gesture detector so horizontal flings can switch the VP column
		// group.
		listView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});
		// Key is uid plus "scoresearch"; it is written when a row opens the history screen and
		// deleted in onDestroy.
		String searchName=SharedPreferencesUtil.loadString(context, uid+"scoresearch");
		if(!StringUtil.isEmptyOrNull(searchName)){
			name=searchName;
			getData(name);
		}
	}
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Failures (what -1) carry no search id and always apply; success replies whose arg1
			// differs from the current searchId are stale and dropped.
			if (msg.what != -1 && msg.arg1 != searchId) {
				return;
			}
			DialogUtil.dismissDialog(waitdialog);
			if (msg.what == -1) {
				scroll=true;
				Toast.makeText(context, "连接失败，请稍后重试！",Toast.LENGTH_SHORT).show();
			} else {
				RespScore res = (RespScore) msg.obj;
				String code = res.getRcode();
				if ("0000".equals(code)) {
					// The first page replaces the list and stores the page metadata; e.g. turn 7
					// gives maxPage getMaxPage(7,3) = 3.
					if (page == 0) {
						cmtid=res.getCmtid();
						urlmod=res.getUrl();
						size=res.getSize();
						list = res.getD();					
						turn=res.getTurns();
						maxPage=getMaxPage(turn,3);
				    	if(list==null || list.size()==0){
				    		tv_search_null.setVisibility(View.VISIBLE);
				    	}else{
				    		tv_search_null.setVisibility(View.GONE);
				    	}
					}
					// Incremented before the next getData, which sends this count as the page to
					// fetch.
					page++;
					// A reply with at least size rows suggests more may follow; a shorter or empty
					// one stops further paging.
					if(res.getD() !=null && res.getD().size() >= size){
						scroll=true;
					}else{
						scroll=false;
					}
					// The first page was already assigned above, so only later pages are appended.
					if(page>1 && res.getD() != null){
						list.addAll(res.getD());
					}
					adapter.notifyDataSetChanged();
				} else if("9998".equals(code)){
					AuthUtil.loginOut(context);
				}else{
					scroll=true;
					Toast.makeText(context, "连接失败，请稍后重试！",Toast.LENGTH_LONG).show();
				}
			}
		}
	};
	/**
	 * A new search resets paging and clears the list so getCount returns 0, and bumps searchId so
	 * replies to the previous search are ignored.
	 */
	public void onSearch(View v){
		if(NetUtil.checkNet(this)){
			String name=et_search.getText().toString().trim();
			if(StringUtil.isEmptyOrNull(name)){
				SysUtil.showMsg(context, "请输入昵称！");
			}else{
				page=0;
				list=null;
				searchId++;
				this.name=name;
				getData(name);
			}
		}
	}
	/**
	 * Labels the three header columns for the current group, e.g. vpPage 2 shows VP4, VP5, VP6.
	 */
	private void setVPView(int vpPage){
	       tv_vp1.setText("VP" + ((vpPage * 3) - 2));
	       tv_vp2.setText("VP" + ((vpPage * 3) - 1));
	       tv_vp3.setText("VP" + (vpPage * 3));
	}
	
	/**
	 * 得到最大页数
	 * @param turn 最大回合
	 * @param lut 每页数
	 * @return 最大页数
	 */
	public static int getMaxPage(int turn, int lut){
		// Zero or negative rounds still give one page.
		if(turn <= 0){
			 return 1;
		}
		// Ceiling division: turn 7, lut 3 gives 7.0/3 = 2.33 > 2, so 3; turn 6 gives 2.0 = 2, so
		// 2.
		double lturn = turn;
		if(lturn / lut > turn / lut){
		  return turn / lut + 1;
		}else{
		  return turn / lut;
		}
	}
	
	 
	/**
	 * Offline, it only restores scroll so a later scroll can retry. Otherwise it shows a
	 * cancelable loading dialog and sends the request on a new thread; page is read when that
	 * thread runs.
	 */
	private void getData(final String uname) {
		try {
			if (!NetUtil.checkNet((Activity)context)) {
				scroll=true;
				adapter.notifyDataSetChanged();
			} else {				
				waitdialog = DialogUtil.createLoadingDialog(this);
				waitdialog.setCancelable(true);
				waitdialog.show();
				// The search id at call time, returned in arg1 so handler can tell whether the
				// reply is still wanted.
				final int sid = searchId;
				new Thread(new Runnable() {
					public void run() {
						try {	
							Map<String, Object> bodyMap = new HashMap<String, Object>();
							bodyMap.put("uid", uid);
							bodyMap.put("sessionid", sessionid);
							bodyMap.put("cmid", cmid);	
							bodyMap.put("page", page);
							bodyMap.put("uname", uname);
							String json = InterfaceUtil.sendRequest(context, "http://www.bridge-app.example/bs/","cpmatch/resultsearch", bodyMap);
							RespScore res = JsonUtil.deserializeObject(json,RespScore.class,null);
							// what 0 marks success, arg1 carries the search id and obj the parsed
							// reply.
							handler.sendMessage(handler.obtainMessage(0,sid,0,res));
						} catch (Exception e) {
							Log.e(ChampionshipMatchActivity.class.getSimpleName(), "连接失败，请稍后重试", e);
							// Sent with what -1 and no search id, so handler always shows the
							// failure and re-enables paging.
							handler.sendEmptyMessage(-1);
							FaultCollectUtil.regAndSendErrRec(context, e);
						}
					}
				}).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void toBack(View v){
		finish();
	}
	
	GestureDetector.OnGestureListener myOnGestureListener = new  GestureDetector.OnGestureListener(){
		public boolean onDown(MotionEvent e) { 
			return true;
		}
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {
				// A fling of more than 120 pixels to the left moves to the next group, up to
				// maxPage; one to the right moves back, not below 1.
				if (e1.getX() - e2.getX() > 120) {
					if (vpPage < maxPage) {
						vpPage++;
						setVPView(vpPage);
						// Rows must be rebound because getView picks VP values by vpPage.
						adapter.notifyDataSetChanged();
						return true;
					}
				} else if (e1.getX() - e2.getX() < -120) {
					if (vpPage <= maxPage && vpPage > 1) {
						vpPage--;
						setVPView(vpPage);
						adapter.notifyDataSetChanged();
						return true;
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "onFling", e);
			}
			return false;
		}
		public void onLongPress(MotionEvent e) {
			
		}
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}
		public void onShowPress(MotionEvent e) {
			
		}
		public boolean onSingleTapUp(MotionEvent e) {	
			return true; 
		}
	};
	/**
	 * Binds rows straight from the activity's list; getItem and getItemId return placeholders.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public MyAdapter(Context context){
	        this.mInflater = LayoutInflater.from(context);
		}
		@Override
		public boolean hasStableIds() {
			return false;
		}
		@Override
		public int getCount() {
			return list!=null?list.size():0;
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
			ViewHolder holder;
			Score s = list.get(position);
	        if (convertView == null) {
	        	holder= new ViewHolder();
	            convertView = mInflater.inflate(R.layout.score_item, null);
	            holder.img = (ImageView) convertView.findViewById(R.id.img);
	            holder.img.setImageResource(R.drawable.noavatar_big);
	            holder.name = (TextView)convertView.findViewById(R.id.name);
	            holder.tv_score=(TextView)convertView.findViewById(R.id.tv_score);
	            holder.tv_score_line=(TextView)convertView.findViewById(R.id.tv_score_line);
	            holder.rank=(TextView)convertView.findViewById(R.id.tv_rank);
	            holder.vp1=(TextView)convertView.findViewById(R.id.tv_vp1);
	            holder.vp2=(TextView)convertView.findViewById(R.id.tv_vp2);
	            holder.vp3=(TextView)convertView.findViewById(R.id.tv_vp3);
	            holder.lay_left = (LinearLayout) convertView.findViewById(R.id.lay_left);
            	holder.lay_right = (RelativeLayout) convertView.findViewById(R.id.lay_right);
	            convertView.setTag(holder);
	        }else{
	        	holder = (ViewHolder)convertView.getTag();
	        }
	        holder.rank.setText(s.getRank()+"");
	        // Avatar address is urlmod plus the player's uid and lut as query parameters.
	        String url=urlmod+"?uid="+s.getUid()+"&lut="+s.getLut();
	        ImageCacheMgr.getInstance().loadImage(url,  holder.img,6);
	        holder.name.setText(s.getName());
	        holder.tv_score.setText(""+s.getTvp());
	        // vp is a comma-separated list; group vpPage shows indices 3*(vpPage-1) to 3*vpPage-1.
	        // E.g. vpPage 2 with "a,b,c,d" shows d in the first column and blanks the other two; a
	        // null vp shows three blanks.
	        String[] vps = null;
	        if(s.getVp() != null){
	        	vps = s.getVp().split(",");
	        }	
	        if(vps == null){
	        	vps = new String[]{"","",""};
	        }
	        if(vps.length >= (vpPage * 3 - 2)){
	        	 holder.vp1.setText(vps[(vpPage * 3) - 3]);
	        }else{
	        	 holder.vp1.setText("");
	        }
	        if(vps.length >= (vpPage * 3 - 1)){
	        	 holder.vp2.setText(vps[(vpPage * 3) - 2]);
	        }else{
	        	 holder.vp2.setText("");
	        }
	        if(vps.length >= (vpPage * 3)){
	        	 holder.vp3.setText(vps[(vpPage * 3) - 1]);
	        }else{
	        	 holder.vp3.setText("");
	        }
	        // Highlights the row only when the first result is the current user; the else branch
	        // resets colours because convertView may be recycled from a highlighted row.
	        if(position==0 && s.getUid()==uid){
	        	holder.rank.setTextColor(Color.parseColor("#ed6f1b"));
	        	holder.name.setTextColor(Color.parseColor("#ed6f1b"));
	        	holder.vp1.setTextColor(Color.parseColor("#ed6f1b"));
	        	holder.vp2.setTextColor(Color.parseColor("#ed6f1b"));
	        	holder.vp3.setTextColor(Color.parseColor("#ed6f1b"));
	        	holder.tv_score.setTextColor(Color.parseColor("#ed6f1b"));
	        	holder.tv_score_line.setBackgroundColor(Color.parseColor("#ed6f1b"));
	        }else{
	        	holder.rank.setTextColor(Color.parseColor("#555555"));
	        	holder.name.setTextColor(Color.parseColor("#555555"));
	        	holder.vp1.setTextColor(Color.parseColor("#555555"));
	        	holder.vp2.setTextColor(Color.parseColor("#555555"));
	        	holder.vp3.setTextColor(Color.parseColor("#555555"));
	        	holder.tv_score.setTextColor(Color.parseColor("#555555"));
	        	holder.tv_score_line.setBackgroundColor(Color.parseColor("#555555"));
	        }
	        // Listeners are rebuilt on each bind so they hold this row's score, not that of a
	        // recycled view.
	        holder.lay_left.setOnClickListener(new LayLeftClickListener(s));
	        holder.lay_right.setOnClickListener(new ScoreClickListener(s.getUid()));
         
	        return convertView;
		}	
	}
	
	public final class ViewHolder {
		public ImageView img;
		public TextView name, tv_score, tv_score_line, rank, vp1, vp2, vp3;
		public LinearLayout lay_left;
		public RelativeLayout lay_right;
	}	
	
	/**
	 * Opens the profile screen for any player other than the current user; tapping one's own row
	 * does nothing.
	 */
	private class LayLeftClickListener implements OnClickListener{
		private Score s;
		   public LayLeftClickListener(Score s){
			  this.s = s;
         }
		   
		@Override
		public void onClick(View v) {
			if(ScoreSearchActivity.this.uid != s.getUid()){
				Intent intent = new Intent(context, FriendsInfoActivity.class);
				intent.putExtra("uid", uid);
				intent.putExtra("sessionid", sessionid);
				intent.putExtra("fid",s.getUid());
				startActivity(intent);
			}		
		}	   
	}
	
	private class ScoreClickListener implements OnClickListener{
		int fid;
		public ScoreClickListener(int fid){
			this.fid=fid;
		}
		@Override
		public void onClick(View v) {
			try {
				// Saves the current name under the key that onCreate reads, so a recreated screen
				// reruns this search.
				SharedPreferencesUtil.saveString(context, uid+"scoresearch", name);
				// The cocos2dcpp library is loaded before calling MyjniHelper and starting
				// XRBridge; errors are logged and reported rather than thrown.
				System.loadLibrary("cocos2dcpp");
				MyjniHelper.cpHisRecord(uid, sessionid, cmtid, title, fid);
				Intent intent_play=new Intent(context, XRBridge.class);
				startActivity(intent_play);						
			} catch (Exception e) {
				Log.e("cpHisRecord", "进入成绩界面异常", e);
				FaultCollectUtil.regAndSendErrRec(context, e);
			}
	    }		
	} 
	
	@Override
    public void onDestroy() {   
        super.onDestroy();       
        // Stops the handler so pending replies are not applied after destruction, and removes the
        // saved search name.
        HandlerUtil.stopHandler(handler);  
        SharedPreferencesUtil.DeleteData(context, uid+"scoresearch");
    }
}
