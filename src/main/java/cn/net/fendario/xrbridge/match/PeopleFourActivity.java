/*
 * Runs a four-seat practice-match lobby, with seats north, west, east and south held at indices 0
 * to 3 of ivs, tvs, img_bgs and friends. When the Intent carries an extra "n", initView fills the
 * seats locally and the user is the south seat; otherwise getDatas loads the seating, and a Timer
 * repeats that load every 10 seconds while status is not 1. A creator who has not started yet can
 * long-press an avatar and drag a floating copy onto another seat to swap the two players. The
 * bottom button's text picks its action in toBtn. Network calls run on worker threads and report
 * back through Handlers on the main thread.
 */
package cn.net.fendario.xrbridge.match;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.ApplyFriend;
import cn.net.fendario.xrbridge.entity.RespGetReady;
import cn.net.fendario.xrbridge.entity.RespPeopleAccept;
import cn.net.fendario.xrbridge.entity.RespRcodeMsg;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.util.AuthUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.ImageCacheMgr;
import cn.net.fendario.xrbridge.util.ImgUtil;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.MyDialogListener;
import cn.net.fendario.xrbridge.util.NetUtil;
import cn.net.fendario.xrbridge.util.SysUtil;

import com.caltario.file.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PeopleFourActivity extends Activity implements View.OnTouchListener ,View.OnLongClickListener, Animation.AnimationListener, MyDialogListener{
	
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowParams;
	private ImageView dragImageView;
	/**
	 * dragPointX/Y is the touch point inside the view when the drag starts; dragOffsetX/Y turns
	 * view coordinates into screen coordinates, with the status-bar height added to Y.
	 */
	private int dragPointX, dragPointY, dragOffsetX, dragOffsetY;
	
	private ImageView ivs[];
	private TextView tvs[];
	private int x, y;
	private boolean isMove = false;
	private Context context;
	private Animation flash;
	public static int displayWidth,displayHeight;
	/**
	 * points[i] holds avatar i's screen bounds as {left, top, right, bottom}; an all-zero first
	 * row means they have not been measured yet.
	 */
	private int[][] points = new int[4][4];	
	private boolean isAnimotionFinish = false;
	private ArrayList<ApplyFriend> friends=new ArrayList<ApplyFriend>();
	/**
	 * fromPoint is the seat being dragged and toPoint the seat currently under the dragged copy;
	 * -1 means none.
	 */
	private int fromPoint=-1, toPoint=-1;
	/**
	 * temp_str, together with temp_view_img and friend, keeps the dragged seat's original label,
	 * background and player, so they can be restored or moved into the target seat.
	 */
	private String temp_str,uname;
	private Drawable temp_view_img;
	private ApplyFriend friend;
	/**
	 * One avatar drawable per seat, in the same N, W, E, S index order as ivs and tvs.
	 */
	private BitmapDrawable[] img_bgs=new BitmapDrawable[4];
	private int uid,iscreater,creater;
	private String url,sessionid,myurl;
	Bitmap robotImg;
	Bitmap defaultImg;
	private Button btn;
	/**
	 * start becomes 1 once a match exists (after an invitation or a successful load), which turns
	 * dragging off. type 0 marks a first load with a loading dialog and type 1 a silent timer
	 * poll. status comes from the server, and the value 1 stops polling.
	 */
	private int start,status,matchid,type;
	private Dialog waitDialog;
	private Timer timer;
	/**
	 * Preference key set to true after an invitation or cancel, and deleted just before entering
	 * the match.
	 */
	public final static String finish = "people_four_finish";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_people_four);
		context = this;
		uid = SharedPreferencesUtil.loadInt(context, "uid");
		sessionid = SharedPreferencesUtil.loadString(context, "sessionid");
		uname = SharedPreferencesUtil.loadString(context, "uname");
		// initView must run before the loop below, because it creates ivs.
		initView();
		
		// 实现拖动控件
		for (int i = 0; i < ivs.length; i++) {
			ivs[i].setOnLongClickListener(this);
			ivs[i].setOnTouchListener(this);
		}
		//准备一个动画效果
		flash = AnimationUtils.loadAnimation(this, R.anim.flash);

		// fillAfter keeps the east and west labels rotated after their animations end, instead of
		// snapping back.
		Animation a1 = AnimationUtils.loadAnimation(context, R.anim.rotate_right);
		a1.setFillAfter(true);//防止在动画执行完后返回初始状态
		Animation a2 = AnimationUtils.loadAnimation(context, R.anim.rotate_left);
		a2.setFillAfter(true);//防止在动画执行完后返回初始状态
		TextView tv_e=(TextView)findViewById(R.id.tv_e);
		tv_e.setAnimation(a1);
		tv_e.setPadding(0, 0, 0, SysUtil.dip2px(context, 20));
		TextView tv_w=(TextView)findViewById(R.id.tv_w);
		tv_w.setAnimation(a2);
		tv_w.setPadding(0, 0, 0, SysUtil.dip2px(context, 20));

	}

	/**
	 * Does nothing while no seats are loaded or on a fast double tap; otherwise the text that
	 * setBtn last wrote selects create (发起邀请), cancel (取消比赛) or enter (进入比赛).
	 */
	public void toBtn(View view){
		if(friends.size()!=0){
			if(SysUtil.isFastDoubleClick()){
			}else{
				if("发起邀请".equals(btn.getText())){
					// start==1 means a match already exists, so a second create request is not
					// sent.
					if(start!=1)createMatch();
				}else if("取消比赛".equals(btn.getText())){
					cancelMatch();
				}else if("进入比赛".equals(btn.getText())){
					if(matchid>0){
						SharedPreferencesUtil.DeleteData(context, finish);
						MatchUtil.jumpPeopleMatchBefore(context, uid, matchid);
					}
				}
			}
		}
	}
	/**
	 * Resets friends to four robot placeholders (fid -1), then puts each server entry into the
	 * index for its seat letter. Your own uid uses the myurl avatar, a positive fid uses url plus
	 * its uid and lut (fid 42, lut 7 gives url+"?uid=42&lut=7"), and anything else gets the robot
	 * image. Seats with no entry keep the placeholder player, but their views are not redrawn
	 * here.
	 */
	private void setAllView(ArrayList<ApplyFriend> info){
		friends.clear();
		for(int i=0;i<4;i++){
			friends.add(new ApplyFriend(-1, "新锐小新"));
		}
		for(ApplyFriend f:info){
			int position=0;
			if(f.getSeat().equals("N")){//北
				if(f.getFid()>0&&f.getFid()==uid){
					img_bgs[0]=new BitmapDrawable(ImageCacheMgr.getInstance().loadImageLocal(myurl, 8, this, defaultImg));
				}else if(f.getFid()>0){
					img_bgs[0]=new BitmapDrawable(ImageCacheMgr.getInstance().loadImageLocal(url +"?uid=" + f.getFid() +"&lut=" + f.getLut(), 8, this, defaultImg));
				}else{
					img_bgs[0]=new BitmapDrawable(robotImg);//添加头像机器人
				}
				friends.set(0, f);
				setView(0);
				position=0;
			}else if(f.getSeat().equals("W")){//西
				if(f.getFid()==uid){
					img_bgs[1]=new BitmapDrawable(ImageCacheMgr.getInstance().loadImageLocal(myurl, 8, this, defaultImg));
				}else if(f.getFid()>0){
					img_bgs[1]=new BitmapDrawable(ImageCacheMgr.getInstance().loadImageLocal(url +"?uid=" + f.getFid() +"&lut=" + f.getLut(), 8, this, defaultImg));
				}else{
					img_bgs[1]=new BitmapDrawable(robotImg);//添加头像机器人
				}
				friends.set(1, f);
				setView(1);
				position=1;
			}else if(f.getSeat().equals("E")){//东
				if(f.getFid()>0&&f.getFid()==uid){
					img_bgs[2]=new BitmapDrawable(ImageCacheMgr.getInstance().loadImageLocal(myurl, 8, this, defaultImg));
				}else if(f.getFid()>0){
					img_bgs[2]=new BitmapDrawable(ImageCacheMgr.getInstance().loadImageLocal(url +"?uid=" + f.getFid() +"&lut=" + f.getLut(), 8, this, defaultImg));
				}else{
					img_bgs[2]=new BitmapDrawable(robotImg);//添加头像机器人
				}
				friends.set(2, f);
				setView(2);
				position=2;
			}else if(f.getSeat().equals("S")){//南
				if(f.getFid()==uid){
					img_bgs[3]=new BitmapDrawable(ImageCacheMgr.getInstance().loadImageLocal(myurl, 8, this, defaultImg));
				}else if(f.getFid()>0){
					img_bgs[3]=new BitmapDrawable(ImageCacheMgr.getInstance().loadImageLocal(url +"?uid=" + f.getFid() +"&lut=" + f.getLut(), 8, this, defaultImg));
				}else{
					img_bgs[3]=new BitmapDrawable(robotImg);//添加头像机器人
				}
				friends.set(3, f);
				setView(3);
				position=3;
			}
			// Runs after setView so that the accept suffix and colour overwrite the plain name.
			setFname(f,position);//根据accept标识修改名字

		}
	}
	/**
	 * Appends an accepted/unaccepted suffix to the player's name and dims the avatar to alpha 100
	 * of 255 until accepted. setView has already run, so the label text set there is refreshed
	 * here.
	 */
	private void setFname(ApplyFriend f,int position){
		if(f.getAccept()==0){
			f.setFname(f.getFname()+"(未接受)");
			tvs[position].setTextColor(Color.GRAY);
			img_bgs[position].setAlpha(100);
		}else{
			f.setFname(f.getFname()+"(已接受)");
			tvs[position].setTextColor(Color.BLACK);
			img_bgs[position].setAlpha(255);
		}
		tvs[position].setText(f.getFname());
	}
	/**
	 * With status 0: creator and start 1 gives orange "cancel", creator alone gives orange
	 * "create", anyone else gets grey "enter". Any other status gives orange "enter". For example,
	 * after a successful invitation setBtn(1) runs with start 1 and shows "cancel".
	 */
	private void setBtn(int iscreater){
		this.iscreater=iscreater;
		if(status==0){
			if(iscreater==1&&start==1){
				btn.setText("取消比赛");
				btn.setBackgroundResource(R.drawable.btn_orange);
			}else if(iscreater==1){
				btn.setText("发起邀请");
				btn.setBackgroundResource(R.drawable.btn_orange);
			}else{
				btn.setText("进入比赛");
				btn.setBackgroundResource(R.drawable.btn_gray);
			}
		}else{
			btn.setText("进入比赛");
			btn.setBackgroundResource(R.drawable.btn_orange);
		}
	}
	/**
	 * Runs only once per activity, guarded by timer==null. The TimerTask runs on the Timer's
	 * thread, so it only posts to waitHandler, and getDatas then runs on the main thread. A delay
	 * of 0 means the first tick fires at once. Once status is 1 the ticks stop fetching, but the
	 * timer runs until onDestroy.
	 */
	public void startMatchTimer(){
		try{
			if(timer==null){
				timer=new Timer();
				//循环检测是否比赛是否开始
				final Handler waitHandler=new Handler(){
					public void handleMessage(android.os.Message msg) {
						if(status!=1){
							type=1;
							getDatas();
						}
					}
				};
				TimerTask tt=new TimerTask()
				{
					@Override
					public void run() {
						waitHandler.sendEmptyMessage(0);
					}
				};
				timer.schedule(tt, 0, 10*1000);//每10秒检测一次
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sends the seats' fids in the order N, E, S, W (indices 0, 2, 3, 1). For example, fids
	 * [5,-1,9,3] are sent as "5,9,3,-1". The reply goes to mhandler as what 0, or what -1 on an
	 * exception.
	 */
	private void createMatch(){
		if(!NetUtil.checkNetAvailable(this)){
			SysUtil.showNetMsg(context);
		}else{
			waitDialog=DialogUtil.createLoadingDialog(context) ;
			waitDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Map<String,Object> bodyMap=new HashMap<String,Object>();
						bodyMap.put("uid", uid);
						bodyMap.put("sessionid", sessionid);
						bodyMap.put("fids", friends.get(0).getFid()+","+friends.get(2).getFid()+","+friends.get(3).getFid()+","+friends.get(1).getFid());
						String json=InterfaceUtil.sendRequest(context, "people/apply4", bodyMap);
						RespRcodeMsg res=JsonUtil.deserializeObject(json, RespRcodeMsg.class, null);
						mhandler.sendMessage(mhandler.obtainMessage(0, res));
					}catch (Exception e) {
						mhandler.sendEmptyMessage(-1);
						FaultCollectUtil.regAndSendErrRec(context,e);
					}
				}
			}).start();
		}
	}
	/**
	 * Only uid and sessionid are sent; the reply goes to chandler in the same 0 / -1 form as
	 * createMatch.
	 */
	private void cancelMatch(){
		if(NetUtil.checkNet(this)){
			waitDialog=DialogUtil.createLoadingDialog(context) ;
			waitDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Map<String,Object> bodyMap=new HashMap<String,Object>();
						bodyMap.put("uid", uid);
						bodyMap.put("sessionid", sessionid);
						String json=InterfaceUtil.sendRequest(context, "people/cancelmatch", bodyMap);
						RespRcodeMsg res=JsonUtil.deserializeObject(json, RespRcodeMsg.class, null);
						chandler.sendMessage(chandler.obtainMessage(0, res));
					}catch (Exception e) {
						chandler.sendEmptyMessage(-1);
						FaultCollectUtil.regAndSendErrRec(context,e);
					}
				}
			}).start();
		}
	}
	/**
	 * On the 0000 branch it marks the match started, saves the finish flag and switches the button
	 * to "cancel". It then reloads with type 0, which shows the dialog and starts the polling
	 * timer.
	 */
	protected Handler mhandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			DialogUtil.dismissDialog(waitDialog);
			if(msg.what==-1){
				SysUtil.showErrorMsg(context);
			}else{
				RespRcodeMsg res=(RespRcodeMsg)msg.obj;
				if("0000".equals(res.getRcode())){
					SysUtil.showMsg(context, "邀请成功！");
					start=1;
					SharedPreferencesUtil.saveBoolean(context, finish, true);
					setBtn(1);
					type=0;
					getDatas();
				}else if("9945".equals(res.getRcode())){
					SysUtil.showMsg(context, res.getMsg());
				}else{
					InterfaceUtil.defaultResultCode(context, res.getRcode());
				}
			}
		}
	};
	/**
	 * A cancel with code 0000 saves the finish flag and closes the screen; other codes only show a
	 * message.
	 */
	protected Handler chandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			DialogUtil.dismissDialog(waitDialog);
			if(msg.what==-1){
				SysUtil.showErrorMsg(context);
			}else{
				RespRcodeMsg res=(RespRcodeMsg)msg.obj;
				if("0000".equals(res.getRcode())){
					SysUtil.showMsg(context, "取消成功！");
					SharedPreferencesUtil.saveBoolean(context, finish, true);
					finish();
				}else if("9945".equals(res.getRcode())){
					SysUtil.showMsg(context, res.getMsg());
				}else{
					InterfaceUtil.defaultResultCode(context, res.getRcode());
				}
			}
		}
	};
	/**
	 * The worker reports what 2 with a RespGetReady on success, or what 1 with an error text on
	 * failure; handler reads type again to decide whether a dialog needs dismissing.
	 */
	private void getDatas(){
		try {
			if(NetUtil.checkNet(this)){
				if(type==0){
					waitDialog=DialogUtil.createLoadingDialog(context) ;
					waitDialog.show();
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg=handler.obtainMessage();
						try {
							Map<String,Object> bodyMap=new HashMap<String,Object>();
							bodyMap.put("uid", uid);
							bodyMap.put("sessionid", sessionid);
							String json=InterfaceUtil.sendRequest(context, "https://www.cardgame.example/bs/","people/getready4", bodyMap);
							RespGetReady res=JsonUtil.deserializeObject(json, RespGetReady.class, null);
							msg.what=2;
							msg.obj=res;
						}catch (Exception e) {
							msg.what=1;
							msg.obj="连接失败，请稍后重试！";
							FaultCollectUtil.regAndSendErrRec(context,e);
						}
						handler.sendMessage(msg);
					}
				}).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * A 0000 reply sets start to 1, which ends drag mode. It stores status, matchid and creater
	 * for toBtn, polling and accept. It calls setBtn before setAllView, and starts the timer only
	 * on a type 0 load, so polls do not try to start it again.
	 */
	private final Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(type==0){
				DialogUtil.dismissDialog(waitDialog);
			}
			switch (msg.what) {
			case 1://失败
				Toast.makeText(context, (String)msg.obj, Toast.LENGTH_SHORT).show();;
				break;
			case 2://成功
				RespGetReady res=(RespGetReady)msg.obj;
				if("0000".equals(res.getRcode())){
					start=1;
					status=res.getStatus();
					// Removes the "uid=%d&lut=%d" text from the avatar URL, because setAllView
					// appends its own uid and lut query.
					url=res.getUrl().replace("uid=%d&lut=%d", "");
					ArrayList<ApplyFriend> info=res.getUserinfo();
					setBtn(res.getIscreater());
					matchid=res.getMatchid();
					creater=res.getCreater();
					setAllView(info);
					if(type==0){//加载页面时候是type=0;
						startMatchTimer();
					}
				}else if("9945".equals(res.getRcode())){
					SysUtil.showMsg(context, res.getMsg());
					finish();
				}else{
					InterfaceUtil.defaultResultCode(context, res.getRcode());
				}
				break;
			default:
				break;
			}
		}
	};
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		System.out.println("=================onTouch==============");
		// Dragging works only for the creator before any match exists. In every other case a
		// release on your own not-yet-accepted seat opens the accept/refuse dialog.
		if(status!=1&&(start!=1&&iscreater==1)){//未发起比赛并且是创建者时可拖动
			x = (int) event.getX();
			y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Seat bounds are measured lazily on the first touch, when the layout is sure to
				// be in place.
				if (points[0][0]==0) {//保存每个头像的位置
					initPoints();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// isMove is set only by onLongClick, so a plain swipe never starts a drag.
				if (isMove) {
					if (dragImageView == null) {
						dragPointX = x;
						dragPointY = y;
						dragOffsetX = (int) event.getRawX() - x;
						// Adding the status-bar height here cancels against the subtraction in
						// startDrag. On the first move x equals dragPointX, so the overlay's y
						// becomes rawY - y - 55dp, which is the view's screen top lifted by 55dp.
						dragOffsetY = (int) event.getRawY() - y+SysUtil.getStatusHeight(context);
						v.destroyDrawingCache();
						v.setDrawingCacheEnabled(true);
						v.setDrawingCacheBackgroundColor(0x00000000);//设置背景色为透明
						// Copies the view's drawing cache so the floating image survives once the
						// source view is hidden.
						Bitmap bm = Bitmap.createBitmap(v.getDrawingCache(true));
						startDrag(bm, x, y);
						v.setVisibility(View.INVISIBLE);
					} else {
						onDrag(x, y);
						hide();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				isMove = false;
				stopDrag();
				show();
				exchange();
				break;
			}
		}else{
			for(int i=0;i<ivs.length;i++){
				if(v.equals(ivs[i])&&i<friends.size()&&friends.get(i).getFid()==uid&&friends.get(i).getAccept()==0){//未接受情况下
					if (event.getAction() == MotionEvent.ACTION_UP) {
						DialogUtil.createDialog(context, "是否接受邀请？","接受","拒绝", "accept","refuse",this);
					}
				}
			}
		}
		// Returning false leaves the event to the view itself, so long-press detection still
		// fires.
		return false;
	}
	/**
	 * Records the source seat and its original label, background and player. It then vibrates for
	 * 50 ms and stops the parent from intercepting the touches that follow. This runs even when
	 * drag mode is off; in that case onTouch ignores isMove.
	 */
	@Override
	public boolean onLongClick(View v) {
		for (int i = 0; i < ivs.length; i++) {
			if (v.equals(ivs[i])&&i<friends.size()) {
				fromPoint = i;
				isMove = true;
				Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				vib.vibrate(50);
				v.getParent().requestDisallowInterceptTouchEvent(true); // 拦截父控件的触摸事件
				temp_view_img=ivs[i].getBackground();
				temp_str=tvs[i].getText().toString();
				friend=friends.get(i);
				break;
			}
		}
		return true;
	}
	@Override
	public void onAnimationEnd(Animation animation) {
		isAnimotionFinish = true;
	}
	@Override
	public void onAnimationRepeat(Animation animation) { }
	@Override
	public void onAnimationStart(Animation animation) {
		if (isAnimotionFinish) {
			isAnimotionFinish = false;
		}
	}
	/**
	 * An Intent extra "n" marks the local-setup path: "w" and "e" are optional and become robots
	 * when absent, a north player with fid <= 0 is also replaced by a robot, and south is always
	 * the current user. Without "n" the seating is fetched with type 0.
	 */
	private void initView() {
		((TextView)findViewById(R.id.tv_headTitle)).setText("四人练习");
		DisplayMetrics dm =new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		displayWidth = dm.widthPixels;
		displayHeight = dm.heightPixels;
		ivs = new ImageView[4];
		tvs = new TextView[4];
		
		tvs[0] = (TextView) findViewById(R.id.tv_name_n);
		ivs[0] = (ImageView) findViewById(R.id.img_n);

		tvs[1] = (TextView) findViewById(R.id.tv_name_w);
		ivs[1] = (ImageView) findViewById(R.id.img_w);
		tvs[2] = (TextView) findViewById(R.id.tv_name_e);
		ivs[2] = (ImageView) findViewById(R.id.img_e);
		tvs[3] = (TextView) findViewById(R.id.tv_name_s);
		ivs[3] = (ImageView) findViewById(R.id.img_s);
		btn=(Button) findViewById(R.id.btn);
		ApplyFriend fn=(ApplyFriend)this.getIntent().getSerializableExtra("n");
		robotImg = SysUtil.getBitmapFromResources((Activity) context, R.drawable.robot);
		defaultImg = SysUtil.getBitmapFromResources((Activity) context, R.drawable.noavatar_big);
		myurl=SharedPreferencesUtil.loadString(this, "picture_key");
		if(fn!=null){
			ApplyFriend fw=(ApplyFriend)this.getIntent().getSerializableExtra("w");
			ApplyFriend fe=(ApplyFriend)this.getIntent().getSerializableExtra("e");
			ApplyFriend fs=new ApplyFriend(uid, uname);
			url=this.getIntent().getStringExtra("url").replace("uid=%d&lut=%d", "");
			// Status is still 0 and start is 0 here, so the button shows "create".
			setBtn(1);
			if(fn.getFid()>0){
				img_bgs[0]=new BitmapDrawable(ImageCacheMgr.getInstance().loadImageLocal(url +"?uid=" + fn.getFid() +"&lut=" + fn.getLut(), 8, this, defaultImg));
			}else{
				img_bgs[0]=new BitmapDrawable(robotImg);
				fn = new ApplyFriend(-1, "新锐小新");
			}
			friends.add(fn);
			setView(0);
			
			if(fw!=null){
				img_bgs[1]=new BitmapDrawable(ImageCacheMgr.getInstance().loadImageLocal(url +"?uid=" + fw.getFid() +"&lut=" + fw.getLut(), 8, this, defaultImg));
			}else{
				img_bgs[1]=new BitmapDrawable(robotImg);
				fw = new ApplyFriend(-1, "新锐小新");
			}
			friends.add(fw);
			setView(1);
			if(fe!=null){
				img_bgs[2]=new BitmapDrawable(ImageCacheMgr.getInstance().loadImageLocal(url +"?uid=" + fe.getFid() +"&lut=" + fe.getLut(), 8, this, defaultImg));
			}else{
				img_bgs[2]=new BitmapDrawable(robotImg);
				fe = new ApplyFriend(-1, "新锐小新");
			}
			friends.add(fe);
			setView(2);
			img_bgs[3]=new BitmapDrawable(ImageCacheMgr.getInstance().loadImageLocal(myurl, 8, this, defaultImg));
			friends.add(fs);
			setView(3);
		}else{
			type=0;
			getDatas();
		}
	}
	/**
	 * Needs friends to already hold an entry at index, which is why each add comes before its
	 * setView call.
	 */
	private void setView(int index){
		ivs[index].setBackgroundDrawable(img_bgs[index]);
		tvs[index].setText(friends.get(index).getFname());
	}
	// 创建拖动的图像(被拖动图像的副本) 
	private void startDrag(Bitmap bm, int x, int y) {
		stopDrag();
		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		windowParams.x = x - dragPointX + dragOffsetX;
		windowParams.y = y - dragPointY + dragOffsetY-SysUtil.getStatusHeight(context) - SysUtil.dip2px(context, 55);
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.alpha = 0.5f;
		ImageView iv = new ImageView(context);
		iv.setBackgroundColor(Color.WHITE);
		iv.setImageBitmap(ImgUtil.toRoundCorner(bm, 8));//设置圆角显示
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(iv, windowParams);
		dragImageView = iv;
	}
	// 停止拖动的方法 
	private void stopDrag() {
		if (dragImageView != null) {
			windowManager.removeView(dragImageView);
			dragImageView = null;
		}
	}
	// 拖动过程中的事件 
	private void onDrag(int x, int y) {
		if (dragImageView != null) {
			windowParams.alpha = 0.5f;
			windowParams.x = x - dragPointX + dragOffsetX;
			windowParams.y = y - dragPointY + dragOffsetY-SysUtil.getStatusHeight(context) - SysUtil.dip2px(context, 55);
			windowManager.updateViewLayout(dragImageView, windowParams);
		}
	}
	/**
	 * @param v 控件
	 * @return 控件在屏幕坐标
	 *
	 */
	private int[] getPoint(View v) {
		int[] point = new int[4];
		v.getLocationOnScreen(point);
		point[2] = point[0] + v.getWidth();
		point[3] = point[1] + v.getHeight();
		for(int i=0;i<point.length;i++)System.out.println("point["+i+"]::::::"+point[i]);
		return point;
	}
	/**
	 * Returns the view's centre on screen, or {0,0} when the view is null.
	 */
	private int[] getCentroPoint(View v) {
		int[] point = new int[2];
		if(v != null) {
			point = new int[2];
			v.getLocationOnScreen(point);
			point[0] += v.getWidth() / 2;
			point[1] += v.getHeight() / 2;
			for(int i=0;i<point.length;i++)System.out.println("point["+i+"]::::::"+point[i]);
			return point;
		}
		return point;
	}
	/**
	 * 当图片拖动到了一个头像位置时,影藏头像
	 */
	private void hide() {
		int[] point = getCentroPoint(dragImageView);//当前拖动图标的坐标
		for (int i = 0; i < ivs.length; i++) {
			if (point[0] > points[i][0] && point[1] > points[i][1]
					&& point[0] < points[i][2] && point[1] < points[i][3]) {
				if (ivs[i].isShown()) {
					toPoint = i;//这个头像位置变成了事实上的空闲位置
					onExchange();
					ivs[i].setVisibility(View.INVISIBLE);
				}
			} else {//不在此头像位置
				if(toPoint==i){//如果此位置之前是空闲位置，修复
					toPoint=-1;
					onExchange();
				}
				if (!ivs[i].isShown()) {
					ivs[i].setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * 添加控件到指定位置, 播放动画效果
	 */
	private void show() {
		for (int i = 0; i < ivs.length; i++) {
			if (!ivs[i].isShown()) {
				ivs[i].setVisibility(View.VISIBLE);
				ivs[i].startAnimation(flash);
			}
			ivs[i].setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 保存每个头像的位置
	 */
	private void initPoints() {
		for (int i = 0; i < points.length; i++) {
			points[i] = getPoint(ivs[i]);
		}
	}
	/**
	 * 交换两个控件
	 */
	private boolean exchange() {
		if (fromPoint != -1 && toPoint != -1 && fromPoint != toPoint) {
			tvs[fromPoint].setText(tvs[toPoint].getText());
			ivs[fromPoint].setBackgroundDrawable(ivs[toPoint].getBackground());
			friends.set(fromPoint, friends.get(toPoint));
			tvs[toPoint].setText(temp_str);
			ivs[toPoint].setBackgroundDrawable(temp_view_img);
			friends.set(toPoint, friend);
			ivs[fromPoint].startAnimation(flash);
			fromPoint = -1;
			toPoint = -1;
			return true;
		}
		fromPoint = -1;
		toPoint = -1;
		return false;
	}
	/**
	 * Only the source seat is changed here; the target keeps its content until exchange runs. The
	 * preview uses img_bgs[toPoint], not the target view's current background. It requires
	 * fromPoint to be set by onLongClick.
	 */
	private void onExchange() {
		if (fromPoint != -1 && toPoint != -1 && fromPoint != toPoint) {//可交换状态，恢复临时交换状态
			friends.set(fromPoint, friends.get(toPoint));
			tvs[fromPoint].setText(tvs[toPoint].getText());
			ivs[fromPoint].setBackgroundDrawable(img_bgs[toPoint]);
		}else{//不可交换状态，恢复原本状态
			tvs[fromPoint].setText(temp_str);
			ivs[fromPoint].setBackgroundDrawable(temp_view_img);
			friends.set(fromPoint, friend);
		}
	}
	public void toBack(View view){
		finish();
	}
	/**
	 * Cancelling the timer stops further polls, and the stopped handlers stop network replies from
	 * touching this activity after it is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
		HandlerUtil.stopHandler(handler);
		HandlerUtil.stopHandler(mhandler);
		HandlerUtil.stopHandler(chandler);
	}
	/**
	 * Dialog callback: the key "accept" sends accept 1; any other key sends 0.
	 */
	@Override
	public void refreshActivity(String text) {
		try {
			if("accept".equals(text)){
				accept(1);
			}else{
				accept(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * fid is the match creator taken from the last load. The message's what carries the accept
	 * value, so acceptHandler can tell a refusal from an acceptance. The dialog cannot be
	 * cancelled while the request runs.
	 */
	private void accept(final int type){
		try {
			if(NetUtil.checkNet(this)){
				waitDialog=DialogUtil.createLoadingDialog(context) ;
				waitDialog.setCancelable(false);
				waitDialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Map<String,Object> bodyMap=new HashMap<String,Object>();
							bodyMap.put("uid", uid);
							bodyMap.put("sessionid", sessionid);
							bodyMap.put("fid", creater);
							bodyMap.put("accept", type);
							String respStr=InterfaceUtil.sendRequest(context, "people/accept",bodyMap);
							RespPeopleAccept res=JsonUtil.deserializeObject(respStr, RespPeopleAccept.class, null);
							acceptHandler.sendMessage(acceptHandler.obtainMessage(type, res));
						} catch (Exception e) {
							acceptHandler.sendEmptyMessage(-1);
							Log.e("accept", "接口通讯异常", e);
							FaultCollectUtil.regAndSendErrRec(context,e);
						}
					}
				}).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * A refusal (0) closes the screen whatever the server answered. An acceptance (1) shows a
	 * message by code, and code 9998 logs the user out through AuthUtil.
	 */
	private Handler acceptHandler= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			DialogUtil.dismissDialog(waitDialog);
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				SysUtil.showErrorMsg(context);
				break;
			case 0:
				finish();
				break;
			case 1:
				RespPeopleAccept resp = (RespPeopleAccept) msg.obj;
				if("0000".equals(resp.getRcode())){
					SysUtil.showMsg(context, "操作成功");
				}else if("9945".equals(resp.getRcode())){
					SysUtil.showMsg(context, resp.getMsg());
				}else if("9931".equals(resp.getRcode())){
					SysUtil.showMsg(context, resp.getMsg());
				}else if("9998".equals(resp.getRcode())){
					AuthUtil.loginOut(context);
				}else{
					SysUtil.showErrorMsg(context);
				}
				break;
			default:
				break;
			}
		}
	};
}
