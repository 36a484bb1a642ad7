/*
 * Recharge screen that shows the coin balance and two lists of coin packages, lets the user pick
 * one package across both lists, and starts payment for it. The "coinstr" and "wocoinstr" extras
 * are each split into RechargeItem lists, and each list is shown by a MyAdpter whose type matches
 * its ListView tag, 0 or 1. A tap on either list stores the row and the list tag in choose and
 * chooseType and refreshes both adapters, so only one check mark shows. getWeaponInfo fetches a
 * description on a worker thread, which infoHandler puts into tv_detail. recharge reads the stored
 * selection and starts PayDemoActivity or WoPayActivity.
 */
package cn.net.fendario.xrbridge.myself;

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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.alipay.PayDemoActivity;
import cn.net.fendario.xrbridge.entity.RechargeItem;
import cn.net.fendario.xrbridge.entity.RespWeaponInfo;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.util.AuthUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.ImageCacheMgr;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.ListViewUtil;
import cn.net.fendario.xrbridge.util.NetUtil;

import com.caltario.file.SharedPreferencesUtil;
import com.caltario.text.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RechargeActivity extends Activity {

	private static final String TAG = "RechargeActivity";
	private String url;
	private int id,price;
	private String detail;
	private TextView tv_detail,tv_wo;
	private List<RechargeItem> coinList,coinListWo;
	private MyAdpter adapter,adapterWo;
	private Context context;
	private Dialog waitDialog;
	/**
	 * choose is the row index and chooseType the list tag; the default 0,0 preselects the first
	 * row of the first list.
	 */
	private int choose=0,chooseType=0;

	private final OnItemClickListener listener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> av, View v, int position, long id) {
			choose=position;
			// The tag is the Integer 0 or 1 set on each ListView in onCreate, and this cast
			// depends on it.
			chooseType=(Integer)av.getTag();
			adapter.notifyDataSetChanged();
			adapterWo.notifyDataSetChanged();
		}
	};
	
	private int uid;
	private String sessionid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature( Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recharge);
		context=this;
		url=getIntent().getStringExtra("url");
		id=getIntent().getIntExtra("id",0);
		price=getIntent().getIntExtra("price",0);
		((TextView)findViewById(R.id.tv_headTitle)).setText("充值");
		TextView tv_name=(TextView) findViewById(R.id.tv_name);
		TextView tv_price=(TextView) findViewById(R.id.tv_price);
		ImageView iv_img=(ImageView) findViewById(R.id.iv_img);
		tv_detail=(TextView) findViewById(R.id.tv_detail);
		tv_wo=(TextView) findViewById(R.id.tv_wo);
		
		ImageCacheMgr.getInstance().loadImage(url, iv_img);
		
		tv_price.setText("余额："+price);
		tv_name.setText("桥币");
		String coinstr=getIntent().getStringExtra("coinstr");
		// Entries are separated by ";" and each holds "coins,money"; for example, "100,10;500,45"
		// gives 100 coins for 10 and 500 coins for 45. An entry that fails to parse is printed and
		// skipped, while the rest still load; with no extra, coinList stays null.
		if(!StringUtil.isEmptyOrNull(coinstr)){
			String[] coinstrs=coinstr.split(";");
			if(coinstrs!=null&&coinstrs.length>0){
				coinList=new ArrayList<RechargeItem>();
				for (int i = 0; i < coinstrs.length; i++) {
					try {
						String[] str=coinstrs[i].split(",");
						RechargeItem item=new RechargeItem();
						item.setCoinNum(Integer.valueOf(str[0]));
						item.setMoneyNum(Integer.valueOf(str[1]));
						coinList.add(item);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		coinstr=getIntent().getStringExtra("wocoinstr");
		if(!StringUtil.isEmptyOrNull(coinstr)){
			String[] coinstrs=coinstr.split(";");
			if(coinstrs!=null&&coinstrs.length>0){
				coinListWo=new ArrayList<RechargeItem>();
				for (int i = 0; i < coinstrs.length; i++) {
					try {
						String[] str=coinstrs[i].split(",");
						RechargeItem item=new RechargeItem();
						item.setCoinNum(Integer.valueOf(str[0]));
						// Money is parsed as a Double here, so a price such as "100,9.9" is
						// accepted in this list.
						item.setMoneyNum(Double.valueOf(str[1]));
						coinListWo.add(item);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// The heading for the second list is shown only when wocoinstr is non-empty.
			tv_wo.setVisibility(View.VISIBLE);
		}
		
		ListView listview=(ListView) findViewById(R.id.listView);
		adapter=new MyAdpter(coinList,0);
		listview.setAdapter(adapter);
		// These tags tell the shared listener which list was tapped and must match the adapter's
		// type for the check mark to line up.
		listview.setTag(0);
		ListViewUtil.setListViewHeightBasedOnChildren(listview,adapter);
		listview.setOnItemClickListener(listener);
		
		
		uid=SharedPreferencesUtil.loadInt(context, "uid");
		sessionid=SharedPreferencesUtil.loadString(context, "sessionid");
		
		ListView listviewWo=(ListView) findViewById(R.id.listViewWo);
		adapterWo=new MyAdpter(coinListWo,1);
		listviewWo.setAdapter(adapterWo);
		listviewWo.setTag(1);
		ListViewUtil.setListViewHeightBasedOnChildren(listviewWo,adapterWo);
		listviewWo.setOnItemClickListener(listener);

		uid=SharedPreferencesUtil.loadInt(context, "uid");
		sessionid=SharedPreferencesUtil.loadString(context, "sessionid");
		
		getWeaponInfo();
	}
	
	private Handler infoHandler = new Handler() {
		// Case 0 shows the detail text that the worker stored before sending; 9998 logs the user
		// out through AuthUtil; anything else shows a long retry toast.
		public void handleMessage(Message msg) {
			DialogUtil.dismissDialog(waitDialog);
			if (msg.what == 0) {
				tv_detail.setText(detail);
			} else if(msg.what == 9998){
				AuthUtil.loginOut(context);
			}else{
				Toast.makeText(context, "连接失败，请稍后重试！",Toast.LENGTH_LONG).show();
			}
		};
	};
	
	private void getWeaponInfo() {
		try {
			if (NetUtil.checkNet(RechargeActivity.this)) {
				waitDialog = DialogUtil.createLoadingDialog(context);
				waitDialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Map<String, Object> bodyMap = new HashMap<String, Object>();
							bodyMap.put("uid", uid);
							bodyMap.put("sessionid", sessionid);
							bodyMap.put("weaponid", id);
							String msg = InterfaceUtil.sendRequest(context,
									"payment/weaponinfo", bodyMap);
							RespWeaponInfo resp = JsonUtil
									.deserializeObject(msg,
											RespWeaponInfo.class, null);
							if ("0000".equals(resp.getRcode())) {
								// detail is assigned before the message is sent, so the handler
								// reads the new text.
								RechargeActivity.this.detail=resp.getDes();
								RechargeActivity.this.infoHandler
										.sendEmptyMessage(0);
							}else if("9998".equals(resp.getRcode())){
								RechargeActivity.this.infoHandler.sendEmptyMessage(9998);
							}  else {
								RechargeActivity.this.infoHandler
										.sendEmptyMessage(-1);
							}
						} catch (Exception e) {
							Log.e(TAG, "接口通讯异常", e);
							RechargeActivity.this.infoHandler
									.sendEmptyMessage(-1);
							FaultCollectUtil.regAndSendErrRec(context, e);
						}
					}
				}).start();
			}
		} catch (Exception e) {
			Log.e(TAG, "异常", e);
			FaultCollectUtil.regAndSendErrRec(context, e);
		}
	}
	
	public void toBack(View v){
		finish();
	}
	
	public void recharge(View v){
		// Nothing happens unless coinList exists; chooseType picks the list and the payment
		// activity, and choose indexes into it, with the price and coin count passed as extras.
		if(coinList!=null){
			if(chooseType==0){
				RechargeItem recharge=coinList.get(choose);
				Intent it=new Intent(context,PayDemoActivity.class);
				it.putExtra("price", recharge.getMoneyNum());
				it.putExtra("amount", recharge.getCoinNum());
				startActivity(it);
			}else{
				RechargeItem recharge=coinListWo.get(choose);
				Intent it=new Intent(context,WoPayActivity.class);
				it.putExtra("price", recharge.getMoneyNum());
				it.putExtra("amount", recharge.getCoinNum());
				startActivity(it);
			}
		}
	}
	
	public final class ViewHolder {
		public TextView tv_coin;
		public TextView tv_money;
		public ImageView img_choose;
	}
	
	/**
	 * A row shows the check mark only when its position equals choose and its type equals
	 * chooseType; for example, after tapping row 2 of the second list (choose=2, chooseType=1),
	 * row 2 of the first list stays unmarked.
	 */
	public class MyAdpter extends BaseAdapter {
		List<RechargeItem> list;
		int type;
		private LayoutInflater mInflater = LayoutInflater.from(context);

		public MyAdpter(List<RechargeItem> list,int type) {
			this.list = list;
			this.type=type;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows, so a missing intent extra gives an empty list
			// instead of an error.
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId carry no data; getView reads rows straight from list.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RechargeItem cp = list.get(position);
			ViewHolder holder;
			// New rows are inflated once and keep their views in a ViewHolder tag, and recycled
			// rows reuse it.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_item_recharge,
						null);
				holder.tv_coin = (TextView) convertView
						.findViewById(R.id.tv_coin);
				holder.tv_money = (TextView) convertView
						.findViewById(R.id.tv_money);
				holder.img_choose=(ImageView) convertView
						.findViewById(R.id.img_choose);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_coin.setText(cp.getCoinNum()+"桥币");
			holder.tv_money.setText("￥"+cp.getMoneyNum());
			
			// Visibility is set in both branches because a recycled row keeps its last state;
			// INVISIBLE keeps the icon's space so rows stay aligned.
			if(position==choose&&type==chooseType){
				holder.img_choose.setVisibility(View.VISIBLE);
			}else{
				holder.img_choose.setVisibility(View.INVISIBLE);
			}

			
			return convertView;
		}
	}

}
