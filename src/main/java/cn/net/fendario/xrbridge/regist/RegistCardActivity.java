/*
 * Shows a screen where the user picks a bidding system and can join recommended groups. onCreate
 * reads uid and sessionid from the intent, sets up two lists and calls loadDatas. loadDatas
 * fetches the systems, the groups and the current choice on a worker thread, then posts to
 * handler, which attaches the adapters. Tapping a system row sends that choice to the server and
 * moves the check mark once the server accepts it. A group's add button runs addGroups. Worker
 * threads hand their results to Handlers created on the main thread, and toMain moves on only
 * after a choice exists.
 */
package cn.net.fendario.xrbridge.regist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.MainTabActivity;
import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.WebActivity;
import cn.net.fendario.xrbridge.entity.Bidsystem;
import cn.net.fendario.xrbridge.entity.RecomendGroups;
import cn.net.fendario.xrbridge.entity.RespGroupSearchAdd;
import cn.net.fendario.xrbridge.entity.RespListBidsystem;
import cn.net.fendario.xrbridge.entity.RespLogin;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.group.GroupDao;
import cn.net.fendario.xrbridge.util.AuthUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RegistCardActivity extends Activity {
	protected ListView gListView;
	/**
	 * Kept as a field so the inner adapters, handlers and threads can use the activity as a
	 * Context for toasts, the DAO and requests.
	 */
	private Context context = this;
	/**
	 * Filled only by a successful loadDatas and null until then; MyAdapter counts null as zero
	 * rows.
	 */
	protected ArrayList<Bidsystem> datas;
	private ArrayList<RecomendGroups> groups;
	public int uid;
	public String sessionid;
	protected ListView listView;
	private MyAdapter adapter;
	private GroupAdapter gAdapter;
	private GroupDao dao;
	/**
	 * Server code of the chosen bidding system. It comes from loadDatas and is replaced after a
	 * successful change. It decides which row shows the check mark and whether toMain may proceed.
	 */
	public String mybs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.regist_card);
		// Falls back to 0 when the intent carries no uid; that value is still sent in every
		// request.
		uid = this.getIntent().getIntExtra("uid", 0);
		sessionid = this.getIntent().getStringExtra("sessionid");
		TextView tv = (TextView) this.findViewById(R.id.tv_headTitle);
		tv.setText("选择约定卡");
		listView = (ListView) this.findViewById(R.id.listBs);
		// The click listener is attached here, but no adapter is set yet, so both lists stay empty
		// until handler receives what 1.
		listView.setOnItemClickListener(listener);
		adapter = new MyAdapter(this);
		gListView = (ListView) this.findViewById(R.id.listGroup);
		gAdapter = new GroupAdapter(this);
		dao = new GroupDao(context);
		loadDatas();
	}

	// Selecting a bidding system sends it to the server as the user's choice
	private final AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> av, View v, int position, long id) {
			if (NetUtil.checkNet(RegistCardActivity.this)) {
				final Bidsystem b = datas.get(position);
				// Built inside onItemClick, which runs on the main thread, so its messages are
				// handled there and may touch the adapter.
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 1:
							RespLogin res = (RespLogin) msg.obj;
							// Only "0000" commits the choice. Any other code goes to
							// InterfaceUtil.defaultResultCode and mybs keeps its old value.
							if ("0000".equals(res.getRcode())) {
								// Uses the Bidsystem captured at click time, so the tapped row is
								// applied even if datas is replaced while the request is in
								// flight.
								mybs = b.bs;
								adapter.notifyDataSetChanged();
							} else {
								InterfaceUtil.defaultResultCode(
										RegistCardActivity.this,
										res.getRcode());
							}
							break;
						// Sent only when the request or its parsing throws.
						case -1:
							Toast.makeText(RegistCardActivity.this, "修改失败！",
									Toast.LENGTH_SHORT).show();
							break;
						}
					}
				};
				new Thread(new Runnable() {

					@Override
					public void run() {
						Map<String, Object> map = new HashMap<String, Object>();
						try {
							map.put("uid", uid);
							map.put("sessionid", sessionid);
							map.put("sys", b.bs);
							String json = InterfaceUtil.sendRequest(
									RegistCardActivity.this,
									"bid/changebidsystem", map);
							RespLogin res = JsonUtil.deserializeObject(json,
									RespLogin.class, null);
							Message msg = Message.obtain(handler, 1, res);
							msg.sendToTarget();
						} catch (Exception e) {
							Message msg = Message.obtain(handler, -1);
							msg.sendToTarget();
							Log.e("changebidsystem", "接口通讯异常", e);
							FaultCollectUtil.regAndSendErrRec(
									RegistCardActivity.this, e);
						}
					}
				}).start();
			}
		}
	};

	/**
	 * Main-thread receiver for loadDatas: what 1 attaches both adapters, what 0 shows msg.obj as a
	 * toast, and what 9998 logs the user out.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Setting the adapters here rather than in onCreate means rows first appear only
				// after datas and groups have been assigned.
				listView.setAdapter(adapter);
				gListView.setAdapter(gAdapter);
				break;
			case 0:
				Toast.makeText(RegistCardActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			case 9998:
				AuthUtil.loginOut(RegistCardActivity.this);
				break;
			}
		}
	};

	public void loadDatas() {
		// Without a network it only shows a toast. Nothing retries, so the lists stay empty.
		if (!NetUtil.checkNetAvailable(this)) {
			Toast.makeText(this, R.string.net_error, Toast.LENGTH_SHORT).show();
		} else {
			new Thread(new Runnable() {
				public void run() {
					try {
						Map<String, Object> bodyMap = new HashMap<String, Object>();
						bodyMap.put("uid", uid);
						bodyMap.put("sessionid", sessionid);
						String json = InterfaceUtil.sendRequest(
								RegistCardActivity.this, "ucenter/listbidsystem",
								bodyMap);
						//解析报文
						RespListBidsystem res = (RespListBidsystem) JsonUtil
								.deserializeObject(json,
										RespListBidsystem.class, null);
						// "0000" stores all three fields before posting what 1, so the adapters
						// read complete data. "9998" forces logout, and any other code is shown
						// with its value.
						if ("0000".equals(res.getRcode())) {
							datas = res.getDatas();
							groups = res.getGroups();
							mybs = res.getMybs();
							handler.sendEmptyMessage(1);
						} else if ("9998".equals(res.getRcode())) {
							Message msg = new Message();
							msg.what = 9998;
							handler.sendMessage(msg);
						}else {
							Message msg = handler.obtainMessage(0,
									"连接失败，请稍后重试，返回码：" + res.getRcode());
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						// A thrown exception, including a failed parse, gives a generic message
						// and is also reported through FaultCollectUtil.
						Message msg = handler.obtainMessage(0,
								"连接失败，请稍后重试！");
						handler.sendMessage(msg);
						Log.e("listbidsystem", "接口通讯异常", e);
						FaultCollectUtil
								.regAndSendErrRec(RegistCardActivity.this, e);
					}
				}
			}).start();
		}
	}

	/**
	 * Binds datas to the system list. getItem and getItemId return null and 0, so click code reads
	 * datas directly by position.
	 */
	private final class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return (datas != null) ? datas.size() : 0;
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.card_item, null);
				holder.bs = (TextView) convertView.findViewById(R.id.bs);
				holder.choose = (ImageView) convertView.findViewById(R.id.choose);
				holder.more = (TextView) convertView.findViewById(R.id.more);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.bs.setText(datas.get(position).name);
			// equalsIgnoreCase returns false for a null mybs, so no row is checked until a choice
			// is known. For example, bs "SAYC" matches mybs "sayc".
			if (datas.get(position).bs.equalsIgnoreCase(mybs))
				holder.choose.setVisibility(View.VISIBLE);
			else
				holder.choose.setVisibility(View.INVISIBLE);
			// The listener is set on every bind, so a recycled row opens the page for its current
			// position, not the one it was first built for.
			holder.more.setOnClickListener(new View.OnClickListener() {
				// Opens the description page of the bidding system
				public void onClick(View v) {
					Bidsystem b = datas.get(position);
					Intent intent = new Intent(RegistCardActivity.this,
							WebActivity.class);
					intent.putExtra("title", b.name);
					// The page address is the site prefix plus b.url plus "?uid=" and the user id,
					// for example ".../web/abc.html?uid=12".
					intent.putExtra("url", "http://www.cardgame.example/web/"
							+ b.url+"?uid="+uid);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	public final class ViewHolder {
		public TextView bs;
		public ImageView choose;
		public TextView more;
	}

	/**
	 * Does nothing while mybs is null, which keeps the user here until a choice is loaded or made.
	 */
	public void toMain(View v) {
		if (mybs != null) {
			Intent intent = new Intent(this, MainTabActivity.class);
			intent.putExtra("uid", uid);
			intent.putExtra("sessionid", sessionid);
			startActivity(intent);
			finish();
		}
	}

	public void toBack(View v) {
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		HandlerUtil.stopHandler(handler);
	}

	private Dialog waitdialog;

	/**
	 * Main-thread receiver for addGroups. It always closes the loading dialog first. what 0
	 * (success) refreshes the group list so the joined row turns gray, and what 1 only shows the
	 * error text.
	 */
	protected Handler listBidsystemHandler = new Handler() {
		public void handleMessage(Message msg) {
			DialogUtil.dismissDialog(waitdialog);
			switch (msg.what) {
			case 0:
				gAdapter.notifyDataSetChanged();
				Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:
				Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

	/**
	 * Binds groups to the recommended-group list, with an add button per row whose look follows
	 * isAdd.
	 */
	private final class GroupAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public GroupAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return (groups != null) ? groups.size() : 0;
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			GroupViewHolder holder;
			if (convertView == null) {
				holder = new GroupViewHolder();
				convertView = mInflater.inflate(R.layout.recomend_group_item, null);
				holder.tv_gname = (TextView) convertView
						.findViewById(R.id.tv_gname);
				holder.btn_add = (Button) convertView.findViewById(R.id.btn_add);
				// Saves the button's default background the first time the row is built, so a
				// recycled row can get it back when it shows a group not yet joined.
				holder.addBg = holder.btn_add.getBackground();
				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
			holder.tv_gname.setText(groups.get(position).getName());
			// A joined group gets the gray background. Otherwise the saved default is restored,
			// because a recycled view may still be gray.
			if (groups.get(position).isAdd()) {
				holder.btn_add.setBackgroundResource(R.drawable.btn_gray);
			} else {
				holder.btn_add.setBackgroundDrawable(holder.addBg);
			}
			holder.btn_add.setOnClickListener(new View.OnClickListener() {
				// Joins the recommended group unless already joined
				public void onClick(View v) {
					// Ignores taps on groups already joined, so the join request is not sent twice
					// for one group.
					if (!groups.get(position).isAdd()) {
						addGroups(groups.get(position).getName(),
								groups.get(position).getGid(), position);
					}
				}
			});
			return convertView;
		}
	}

	public final class GroupViewHolder {
		public TextView tv_gname;
		public Button btn_add;
		public Drawable addBg;
	}

	/**
	 * Shows a loading dialog, then on a worker thread asks the server to add the user to gid. It
	 * reports the result through listBidsystemHandler, which closes the dialog.
	 */
	private void addGroups(final String gname, final int gid,
			final int position) {
		try {
			if (NetUtil.checkNet(this)) {
				// Stored in a field so listBidsystemHandler can close it when the result arrives.
				waitdialog = DialogUtil.createLoadingDialog(context);
				waitdialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Map<String, Object> bodyMap = new HashMap<String, Object>();
							bodyMap.put("uid", uid);
							bodyMap.put("sessionid", sessionid);
							// gid is sent as a string, while uid goes in as an Integer.
							bodyMap.put("gid", gid + "");
							Message msg;
							String json = InterfaceUtil
									.sendRequest(context, "group/searchadd", bodyMap);
							RespGroupSearchAdd res = (RespGroupSearchAdd) JsonUtil
									.deserializeObject(json, RespGroupSearchAdd.class,
											null);
							if ("0000".equals(res.getRcode())) {
								msg = listBidsystemHandler.obtainMessage(0, "添加成功！");
								// The local DAO record and the isAdd flag are updated before the
								// message is sent, so the refresh triggered by what 0 already sees
								// the group as joined.
								dao.add(gid, gname, res.getUrl(), uid);
								groups.get(position).setAdd(true);
							} else if ("9934".equals(res.getRcode())) {
								msg = listBidsystemHandler.obtainMessage(1, "群组成员已达上限！");
							} else {
								msg = listBidsystemHandler.obtainMessage(1, "添加失败！");
							}
							listBidsystemHandler.sendMessage(msg);
						} catch (Exception e) {
							Message msg = listBidsystemHandler.obtainMessage(1,
									"连接失败，请稍后重试！");
							listBidsystemHandler.sendMessage(msg);
							FaultCollectUtil.regAndSendErrRec(context, e);
						}
					}
				}).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
