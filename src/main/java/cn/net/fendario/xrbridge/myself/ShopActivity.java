/*
 * Store screen. On every resume it requests payment/store on a background thread, keeps the
 * recharge-card fields from the response and hands the item list to shopInfoHandler, which shows
 * the card image and balance and refreshes the list. Tapping the card row opens RechargeActivity
 * with the stored charge settings. Tapping an item opens CardBuyActivity with that item and the
 * current balance, and the header's right button opens GetRewardActivity. Dialog callbacks through
 * refreshActivity route their tag to recharging or the bag screen.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.RespShopInfo;
import cn.net.fendario.xrbridge.entity.ShopInfo;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.util.AuthUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.ImageCacheMgr;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.MyDialogListener;
import cn.net.fendario.xrbridge.util.NetUtil;

import com.baidu.mobstat.StatService;
import com.caltario.file.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 商城
 */
public class ShopActivity extends Activity implements View.OnClickListener,MyDialogListener {

	private static final String TAG = "ShopActivity";
	/**
	 * Tags that refreshActivity recognises.
	 */
	private static final String COIN_SHORT = "coin_short";
	private static final String MY_BAG = "my_bag";

	private Context context;
	private ListView listView;
	private MyAdapter adapter;
	private int coinid;//充值卡id
	private int coinnum;//余额
	private String coinconf;//充值配置
	private String wocoinconf;//联通充值配置
	private String coinUrl;//充值卡（图片）
	private int uid;
	private String sessionid;

	private ImageView img_qb;
	private TextView tv_balance;
	private RelativeLayout rl_qb;
	/** 商品列表 */
	private ArrayList<ShopInfo> shopList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myself_shop);
		StatService.setSessionTimeOut(600);
		((TextView) this.findViewById(R.id.tv_headTitle)).setText("商城");
		((Button) this.findViewById(R.id.btn_right)).setText("领取奖励");
		context = this;
		uid = SharedPreferencesUtil.loadInt(context, "uid");
		sessionid = SharedPreferencesUtil.loadString(context, "sessionid");
		adapter = new MyAdapter(this);
		listView = (ListView) this.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		img_qb = (ImageView) this.findViewById(R.id.img_qb);
		rl_qb = (RelativeLayout) this.findViewById(R.id.rl_qb);
		// Clicks on the card row go to onClick, and shopInfoHandler makes the row visible after a
		// successful load.
		rl_qb.setOnClickListener(this);
		tv_balance = (TextView) this.findViewById(R.id.tv_balance);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Reloading on each resume refreshes the balance and list after returning from the screens
		// this one opens.
		getShopInfo();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	public void OnRight(View v) {
		Intent it = new Intent(context, GetRewardActivity.class);
		startActivity(it);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_qb:
			recharge();
			break;
		default:
			break;
		}
	}

	/**
	 * 充值
	 */
	private void recharge(){
		// Uses the card fields from the last successful load. Before one arrives they are still
		// null or 0.
		Intent it = new Intent(context, RechargeActivity.class);
		it.putExtra("coinstr", coinconf);
		it.putExtra("wocoinstr", wocoinconf);
		it.putExtra("url", coinUrl);
		it.putExtra("id", coinid);
		it.putExtra("price", coinnum);
		startActivity(it);
	}
	/**
	 * 我的背包
	 */
	private void toMyBag(){
		Intent it = new Intent(context, MyPurseActivity.class);
		startActivity(it);
	}

	/**
	 * 商城
	 */
	private Handler shopInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DialogUtil.dismissDialog(shopInfoDialog);
			// The worker thread sets the coin fields before sending 0, so they are filled in
			// when this branch reads them; the new shopList arrives in msg.obj.
			if (msg.what == 0) {// 成功
				ImageCacheMgr.getInstance().loadImage(coinUrl,
						img_qb);
				rl_qb.setVisibility(View.VISIBLE);
				// Example: coinnum 120 shows as 余额：120.
				tv_balance.setText("余额："+coinnum);
				shopList = (ArrayList<ShopInfo>) msg.obj;
				adapter.notifyDataSetChanged();
			} else if (msg.what == 9998) {
				// An expired session sends the user through AuthUtil.loginOut.
				AuthUtil.loginOut(context);
			} else {// 失败
				Toast.makeText(context, "连接失败，请稍后重试！", Toast.LENGTH_LONG)
						.show();
			}
		}
	};

	/** 商城 */
	private Dialog shopInfoDialog;

	private void getShopInfo() {
		try {
			// No network means no dialog and no request.
			if (NetUtil.checkNet(this)) {
				shopInfoDialog = DialogUtil.createLoadingDialog(context);
				shopInfoDialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Map<String, Object> bodyMap = new HashMap<String, Object>();
							bodyMap.put("uid", uid);
							bodyMap.put("sessionid", sessionid);
							String msg = InterfaceUtil.sendRequest(context,
									"payment/store", bodyMap);
							RespShopInfo resp = (RespShopInfo) JsonUtil
									.deserializeObject(msg,
											RespShopInfo.class, null);
							if ("0000".equals(resp.getRcode())) {
								// shopList is handed to the handler and replaced on the UI
								// thread, where the adapter is told.
								coinUrl = resp.getUrl();
								coinnum = resp.getCoinnum();
								coinid = resp.getCoinid();
								coinconf = resp.getChargeconf();
								wocoinconf = resp.getWochargeconf();
								shopInfoHandler.obtainMessage(0, resp.getD()).sendToTarget();
							} else if ("9998".equals(resp.getRcode())) {
								shopInfoHandler.sendEmptyMessage(9998);
							} else {
								// Any other code posts -1 for the failure toast. The handler
								// closes the dialog in every case.
								shopInfoHandler.sendEmptyMessage(-1);
							}
						} catch (Exception e) {
							Log.e(TAG, "接口通讯异常", e);
							shopInfoHandler.sendEmptyMessage(-1);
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
	
	
	/**
	 * The coinUrl parameter hides the field of the same name; callers pass the item's own image
	 * URL. The balance at the time of the click goes along as coinnum.
	 */
	private void toBuyCard(String title, String coinUrl,
			int cardId, int price) {
		Intent it = new Intent(context, CardBuyActivity.class);
		it.putExtra("title", title);
		it.putExtra("url", coinUrl);
		it.putExtra("id", cardId);
		it.putExtra("price", price);
		it.putExtra("coinnum", coinnum);
		startActivity(it);
	}

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			// Reports no rows while shopList is still null, so getView is not asked for items
			// before the first load.
			return shopList != null ? shopList.size() : 0;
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
			// Reuses a recycled row through the ViewHolder stored in its tag, and inflates a new
			// row only when none is given.
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_item_right, null);
				holder.img = (ImageView) convertView
						.findViewById(R.id.img_portrait);
				holder.title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.msg = (TextView) convertView
						.findViewById(R.id.tv_lastMsg);
				holder.date = (TextView) convertView.findViewById(R.id.tv_date);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Store rows reuse a list layout but hide its date field.
			holder.date.setVisibility(View.GONE);
			final ShopInfo shop = shopList.get(position);
			// Example: an item named X priced 20 shows as X(20桥币/张).
			holder.title.setText(shop.getName()+"("+shop.getPrice()+"桥币/张)");
			holder.msg.setText(shop.getDes());
			ImageCacheMgr.getInstance().loadImage(shop.getUrl(),
					holder.img);
			// The listener is set on every bind, so a recycled row buys the item it now shows. The
			// item's weaponid is passed as the card id.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toBuyCard(shop.getName(),shop.getUrl(),shop.getWeaponid(),shop.getPrice());
				}
			});
			return convertView;
		}
	}

	public final class ViewHolder {
		public ImageView img;
		public TextView title;
		public TextView date;
		public TextView msg;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops shopInfoHandler after the activity's own teardown.
		HandlerUtil.stopHandler(shopInfoHandler);
	}

	public void toBack(View v) {
		finish();
	}

	@Override
	public void refreshActivity(String tag) {
		// Tags other than the two constants are ignored.
		if(COIN_SHORT.equals(tag)){
			recharge();
		}else if(MY_BAG.equals(tag)){
			toMyBag();
		}
	}

}
