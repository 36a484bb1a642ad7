/*
 * Lists the user's match reward entries and lets them claim one. onCreate loads uid and sessionid
 * from shared preferences and calls getinfo, which fetches payment/querymatchpoint on a worker
 * thread and swaps the result into list. Tapping a row whose status is 2 calls getReward, which
 * posts payment/getmatchpoint with that entry's type and marks it status 1 on success. Both
 * workers report through infoHandler, which closes infoDialog and then refreshes the adapter, logs
 * out, shows errormsg or shows a connection-failure toast according to the message code. MyAdapter
 * reads the shared list field directly on each bind.
 */
package cn.net.fendario.xrbridge.myself;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.QueryPoint;
import cn.net.fendario.xrbridge.entity.RespQueryPoint;
import cn.net.fendario.xrbridge.entity.RespRcodeMsg;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.util.AuthUtil;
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

/**
 * 领取奖励界面
 * Title: GetRewardActivity.java
 */
public class GetRewardActivity extends Activity {
	private static final String TAG = "GetRewardActivity";
	private Context context;
	private MyAdapter adapter;
	private String sessionid;//用户凭证
	private int uid = 0;//用户身份标识
	private Dialog infoDialog;
	/**
	 * Null until the first successful query, which MyAdapter.getCount treats as zero rows;
	 * getReward's worker sets an entry's status on it directly.
	 */
	private ArrayList<QueryPoint> list;
	/**
	 * Written by the getReward worker just before it sends message 9945, so infoHandler shows the
	 * server's text for that refusal.
	 */
	private String errormsg;//错误描述

	/**
	 * Message codes follow the server rcodes: 0 success, 9998 failed user check, 9945 claim
	 * refused with a message; -1 and anything else show the generic toast.
	 */
	private Handler infoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DialogUtil.dismissDialog(infoDialog);
			if (msg.what == 0) {
				adapter.notifyDataSetChanged();
			} else if (msg.what == 9998) {
				AuthUtil.loginOut(context);
			} else if (msg.what == 9945) {
				SysUtil.showMsg(context, errormsg);
			} else {
				Toast.makeText(context, "连接失败，请稍后重试！", Toast.LENGTH_LONG)
						.show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reward);
		// Sets the statistics session timeout to 10 * 60 = 600.
		StatService.setSessionTimeOut(10 * 60);
		TextView tv_title=(TextView) findViewById(R.id.tv_headTitle);
		tv_title.setText("我的奖励");
		context = this;
		uid = SharedPreferencesUtil.loadInt(context, "uid");
		sessionid = SharedPreferencesUtil.loadString(context, "sessionid");
		adapter = new MyAdapter(this);
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View view,
					int position, long id) {
				// Status 2 means claimable; a row with any other status ignores the tap.
				if (list.get(position).getStatus() == 2) {// 可获取状态
					getReward(position);
				}

			}
		});
		getinfo();
	}

	/**
	 * 获取奖励信息
	 */
	private void getinfo() {
		try {
			// Without a network no dialog is shown and list stays as it was, null on the first
			// load.
			if (NetUtil.checkNet(this)) {
				infoDialog = DialogUtil.createLoadingDialog(context);
				infoDialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Map<String, Object> bodyMap = new HashMap<String, Object>();
							bodyMap.put("uid", uid);
							bodyMap.put("sessionid", sessionid);
							String msg = InterfaceUtil.sendRequest(context,
									"payment/querymatchpoint", bodyMap);
							RespQueryPoint resp = JsonUtil.deserializeObject(
									msg, RespQueryPoint.class, null);
							if ("0000".equals(resp.getRcode())) {// 获取奖励信息成功
								// The list is replaced on the main thread. The adapter is told
								// on the main thread through message 0.
								final ArrayList<QueryPoint> newList = resp.getD();
								// post and sendEmptyMessage queue onto the same handler in this
								// order, so the assignment runs before message 0 calls
								// notifyDataSetChanged.
								infoHandler.post(new Runnable() {
									@Override
									public void run() {
										list = newList;
									}
								});
								infoHandler.sendEmptyMessage(0);
							} else if ("9998".equals(resp.getRcode())) {
								infoHandler.sendEmptyMessage(9998);// 用户验证失败
							} else {
								infoHandler.sendEmptyMessage(-1);// 获取失败
							}
						} catch (Exception e) {
							Log.e(TAG, "接口通讯异常", e);
							infoHandler.sendEmptyMessage(-1);// 获取失败
							FaultCollectUtil
									.regAndSendErrRec(context, e);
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
	 * 领取奖励
	 * @param position
	 */
	private void getReward(final int position) {
		try {
			if (NetUtil.checkNet(this)) {
				infoDialog = DialogUtil.createLoadingDialog(context);
				infoDialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Map<String, Object> bodyMap = new HashMap<String, Object>();
							bodyMap.put("uid", uid);
							bodyMap.put("sessionid", sessionid);
							// The server identifies the reward by the entry's type, read from list
							// at the tapped position.
							bodyMap.put("type", list.get(position).getType());
							String msg = InterfaceUtil.sendRequest(context,
									"payment/getmatchpoint", bodyMap);
							RespRcodeMsg resp = JsonUtil.deserializeObject(msg,
									RespRcodeMsg.class, null);
							if ("0000".equals(resp.getRcode())) {// 领取奖励成功
								// Only the local entry changes and the list is not fetched again;
								// message 0 redraws the row as claimed.
								list.get(position).setStatus(1);
								infoHandler.sendEmptyMessage(0);
							} else if ("9998".equals(resp.getRcode())) {
								infoHandler.sendEmptyMessage(9998);// 用户验证失败
							} else if ("9945".equals(resp.getRcode())) {
								errormsg = resp.getMsg();
								infoHandler.sendEmptyMessage(9945);// 失败
							} else {
								infoHandler.sendEmptyMessage(-1);// 获取失败
							}
						} catch (Exception e) {
							Log.e(TAG, "接口通讯异常", e);
							infoHandler.sendEmptyMessage(-1);// 获取失败
							FaultCollectUtil
									.regAndSendErrRec(context, e);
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
	 * 点击返回
	 * @param v
	 */
	public void toBack(View v) {
		this.finish();
	}

	/**
	 * Draws one row per entry in list; getItem and getItemId return placeholders, so the click
	 * listener works from list and the position instead.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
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
			ViewHolder holder = null;
			// A recycled row brings its ViewHolder in the tag, so inflating and view lookups
			// happen only for new rows.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_reward, null);
				holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				holder.tv_des = (TextView) convertView.findViewById(R.id.tv_des);
				holder.ll_r = (LinearLayout) convertView.findViewById(R.id.ll_r);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Status picks the name colour and row background: 1 claimed and 2 claimable share the
			// green text with different backgrounds, while 3 expired gets grey text.
			if (list.get(position).getStatus() == 1) {// 已领状态
				holder.tv_name.setTextColor(Color.parseColor("#ff6cb515"));
				holder.ll_r.setBackgroundResource(R.drawable.csd_11);
			} else if (list.get(position).getStatus() == 2) {// 可领状态
				holder.tv_name.setTextColor(Color.parseColor("#ff6cb515"));
				holder.ll_r.setBackgroundResource(R.drawable.csd_22);
			} else if (list.get(position).getStatus() == 3) {// 过期状态
				holder.tv_name.setTextColor(Color.parseColor("#ff8b8b8b"));
				holder.ll_r.setBackgroundResource(R.drawable.csd_33);
			}
			holder.tv_num.setText(Integer.toString(list.get(position).getNum()));
			holder.tv_name.setText(list.get(position).getTitle());
			holder.tv_date.setText(list.get(position).getMdate());
			// tv_des shows the expiry date, matching the holder's 有效期至 field.
			holder.tv_des.setText(list.get(position).getExpiredate());
			return convertView;
		}
	}

	/**
	 * Holds one row's views so getView can rebind them without calling findViewById again.
	 */
	public final class ViewHolder {
		public TextView tv_num;// 数量
		public TextView tv_name;// 赛事
		public TextView tv_date;// 时间
		public TextView tv_des;// 有效期至
		public LinearLayout ll_r;
	}

}
