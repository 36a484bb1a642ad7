/*
 * Shows the stored user's pending friend PK invitations and lets the user accept or refuse one.
 * getDatas fetches the list on a background thread and passes the parsed response to handler,
 * which fills list, refreshes the adapter and toggles the empty message. Tapping a row stores that
 * row's fid, fname, pkid and position in fields, then opens a confirm dialog with this activity as
 * listener. refreshActivity reads those fields, so a row must be tapped first. It routes the
 * request to acceptHandler, which starts the game, or to refuseHandler, which drops the row.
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

import cn.net.fendario.xrbridge.MyjniHelper;
import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.XRBridge;
import cn.net.fendario.xrbridge.entity.RespPortalDynamic;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.rongyun.RongUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.ImageCacheMgr;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.MyDialogListener;
import cn.net.fendario.xrbridge.util.NetUtil;
import cn.net.fendario.xrbridge.util.SysUtil;

import com.caltario.file.SharedPreferencesUtil;
import com.caltario.text.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FriendPkListActivity extends Activity implements MyDialogListener {
	private static final String TAG = FriendPkListActivity.class.getSimpleName();
	private Context context;
	private MyAdapter adapter;
	private TextView msg;
	private ListView listView;
	/**
	 * Stays null until the first response with rcode "0000"; the adapter and check both treat null
	 * as an empty list.
	 */
	private ArrayList<RespPortalDynamic.Match> list;
	private int uid;
	private String sessionid;
	/**
	 * URL template passed in the intent; getView substitutes each row's fid and lut into it.
	 */
	private String url;
	
	/**
	 * Loading dialog for the list request only; accept and refuse use the separate waitDialog
	 * field.
	 */
	private Dialog waitdialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fpk_list);
		this.context = this;
		// uid and sessionid are read once here and sent with the list, accept and refuse requests.
		uid=SharedPreferencesUtil.loadInt(context, "uid");
		sessionid=SharedPreferencesUtil.loadString(context, "sessionid");
		((TextView) findViewById(R.id.tv_headTitle)).setText("好友PK赛");
		listView=(ListView)findViewById(R.id.listView);
		msg=(TextView)findViewById(R.id.msg);
		url=getIntent().getStringExtra("url");
		
		adapter = new MyAdapter(this);
		listView.setAdapter(adapter);
		initEvent();
		// Runs after the adapter is attached, so the handler's notifyDataSetChanged has a view to
		// update.
		getDatas();
	}
	private void getDatas() {
		try {
			// With no network nothing is requested, no dialog appears and check is never called,
			// so both views keep their layout visibility.
			if (NetUtil.checkNet(this)) {
				waitdialog = DialogUtil
						.createLoadingDialog(context);
				waitdialog.show();
			new Thread(new Runnable(){
				@Override
				public void run() {
					try {
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("uid", uid);
						params.put("sessionid", sessionid);
						String json = InterfaceUtil.sendRequest(context, "http://www.cardgame.example/bs/",
								"pkmatch/mypkmatch", params);
						RespPortalDynamic res = (RespPortalDynamic) JsonUtil.deserializeObject(json, RespPortalDynamic.class, null);
						// what 0 carries the parsed response; the catch below sends -1, so handler
						// always gets exactly one message per request.
						handler.sendMessage(handler.obtainMessage(0, res));
					} catch (Exception e) {
						Log.e(ChampionshipMatchActivity.class.getSimpleName(), "连接失败，请稍后重试", e);
						handler.sendEmptyMessage(-1);
						FaultCollectUtil.regAndSendErrRec(FriendPkListActivity.this, e);
					}
				}
			}).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	private void initEvent() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				// Rows exist only when getCount is above zero, so list is non-null whenever this
				// runs.
				RespPortalDynamic.Match match=list.get(position);
				fid=match.getFid();
				fname=match.getFname();
				pkid=match.getPkid();
				// These four fields hold the last tapped row and are read later by refreshActivity
				// and both result handlers.
				FriendPkListActivity.this.position=position;
				// With no server alert, a default prompt built from the friend's name is shown;
				// otherwise the alert text is shown as is.
				if(StringUtil.isEmptyOrNull(match.getAlert())){
					DialogUtil.createDialog(context, "桥友"+match.getFname()+"向您发起PK，是否接受邀请？", "接受", "拒绝", "accept", "refuse",
							FriendPkListActivity.this);
				}else{
					DialogUtil.createDialog(context,match.getAlert(), "接受", "拒绝", "accept", "refuse",
							FriendPkListActivity.this);
				}
			}
		});
	}
	private void check(){
		if(list==null || list.isEmpty()){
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
	
	private int position;
	private int fid;
	private String fname;
	private int pkid;
	/**
	 * Created during activity construction on the main thread, so handleMessage runs on the UI
	 * thread and may touch views.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			RespPortalDynamic res;
			try {
				// Dismissed before branching, so the loading dialog closes on both success and
				// failure.
				DialogUtil.dismissDialog(waitdialog);
				if (msg.what == 0) {
					res = (RespPortalDynamic) msg.obj;
					// Any other rcode leaves the list and views unchanged and shows nothing.
					if ("0000".equals(res.getRcode())) {
						list=res.getD();
						adapter.notifyDataSetChanged();
						check();
					}
				} else {
					SysUtil.showErrorMsg(context);
				}
			} catch (Exception e) {
				FaultCollectUtil.regAndSendErrRec(FriendPkListActivity.this, e);
			}
		}
	};
	private Handler refuseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DialogUtil.dismissDialog(waitDialog);
			switch (msg.what) {
			case 1:
				RongUtil.setExtra(fid, 2, pkid); //标识拒绝PK
				// Removes the row by the stored position, so the list shrinks locally without
				// another fetch.
				list.remove(position);
				adapter.notifyDataSetChanged();
				check();
				break;
		
			case 0:
				SysUtil.showMsg(context, (String) msg.obj);
				break;
			case -3:
				SysUtil.showMsg(context, context.getResources().getString(R.string.net_error));
				break;
			}
		}
	};
	private Dialog waitDialog;
	private Handler acceptHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DialogUtil.dismissDialog(waitDialog);
			switch (msg.what) {
			case 1:
				RongUtil.setExtra(fid, 1, pkid); //标识接收PK
				//加载游戏
				System.loadLibrary("cocos2dcpp");
				try {
					MyjniHelper.jumpGamePk(uid, sessionid, pkid, "好友PK", 4);
					startActivity(new Intent(context, XRBridge.class));
				} catch (Exception e) {
					FaultCollectUtil.regAndSendErrRec(FriendPkListActivity.this, e);
					// Returning here skips the break, so no activity is started after a failure.
					return;
				}
				break;
		
			case 0:
				SysUtil.showMsg(context, (String) msg.obj);
				break;
			case 2://接受报错
				SysUtil.showMsg(context, (String) msg.obj);
				RongUtil.setExtra(fid, 3, pkid); //标识接收pk失败
				break;
			case -3:
				SysUtil.showMsg(context, context.getResources().getString(R.string.net_error));
				break;
			}
		}
	};

	@Override
	public void refreshActivity(String text) {
		try {
			waitDialog = DialogUtil.createLoadingDialog(context);// 载入等待框
			// Not cancelable, so it stays up until a result handler dismisses it.
			waitDialog.setCancelable(false);
			waitDialog.show();
			// Only the exact text "accept" accepts; any other text goes to refuse.
			if("accept".equals(text)){
				MatchUtil.accept(context, uid, sessionid,fid, fname, acceptHandler);
			}else{
				MatchUtil.refuse(context, uid, sessionid,fid, fname, refuseHandler);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press finishes the activity; auto-repeat events fall through to the
		// default handling.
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
			return list==null?0:list.size();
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
			// Convert views are reused through the ViewHolder tag, so findViewById runs only when
			// a row view is first inflated.
			RespPortalDynamic.Match m=list.get(position);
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
			holder.exp.setText(m.getRmark());
			
			// Plain substring replace, not formatting: with fid 12 and lut 34, "...uid=%d&lut=%d"
			// becomes "...uid=12&lut=34". If the template lacks that substring, the URL is kept
			// unchanged.
			m.setUrl(url.replace("uid=%d&lut=%d", "uid="+m.getFid()+"&lut="+m.getLut()));
			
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
