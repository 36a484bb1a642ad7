/*
 * Shows the user's wallet. Each onResume posts uid and sessionid to "payment/mybag" on a worker
 * thread, and InfoHandler carries the outcome back to the main thread. The worker stores the coin
 * values and the values of the item with weaponid 6 in fields, and passes the remaining bag items
 * in the message, so the handler reads those fields only after the worker has written them. On
 * code 0 the handler fills the coin row, the optional weaponid 6 row and the list. Code 9998 logs
 * the user out, and any other result shows a toast.
 */
package cn.net.fendario.xrbridge.myself;

import android.annotation.SuppressLint;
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
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.BagInfo;
import cn.net.fendario.xrbridge.entity.RespMyBag;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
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

public class MyPurseActivity extends Activity implements View.OnClickListener{
	private static final String TAG="MyPurseActivity";
	
	private Context context;
	private String sessionid;
	private int uid;
	private Dialog waitDialog;
	private ArrayList<BagInfo> weaponList;
	private String coinUrl;
	private ImageView img_qb;
	private ImageView img_csd;
	private TextView tv_balance,tv_csd;
	private RelativeLayout rl_qb;
	private RelativeLayout rl_csd;
	private ListView listView;
	private MyAdapter adapter;
	private Button btn_right;
	private TextView tv_name_csd;
	private String csdurl;
	/**
	 * csdnum, csdurl and csddes hold the weaponid 6 item taken out of the list. csdname doubles as
	 * the flag for whether that item was found.
	 */
	private int csdnum;
	private String csdname;
	private String csddes;
	private int coinid;
	/**
	 * coinid, coinnum and coinUrl come from the top level of the response, not from the item list,
	 * and feed the coin row and the detail screen.
	 */
	private int coinnum;
	/**
	 * Boxed and null until a successful response arrives. toUse forwards it as the "score" extra.
	 */
	private Float resetscore;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myself_bag);
		StatService.setSessionTimeOut(600);
		
		((TextView)findViewById(R.id.tv_headTitle)).setText("我的钱包");
		context=this;
		
		btn_right=(Button) findViewById(R.id.btn_right);
		btn_right.setText("收支明细");
		
		//用户基本信息--初始化
		uid=SharedPreferencesUtil.loadInt(context, "uid");
		sessionid=SharedPreferencesUtil.loadString(context, "sessionid");
		adapter=new MyAdapter(this);
		listView=(ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		img_qb=(ImageView) findViewById(R.id.img_qb);
		img_csd=(ImageView) findViewById(R.id.img_csd);
		rl_qb=(RelativeLayout) findViewById(R.id.rl_qb);
		rl_csd=(RelativeLayout) findViewById(R.id.rl_csd);
		tv_balance=(TextView) findViewById(R.id.tv_balance);
		tv_csd=(TextView) findViewById(R.id.tv_csd);
		tv_name_csd=(TextView) findViewById(R.id.tv_name_csd);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Reloading on every resume means balances are fetched again after returning from the
		// detail, use or history screens.
		getBagInfo();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_qb:
			// The coin balance is sent under the "price" extra key.
			toDeail("桥币",coinUrl,coinid,coinnum);
			break;
		default:
			break;
		}
	}

	/**
	 * 查询背包-调用InfoHandler
	 */
	@SuppressLint("HandlerLeak")
	private Handler InfoHandler=new Handler(){
		public void handleMessage(Message msg) {
			// The dialog is dismissed before branching, so every outcome closes it.
			DialogUtil.dismissDialog(waitDialog);
			if(msg.what==0){
				ImageCacheMgr.getInstance().loadImage(coinUrl, img_qb);
				rl_qb.setVisibility(View.VISIBLE);
				tv_balance.setText("余额："+coinnum);
				
				// The csd fields are set only when a weaponid 6 item has been found, so this row
				// is hidden otherwise.
				if(csdname!=null){
					ImageCacheMgr.getInstance().loadImage(csdurl, img_csd);
					rl_csd.setVisibility(View.VISIBLE);
					tv_name_csd.setText(csdname);
					tv_csd.setText("余额："+csdnum+"（"+csddes+"）");
				}else{
					rl_csd.setVisibility(View.GONE);
				}
				
				// This list no longer holds the weaponid 6 item. If the response had no list it is
				// null, and the adapter then shows zero rows.
				weaponList=(ArrayList<BagInfo>) msg.obj;
				adapter.notifyDataSetChanged();
			}else if(msg.what==9998){
				AuthUtil.loginOut(context);
			}else{
				Toast.makeText(context, "连接失败，请稍后重试！", Toast.LENGTH_LONG).show();
			}
		}
	};
	/**
	 * When NetUtil reports no network it returns at once, without a dialog, a message or a toast,
	 * and the screen keeps its previous data.
	 */
	private void getBagInfo() {
		try {
			if(!NetUtil.checkNet(this)){
				return;
			}
			waitDialog=DialogUtil.createLoadingDialog(context);
			waitDialog.show();
			
			// The request runs off the main thread. The results are stored in fields or passed in
			// the message, and the views are only updated through InfoHandler.
			new Thread(new Runnable() {
				public void run() {
					try {
						Map<String,Object> bodyMap=new HashMap<String, Object>();
						bodyMap.put("uid", uid);
						bodyMap.put("sessionid", sessionid);
						String msg=InterfaceUtil.sendRequest(context,"payment/mybag", bodyMap);
						RespMyBag resp=JsonUtil.deserializeObject(msg, RespMyBag.class, null);
						if("0000".equals(resp.getRcode())){
							ArrayList<BagInfo> list=resp.getD();
							coinUrl=resp.getUrl();
							coinnum=resp.getCoinnum();
							coinid=resp.getCoinid();
							resetscore=resp.getResetscore();
							// csdname is cleared first so that an item from an earlier response
							// does not stay visible when the new list lacks it.
							csdname=null;
							
							if(list!=null){
								// For example, with weaponids [3, 6, 7] the match is at i=1, the
								// csd fields take that item, and the list becomes [3, 7]. The
								// break stops after the first match, so a second weaponid 6 item
								// would stay in the list.
								for(int i=0;i<list.size();i++){
									if(list.get(i).getWeaponid()==6){
										csdname=list.get(i).getName();
										csdnum=list.get(i).getNum();
										csdurl=list.get(i).getUrl();
										csddes=list.get(i).getDes();
										list.remove(i);
										break;
									}
								}
							}
							// what=0 selects the success branch of InfoHandler, and obj carries
							// the trimmed list.
							InfoHandler.obtainMessage(0, list).sendToTarget();
						}else if("9998".equals(resp.getRcode())){
							InfoHandler.sendEmptyMessage(9998);
						}else{
							InfoHandler.sendEmptyMessage(-1);
						}
					} catch (Exception e) {
						// Any exception from the request or from parsing also sends -1, so the
						// dialog still closes and the failure toast appears.
						Log.e(TAG, "接口通讯异常", e);
						InfoHandler.sendEmptyMessage(-1);
						FaultCollectUtil.regAndSendErrRec(context, e);
					}
				}
			}).start();
		}catch (Exception e) {
			Log.e(TAG, "异常", e);
			FaultCollectUtil.regAndSendErrRec(context, e);
		}
	}
	
	/**
	 * 跳转到详情页面
	 * @param id
	 */
	private void toDeail(String title,String url,int id,int price){
		// title, url, id and price are the extra keys the detail screen receives.
		Intent it=new Intent(context, CardDetailActivity.class);
		it.putExtra("title", title);
		it.putExtra("url", url);
		it.putExtra("id", id);
		it.putExtra("price", price);
		startActivity(it);
	}
	
	/**
	 * 跳转到使用页面
	 * @param id
	 */
	private void toUse(String title,String url,int id,int price,int num){
		// Unlike toDeail, it also passes the item count and resetscore.
		Intent it=new Intent(context, CardUseActivity.class);
		it.putExtra("title", title);
		it.putExtra("url", url);
		it.putExtra("id", id);
		it.putExtra("price", price);
		it.putExtra("num", num);
		it.putExtra("score", resetscore);
		startActivity(it);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		HandlerUtil.stopHandler(InfoHandler);
	}
	
	//返回
	public void toBack(View v){
		finish();
	}
	
	//收支明细
	public void OnRight(View v){
		// The history screen receives uid and sessionid directly as extras.
		Intent it=new Intent(this, TradeHistoryActivity.class);
		it.putExtra("uid", uid);
		it.putExtra("sessionid", sessionid);
		startActivity(it);
	}
	
	/**
	 * 背包数据适配器
	 * 
	 */
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context context;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		public int getCount() {
			// weaponList stays null until the first successful response, which gives an empty list
			// rather than an exception.
			return weaponList!=null?weaponList.size():0;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Rows are recycled. A new row is inflated only when convertView is null, and its views
		 * are cached in a ViewHolder stored as the tag.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_item_right, null);
				holder.img = (ImageView) convertView.findViewById(R.id.img_portrait);
				holder.title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.msg = (TextView) convertView.findViewById(R.id.tv_lastMsg);
				holder.date = (TextView) convertView.findViewById(R.id.tv_date);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The shared row layout has a date field that this list does not use, so it is hidden
			// on each bind.
			holder.date.setVisibility(View.GONE);
			
			final BagInfo bag=weaponList.get(position);
			
			// A bag named "X" with num 3 shows as "X 数量3张".
			holder.title.setText(bag.getName()+" 数量"+bag.getNum()+"张");
			holder.msg.setText(bag.getDes());
			ImageCacheMgr.getInstance().loadImage(bag.getUrl(), holder.img);
			// The listener is set again on every bind, so a recycled row opens the item now at
			// this position rather than the item it showed before.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toUse(bag.getName(),bag.getUrl(),bag.getWeaponid(),bag.getPrice(),bag.getNum());
				}
			});
			return convertView;
		}
	}

	/**
	 * Holds one row's views so getView can skip repeated findViewById calls.
	 */
	public final class ViewHolder {
		public ImageView img;// 图标
		public TextView title;// 标题
		public TextView msg;// 描述
		public TextView date;// 时间
	}
}
