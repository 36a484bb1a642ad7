/*
 * Lists the result rows of one offline match for the user's team and opens OffLineResultActivity
 * for a tapped row. Each onResume runs getInfo, which posts uid, sessionid and matchid to
 * "offlinematch/enterresultinput" on a worker thread. The parsed reply goes through infoHandler on
 * the main thread, which stores it in resp and adapterlist and refreshes MyAdpter. Row clicks read
 * from resp. A string a child screen returns is kept in edit and passed back to the caller by
 * back().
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.OffLineEnterResultInput;
import cn.net.fendario.xrbridge.entity.OffLinePbninfo;
import cn.net.fendario.xrbridge.entity.RespOffLineEnterResultInput;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;
import cn.net.fendario.xrbridge.util.SysUtil;

import com.baidu.mobstat.StatService;
import com.caltario.file.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OffLineResultAddActivity extends Activity{
	private static final String TAG = "OffLineResultAddActivity";

	/** 列表 **/
	private ListView listView;

	/** 列表适配器 **/
	private MyAdpter adapter;

	/** 列表数据 **/
	private ArrayList<OffLinePbninfo> adapterlist;

	/** 上下文对象 **/
	private Context context;
	
	/** 用户id **/
	private int uid;

	/** sessionid **/
	private String sessionid;
	
	/** 比赛id **/
	private int matchid;
	
	/** 标题头 **/
	private String title;
	
	/** 等待对话框 **/
	private Dialog waitDialog;
	
	/** 编辑状态 **/
	private String edit;
	
	/** 标题栏 **/
	private TextView tv_title;
	
	/** 返回所有牌谱list **/
	private RespOffLineEnterResultInput resp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_offline_result_add);

		// 百度统计
		StatService.setSessionTimeOut(600);

		// 列表
		listView = (ListView) findViewById(R.id.listView);
		// The click listener, the worker thread and the handler all use this field as their
		// Context; matchid falls back to 0 when the starting intent has no "matchid" extra.
		context = this;
		uid = SharedPreferencesUtil.loadInt(this, "uid");
		sessionid = SharedPreferencesUtil.loadString(this, "sessionid");
		matchid = getIntent().getIntExtra("matchid", 0);
		title = getIntent().getStringExtra("title");
		
		TextView txtTitle = (TextView) findViewById(R.id.tv_headTitle);
		txtTitle.setText(title);
		
		adapter = new MyAdpter(context);
		listView.setAdapter(adapter);

		// Reads from resp rather than adapterlist; infoHandler sets both from the same reply, so
		// position picks the same pbninfo entry the row shows. resp is null until a successful
		// reply with a non-empty result arrives.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View itemView, int position, long id) {
				Intent intent = new Intent(context,OffLineResultActivity.class);
				intent.putExtra("teamid", resp.getResult().get(0).getTeamid());
				intent.putExtra("matchid", matchid);
				intent.putExtra("no", resp.getResult().get(0).getPbninfo().get(position).getNo());
				intent.putExtra("dyf", resp.getResult().get(0).getPbninfo().get(position).getDeclarer());
				intent.putExtra("first", resp.getResult().get(0).getPbninfo().get(position).getOpen());
				intent.putExtra("dy", resp.getResult().get(0).getPbninfo().get(position).getContract());
				intent.putExtra("result", resp.getResult().get(0).getPbninfo().get(position).getResult());
				startActivity(intent);
			}
		});

		
		tv_title = (TextView) findViewById(R.id.title);
	}
	
	
	// 百度统计
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Reloads on every resume, so the list refreshes on first show and again after returning
		// from OffLineResultActivity.
		getInfo();
	}

	/** 请求接口获取牌谱信息 **/
	private void getInfo() {
		try {
			// Without a network nothing is shown: no dialog, no request and no handler message.
			if (NetUtil.checkNet(this)) {
				waitDialog = DialogUtil.createLoadingDialog(context);
				waitDialog.show();
				// The request runs off the main thread; success is posted as what=0 with the
				// parsed reply, and any exception as what=-1 plus a fault report.
				new Thread(new Runnable() {
					public void run() {
						try {
							final Map<String, Object> bodyMap = new HashMap<String, Object>();
							bodyMap.put("uid", uid);
							bodyMap.put("sessionid", sessionid);
							bodyMap.put("matchid", matchid);
							String msg = InterfaceUtil.sendRequest(context, "offlinematch/enterresultinput", bodyMap);
							// This local resp shadows the field; the field is written only in
							// infoHandler, on the main thread.
							RespOffLineEnterResultInput resp = (RespOffLineEnterResultInput) JsonUtil.deserializeObject(msg, RespOffLineEnterResultInput.class, null);
							infoHandler.sendMessage(infoHandler.obtainMessage(0, resp));
						} catch (Exception e) {
							Log.e(TAG, "接口通讯异常", e);
							infoHandler.sendEmptyMessage(-1);
							FaultCollectUtil.regAndSendErrRec(context, e);
						}
					}
				}).start();
			}
		} catch (Exception e) {
			Log.e(TAG, "异常", e);
		}
	}

	/** 数据请求消息处理 **/
	private Handler infoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The loading dialog is closed first, for both success and failure.
			DialogUtil.dismissDialog(waitDialog);
			if (msg.what == 0) {
				RespOffLineEnterResultInput resp = (RespOffLineEnterResultInput) msg.obj;
				// "0000" is success, "9945" shows the server's message, and any other code goes to
				// InterfaceUtil.defaultResultCode.
				if ("0000".equals(resp.getRcode())) {
					// With an empty result list or a null first entry, resp and adapterlist keep
					// their earlier values, and the list is still refreshed.
					if (!resp.getResult().isEmpty() && resp.getResult().get(0) != null) {
						OffLineResultAddActivity.this.resp = resp; 
						adapterlist = resp.getResult().get(0).getPbninfo();
						tv_title.setText(resp.getResult().get(0).getTeamname());
					}
					adapter.notifyDataSetChanged();
				} else if ("9945".equals(resp.getRcode())) {
					SysUtil.showMsg(context, resp.getMsg());
				} else {
					InterfaceUtil.defaultResultCode(context, resp.getRcode());
				}
			} else {
				SysUtil.showErrorMsg(context);
			}
		}
	};

	/** 返回 **/
	public void toBack(View view) {
		back();
	}

	/** 监听系统返回按键，返回上一页 **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press is handled; repeats from a held key fall through to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	  protected void onActivityResult(int requestCode, int resultCode, Intent data)
	  {
	    // Request and result codes are ignored; any returned intent with extras stores its "data"
	    // string (null if absent) and reloads the list.
	    if ((data != null) && (data.getExtras() != null))
	    {
	      this.edit = data.getExtras().getString("data");
	      getInfo();
	    }
	  }
	  
	/** 返回 **/
	private void back() {
		// The intent only carries the optional "data" extra back to the caller; the result is
		// RESULT_OK on every exit path.
		Intent intent = new Intent(context, OffLineResultActivity.class);
		if (edit != null) {
			intent.putExtra("data", edit);
		}
		setResult(RESULT_OK, intent);
		finish();
	}

	/** 列表适配器 **/
	public class MyAdpter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdpter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public int getCount() {
			return adapterlist!=null?adapterlist.size():0;
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return placeholders; the click listener works from position
			// alone.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and ignores convertView, so ViewHolder only groups this
			// row's views and is never stored as a tag.
			final OffLinePbninfo data = adapterlist.get(position);
			ViewHolder holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_offline_result,null);
			holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			holder.tv_pbn = (TextView) convertView.findViewById(R.id.tv_pbn);
			holder.tv_dyf = (TextView) convertView.findViewById(R.id.tv_dyf);
			
			holder.tv_result = (TextView) convertView.findViewById(R.id.tv_result);
			holder.tv_first = (TextView) convertView.findViewById(R.id.tv_first);
			holder.tv_first_img = (TextView) convertView.findViewById(R.id.tv_first_img);
			
			holder.tv_dy = (TextView) convertView.findViewById(R.id.tv_dy);
			holder.tv_dy_img = (TextView) convertView.findViewById(R.id.tv_dy_img);
			
			holder.tv_num.setText(data.getNo()+"");
			holder.tv_pbn.setText(data.getVul());
			holder.tv_dyf.setText(data.getDeclarer());
			holder.tv_result.setText(data.getResult());
			// The contract is uppercased and "NC" becomes "P". XX is tested before X because "XX"
			// also contains "X". For example, "4sx" gives X.png on tv_dy_img and "4S.png" on
			// tv_dy, and "3ntxx" gives XX.png and "3NT.png".
			if(data.getContract()!=null){
				String dy = data.getContract().toUpperCase();
				if(dy.equals("NC")){
					dy = "P";
				}
				if(dy.contains("XX")){
					holder.tv_dy_img.setVisibility(View.VISIBLE);
					SysUtil.getAssetsBitmap(context, "XX.png", holder.tv_dy_img);
					dy = dy.replace("XX", "");
				}else if(dy.contains("X")){
					holder.tv_dy_img.setVisibility(View.VISIBLE);
					SysUtil.getAssetsBitmap(context, "X.png", holder.tv_dy_img);
					dy = dy.replace("X", "");
				}else{
					holder.tv_dy_img.setVisibility(View.GONE);
				}
				// The asset name is the contract left after the double markers are removed.
				SysUtil.getAssetsBitmap(context, dy+".png", holder.tv_dy);
			}else{
				// A null contract clears tv_dy's background, and tv_dy_img stays as inflated.
				holder.tv_dy.setBackgroundDrawable(null);
			}
			if(data.getOpen()!=null){
				// The first of C, H, D or S found, in that order, picks the suit drawable. That
				// letter is removed and the rest is shown as text. For example, "hk" becomes "HK",
				// which shows the h drawable and the text "K". A null value leaves both views as
				// inflated.
				String first = data.getOpen().toUpperCase();
				if(first.contains("C")){
					holder.tv_first_img.setBackgroundResource(R.drawable.c);
					first = first.replace("C", "");
					holder.tv_first.setText(first);
				}else
				if(first.contains("H")){
					holder.tv_first_img.setBackgroundResource(R.drawable.h);
					first = first.replace("H", "");
					holder.tv_first.setText(first);
				}else
				if(first.contains("D")){
					holder.tv_first_img.setBackgroundResource(R.drawable.d);
					first = first.replace("D", "");
					holder.tv_first.setText(first);
				}else
				if(first.contains("S")){
					holder.tv_first_img.setBackgroundResource(R.drawable.s);
					first = first.replace("S", "");
					holder.tv_first.setText(first);
				}else{
					holder.tv_first_img.setBackgroundDrawable(null);
					holder.tv_first.setText(first);
				}
			}
			// Rows with a declarer get darker text; rows without one are drawn in lighter grey.
			if(data.getDeclarer()!=null){
				holder.tv_num.setTextColor(Color.parseColor("#454545"));
				holder.tv_pbn.setTextColor(Color.parseColor("#454545"));
				holder.tv_dyf.setTextColor(Color.parseColor("#454545"));
				holder.tv_result.setTextColor(Color.parseColor("#454545"));
			}else{
				holder.tv_num.setTextColor(Color.parseColor("#8b8b8b"));
				holder.tv_pbn.setTextColor(Color.parseColor("#8b8b8b"));
				holder.tv_dyf.setTextColor(Color.parseColor("#8b8b8b"));
				holder.tv_result.setTextColor(Color.parseColor("#8b8b8b"));
			}
			
			return convertView;
		}
	}
	/**
	 * Holds the views found in one inflated row of item_offline_result.
	 */
	public final class ViewHolder {
		public TextView tv_num;
		public TextView tv_pbn;
		public TextView tv_dyf;
		public TextView tv_result;
		
		public TextView tv_first;
		public TextView tv_first_img;
		
		public TextView tv_dy;
		public TextView tv_dy_img;
	}
}
