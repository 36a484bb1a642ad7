/*
 * Shows the user's groups fetched from the server and lets them pick one, either to start a group
 * match or, when opened with "from" set to 1, to open OffLineMatchActivity for it. onResume starts
 * getDatas on a worker thread, and handler then fills datas on the main thread, dropping groups
 * whose gid is stored under "hasMatchIds". Clicking a group runs MinputMatch, whose reply opens
 * the match dialog; its play button runs CreateMatch, whose reply saves the gid and launches the
 * game. The gid field carries the clicked group from onItemClick to CreateMatch, and clickAble
 * stops a second create request until a reply arrives.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.MyjniHelper;
import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.XRBridge;
import cn.net.fendario.xrbridge.entity.RespGroupmatchMinput;
import cn.net.fendario.xrbridge.entity.RespMyGroup;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.ImageCacheMgr;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;

import com.caltario.file.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChooseGroupMatchActivity extends Activity implements AdapterView.OnItemClickListener{
	
	public String TAG=ChooseGroupMatchActivity.class.getSimpleName();
	private Context context;
	/**
	 * Groups shown in the list, changed only on the main thread by handler; MyAdapter reads this
	 * list directly.
	 */
	public ArrayList<RespMyGroup.MyGroup> datas;
	public ListView listView;
	/**
	 * Gids of groups that already had a match created here, saved under "hasMatchIds"; it stays
	 * null when from is 1 or loading fails, and then no group is filtered out.
	 */
	public ArrayList<Integer> ids;
	/**
	 * Set on item click and read later by CreateMatch when its request runs, so it must hold the
	 * group that the dialog was opened for.
	 */
	private int gid;
	public String url;
	public MyAdapter adapter;
	public TextView msg;
	/**
	 * Intent extra "from", default 0; the value 1 selects offline mode.
	 */
	private int from;
	/**
	 * Cleared when a create request starts and set again by matchHandler on any reply, including a
	 * failure.
	 */
	private boolean clickAble=true;
	public int uid;
	public String sessionid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choosegroup);
		((TextView)findViewById(R.id.tv_headTitle)).setText("选择群组");
		context = this;
		// uid and sessionid are sent with every request made by this screen.
		uid=SharedPreferencesUtil.loadInt(context,"uid");
		sessionid=SharedPreferencesUtil.loadString(context,"sessionid");
		listView = (ListView)findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		from=getIntent().getIntExtra("from",0);
		msg=(TextView)findViewById(R.id.msg);
		if(from!=1){
			try {
				ids=(ArrayList<Integer>) SharedPreferencesUtil.LoadData(this,"hasMatchIds");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			// In offline mode the empty-list message is blanked, so an empty result shows nothing.
			msg.setText("");
		}
		// Created here so handler can always clear and fill it, even on the first reply.
		datas = new ArrayList<RespMyGroup.MyGroup>(); 
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is deleted before finish so it closes this screen only once; otherwise the list
		// is fetched again on every resume.
		boolean finish=SharedPreferencesUtil.loadBoolean(context, "offlinefinish");
		if(finish){
			SharedPreferencesUtil.DeleteData(context, "offlinefinish");
			finish();
		}else{
			getDatas();
		}
		
	}
	
	private void check() {
		if(datas==null||datas.isEmpty()){
			msg.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}else{
			msg.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}
	
	private void getDatas() {
		// The network call runs off the main thread, and its result is posted to handler as what 1
		// with the response, or what -1 on any exception.
		new Thread(new Runnable(){
			public void run() {
				try {
					Map<String, Object> bodyMap = new HashMap<String, Object>();
					bodyMap.put("uid", uid);
					bodyMap.put("sessionid", sessionid);
					bodyMap.put("type", 1);
					String json = InterfaceUtil.sendRequest(context, "http://www.service.example/bs/", "group/mygroup", bodyMap);
					RespMyGroup resp=JsonUtil.deserializeObject(json, RespMyGroup.class, null);
					handler.sendMessage(handler.obtainMessage(1, resp));
				} catch (Exception e) {
					handler.sendEmptyMessage(-1);
					Log.e(TAG, "连接失败，请稍后重试", e);
					FaultCollectUtil.regAndSendErrRec(ChooseGroupMatchActivity.this, e);
				}
			}
		}).start();
	}

	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				RespMyGroup resp=(RespMyGroup)msg.obj;
				// "0000" is the success code; any other code goes to
				// InterfaceUtil.defaultResultCode and the list is left as it was.
				if("0000".equals(resp.getRcode())){
					// Cleared before refilling so repeated resumes do not duplicate rows; an empty
					// reply leaves the list empty and check shows msg.
					datas.clear();
					if(resp.getDatas()!=null && !resp.getDatas().isEmpty()){
						// Each row's image url is built from this prefix: if resp.url is "P", a
						// group with gid 12 and lastuptime 345 gets "P?gid=12&lut=345".
						url=resp.url+"?gid=";
						for(RespMyGroup.MyGroup g:resp.getDatas()){
							//排除已经加了比赛的群组
							boolean hasmatch=false;
							if(ids!=null){
								for(int i=0;i<ids.size();i++){
									// Linear scan of ids for each group; the Integer is unboxed
									// for the comparison.
									if(g.gid==(ids.get(i))){
										hasmatch=true;
										break;
									}
								}
							}
							if(!hasmatch){
								g.url=url+g.gid+"&lut="+g.lastuptime;
								datas.add(g);
							}
						}
					}
					// The adapter is refreshed before check switches visibility between the list
					// and msg.
					notifyDataChanged();
					check();
				}
				else{
					InterfaceUtil.defaultResultCode(ChooseGroupMatchActivity.this, resp.getRcode());
				}
				break;
			case -1:
				Toast.makeText(ChooseGroupMatchActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	/**
	 * Handles what 1 (minput reply, opens the dialog), what 2 (create reply) and -1 (request
	 * failed) for the match requests.
	 */
	private Handler matchHandler=new Handler(){
		public void handleMessage(Message msg) {
			clickAble=true;
			switch(msg.what){
				case 1:
					RespGroupmatchMinput res=(RespGroupmatchMinput)msg.obj;
					if("0000".equals(res.getRcode())){
						createMatchDialog(res.getNum());
					}else if("9963".equals(res.getRcode())){
						Toast.makeText(ChooseGroupMatchActivity.this, "您已被禁赛，不能发起群组比赛！", Toast.LENGTH_SHORT).show();
					}else{
						InterfaceUtil.defaultResultCode(ChooseGroupMatchActivity.this, res.getRcode());
					}
					break;
				case 2:
					RespGroupmatchMinput resp=(RespGroupmatchMinput)msg.obj;
					if("0000".equals(resp.getRcode())){//创建成功
						try {
							// ids can be null here if nothing was stored yet or loading failed.
							if(ids==null){
								ids=new ArrayList<Integer>();
							}
							// Saving the gid makes the next getDatas leave this group out of the
							// list.
							ids.add(gid);
							SharedPreferencesUtil.SaveData(ChooseGroupMatchActivity.this, "hasMatchIds", ids);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The game is launched even if saving the ids threw, since that catch only
						// prints the error.
						jumpGame(resp.gmid);
					}else if("9984".equals(resp.getRcode())){
						Toast.makeText(ChooseGroupMatchActivity.this, "当前群组已经有比赛了！", Toast.LENGTH_SHORT).show();
					}else if("9982".equals(resp.getRcode())){
						Toast.makeText(ChooseGroupMatchActivity.this, "没牌了！", Toast.LENGTH_SHORT).show();
					}else if("9933".equals(resp.getRcode())){
						Toast.makeText(ChooseGroupMatchActivity.this, "您没有权限创建比赛！", Toast.LENGTH_SHORT).show();
					}else{
						InterfaceUtil.defaultResultCode(ChooseGroupMatchActivity.this, resp.getRcode());
					}
					break;
				case -1:
					Toast.makeText(ChooseGroupMatchActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

	/**
	 * The adapter is created and attached on the first reply only; later replies just notify it.
	 */
	private void notifyDataChanged() {
		if(adapter==null){
			adapter=new MyAdapter(this);
			listView.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	
	private final class MyAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		
		public MyAdapter(Context context){
	        this.inflater = LayoutInflater.from(context);
		}
		
		public int getCount() {
			return datas==null?0:datas.size();
		}

		/**
		 * getItem and getItemId return placeholders; onItemClick indexes datas by position
		 * instead.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int id) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup arg2) {
			RespMyGroup.MyGroup group=datas.get(position);
			ViewHolder holder;
			// A new row is inflated only when there is no recycled view; recycled rows reuse the
			// holder stored in their tag.
			if(convertView==null){
				holder=new ViewHolder();
				convertView=inflater.inflate(R.layout.groups_item, null);
				holder.img=(ImageView)convertView.findViewById(R.id.img);
				holder.gname=(TextView)convertView.findViewById(R.id.gname);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			holder.gname.setText(group.gname);
			// The image is loaded from the url set on the group in handler.
			ImageCacheMgr.getInstance().loadImage(group.url, holder.img, 18);
			return convertView;
		}
		
	}
	
	private class ViewHolder{
		public ImageView img;
		public TextView gname;
	}
	
	/**
	 * Shows the number of boards, and the play button sends CreateMatch with st 1 for radio_mp or
	 * 2 for radio_imp.
	 */
	private void createMatchDialog(int num) {
		try{
			final Dialog dialog=new Dialog(this,R.style.customdialogstyle);
			dialog.setContentView(R.layout.match_way_dialog);
			dialog.show();
			TextView tv = (TextView)dialog.findViewById(R.id.pbnNum);
			tv.setText("牌数："+num);
			TextView play=(TextView)dialog.findViewById(R.id.play);
			play.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					RadioButton radio_mp=(RadioButton)dialog.findViewById(R.id.radio_mp);
					RadioButton radio_imp=(RadioButton)dialog.findViewById(R.id.radio_imp);
					// Once the first branch clears clickAble the second cannot fire, so one click
					// sends at most one request; with neither radio checked nothing is sent.
					if(clickAble&&radio_mp.isChecked()){
						clickAble=false;
						new Thread(new CreateMatch(1)).start();
					}
					if(clickAble&&radio_imp.isChecked()) {
						clickAble=false;
						new Thread(new CreateMatch(2)).start();
					}
					// The dialog closes whether or not a request was sent.
					DialogUtil.dismissDialog(dialog);
				}
			});
			TextView back=(TextView)dialog.findViewById(R.id.back);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogUtil.dismissDialog(dialog);
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void jumpGame(int gmid){
		// The native library is loaded before the JNI call; XRBridge is started even when that
		// call throws.
		System.loadLibrary("cocos2dcpp");
		try{
			MyjniHelper.jumpGame(uid,sessionid,"群组双人赛",3,gmid);
		}catch(Exception e){
			Log.e(TAG, "", e);
			FaultCollectUtil.regAndSendErrRec(ChooseGroupMatchActivity.this, e);
		}
		startActivity(new Intent(this,XRBridge.class));
	}
	
	/**
	 * st is fixed at construction, while gid is read from the activity field when run executes.
	 */
	private class CreateMatch implements Runnable{

		private int st;
		
		public CreateMatch(int st){
			this.st=st;
		}
		
		public void run() {
			try{
				Map<String,Object> map=new HashMap<String, Object>();
				map.put("uid", uid);
				map.put("sessionid", sessionid);
				map.put("gid", gid);
				map.put("st", st);
				String json=InterfaceUtil.sendRequest(ChooseGroupMatchActivity.this, "http://www.service.example/bs/", "groupmatch/create", map);
				RespGroupmatchMinput res=JsonUtil.deserializeObject(json, RespGroupmatchMinput.class, null);
				// Posted as what 2 so matchHandler treats it as a create reply.
				matchHandler.sendMessage(matchHandler.obtainMessage(2, res));
			}catch(Exception e) {
				Log.e(TAG, "", e);
				matchHandler.sendEmptyMessage(-1);
				FaultCollectUtil.regAndSendErrRec(ChooseGroupMatchActivity.this, e);
			}
		}
	}
	
	private class MinputMatch implements Runnable{
		/**
		 * Holds its own copy of gid, taken when the thread is created.
		 */
		private int gid;
	
		public MinputMatch(int gid){
			this.gid=gid;
		}
		
		public void run() {
			try{
				Map<String,Object> map=new HashMap<String, Object>();
				map.put("uid", uid);
				map.put("sessionid", sessionid);
				map.put("gid", gid);
				String json=InterfaceUtil.sendRequest(ChooseGroupMatchActivity.this, "http://www.service.example/bs/", "groupmatch/minput", map);
				RespGroupmatchMinput res=JsonUtil.deserializeObject(json, RespGroupmatchMinput.class, null);
				matchHandler.sendMessage(matchHandler.obtainMessage(1, res));
			}catch(Exception e){
				Log.e(TAG, "", e);
				matchHandler.sendEmptyMessage(-1);
				FaultCollectUtil.regAndSendErrRec(ChooseGroupMatchActivity.this, e);
			}
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Outside offline mode the server is asked for the match input before the dialog opens; in
		// offline mode the gid goes straight to OffLineMatchActivity.
		if(from!=1){
			RespMyGroup.MyGroup group=datas.get(position);
			gid=group.gid;
			new Thread(new MinputMatch(gid)).start();
		}else{
			Intent intent=new Intent(this,OffLineMatchActivity.class);
			intent.putExtra("gid",datas.get(position).getGid());
			intent.putExtra("from",1);
			startActivity(intent);
		}
	}
	
	public void toBack(View v){
		this.finish();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Worker threads may still post replies after the activity is gone; both handlers are
		// passed to HandlerUtil.stopHandler here.
		HandlerUtil.stopHandler(handler);
		HandlerUtil.stopHandler(matchHandler);
	}

}
