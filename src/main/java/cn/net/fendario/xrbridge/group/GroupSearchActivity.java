/*
 * Searches groups by name and joins one from the results. onSearch checks the network and the
 * query, then groupSearch posts "group/search" on a worker thread. The handler stores the returned
 * image base url and group list and refreshes MyAdapter, whose rows build image URLs from that
 * base and the group id. A row's add button either joins at once through groupSearchAdd or, when
 * the group has a pwd, opens GroupVerifyActivity for a result. Worker threads only post numbered
 * messages, and the main-thread handler does every UI change.
 */
package cn.net.fendario.xrbridge.group;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.RespGroupSearch;
import cn.net.fendario.xrbridge.entity.RespRcode;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.util.AuthUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.ImageCacheMgr;
import cn.net.fendario.xrbridge.util.ImgUtil;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;

import com.caltario.file.SharedPreferencesUtil;
import com.caltario.text.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GroupSearchActivity extends Activity {
	private Context context;
	private int uid;
	private String sessionid;
	private EditText et_search;
	private MyAdapter adapter;
	private ListView listView;
	private TextView tv_search_null;
	private Dialog waitDialog;

	/**
	 * Stays null until the first successful search, and MyAdapter counts null as zero rows. Each
	 * search result replaces it whole on the main thread.
	 */
	private ArrayList<RespGroupSearch.GroupSearch> groupList = null;
	/**
	 * Base prefix from the last search reply. Image and group URLs append the gid and "&lut=0", so
	 * base "U" and gid 12 give "U12&lut=0".
	 */
	private String url;

	/**
	 * Holds the group chosen for a join with no pwd. The row click sets these before
	 * groupSearchAdd starts, and handler case 3 reads them to open GroupInfoActivity.
	 */
	private int gid;
	private String gname;
	private String gurl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.group_search);
		context = this;
		// Read once from shared preferences. Every request body carries them, and they are passed
		// on to the screens opened from here.
		uid = SharedPreferencesUtil.loadInt(context, "uid");
		sessionid = SharedPreferencesUtil.loadString(context, "sessionid");
		TextView tv_head = (TextView) findViewById(R.id.tv_headTitle);
		tv_head.setText("搜索群组");
		et_search = (EditText) findViewById(R.id.et_search);
		tv_search_null = (TextView) findViewById(R.id.tv_search_null);
		adapter = new MyAdapter(this);
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
	}

	/**
	 * Shows the loading dialog and starts a search only when the network check passes and the
	 * trimmed query is non-empty. Otherwise it toasts a reason.
	 */
	public void onSearch(View v) {
		try {
			if (!NetUtil.checkNetAvailable(this)) {
				showMsg(getResources().getString(R.string.net_error));
			} else {
				String search = et_search.getText().toString().trim();
				if (!StringUtil.isEmptyOrNull(search)) {
					// Kept in a field because the handler dismisses it when the worker's message
					// arrives.
					waitDialog = DialogUtil.createLoadingDialog(this);
					waitDialog.show();
					groupSearch(search);
				} else {
					showMsg("请输入群组名称！");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Treating a null list as zero rows lets the ListView bind in onCreate before any
			// search has run.
			return groupList != null ? groupList.size() : 0;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates and tags a ViewHolder only for a new row. Recycled rows reuse the tagged
			// views.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.group_search_item,
						null);
				holder.img = (ImageView) convertView
						.findViewById(R.id.img_portrait);
				holder.title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.btnAdd = (Button) convertView.findViewById(R.id.btn_add);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// With no base URL, a bundled default image is rounded with radius 20. Otherwise
			// ImageCacheMgr loads the gid-based URL with the same radius.
			if (StringUtil.isEmptyOrNull(url)) {
				Bitmap bitmap = ImgUtil
						.getBitmapFromResources(GroupSearchActivity.this,
								R.drawable.img_default);
				holder.img.setImageBitmap(ImgUtil.toRoundCorner(bitmap, 20));
			} else {
				String newurl = url
						+ groupList.get(position).getGid() + "&lut=0";
				ImageCacheMgr.getInstance().loadImage(newurl, holder.img, 20,
						GroupSearchActivity.this);
			}

			// The listener is set again on every bind, so a recycled row acts on its current
			// position and not the one it first showed.
			holder.btnAdd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// 判断是否需要口令
					if (StringUtil.isEmptyOrNull(groupList.get(position)
							.getPwd())) {
						// 不需要口令
						gid = groupList.get(position).getGid();
						// These fields must be filled before the request starts, because handler
						// case 3 reads them when the reply arrives.
						gname = groupList.get(position).getGname();
						gurl = url + groupList.get(position).getGid() + "&lut=0";
						groupSearchAdd(gid);
					} else {
						// A group with a pwd goes through GroupVerifyActivity under request code
						// 1. onActivityResult closes this screen when that join succeeds.
						Intent intent = new Intent(GroupSearchActivity.this,
								GroupVerifyActivity.class);
						intent.putExtra("uid", uid);
						intent.putExtra("sessionid", sessionid);
						intent.putExtra("gid", groupList.get(position).getGid());
						intent.putExtra("gname", groupList.get(position)
								.getGname());
						intent.putExtra("gurl", url
								+ groupList.get(position).getGid() + "&lut=0");
						intent.putExtra("pwd", groupList.get(position).getPwd());
						startActivityForResult(intent, 1);
					}
				}
			});

			holder.title.setText(groupList.get(position).getGname());

			return convertView;
		}

	}

	public final class ViewHolder {
		public ImageView img;
		public TextView title;
		public Button btnAdd;
	}

	/**
	 * Maps the reply on a worker thread. Rcode "0000" posts message 0 carrying the response,
	 * "9998" posts 2, and any other rcode or any exception, including a failed parse, falls
	 * through to message 1.
	 */
	public void groupSearch(final String gname) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, Object> bodyMap = new HashMap<String, Object>();
					bodyMap.put("uid", uid);
					bodyMap.put("sessionid", sessionid);
					bodyMap.put("gname", gname);
					String msg = InterfaceUtil.sendRequest(
							GroupSearchActivity.this, "group/search", bodyMap);
					RespGroupSearch resp = JsonUtil.deserializeObject(msg,
							RespGroupSearch.class, null);
					if ("0000".equals(resp.getRcode())) {
						handler.obtainMessage(0, resp).sendToTarget();
						return;
					}else if("9998".equals(resp.getRcode())){
						handler.sendEmptyMessage(2);
						return ;
					}
				} catch (Exception e) {
					Log.e("group/search", "接口通讯异常", e);
					FaultCollectUtil.regAndSendErrRec(
							GroupSearchActivity.this, e);
				}
				handler.sendEmptyMessage(1);
			}
		}).start();
	}

	/**
	 * Rcode "0000" posts 3, "9998" posts 2 and "9934" posts 5. Any other rcode or exception falls
	 * through to 4.
	 */
	public void groupSearchAdd(final int gid) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, Object> bodyMap = new HashMap<String, Object>();
					bodyMap.put("uid", uid);
					bodyMap.put("sessionid", sessionid);
					bodyMap.put("gid", gid);
					String msg = InterfaceUtil.sendRequest(
							GroupSearchActivity.this, "group/searchadd",bodyMap);
					RespRcode resp = JsonUtil.deserializeObject(msg,
							RespRcode.class, null);
					if ("0000".equals(resp.getRcode())) {
						handler.sendEmptyMessage(3);
						return;
					} else if ("9998".equals(resp.getRcode())) {
						handler.sendEmptyMessage(2);
						return;
					} else if ("9934".equals(resp.getRcode())) {
						handler.sendEmptyMessage(5);
						return;
					}
				} catch (Exception e) {
					Log.e("group/searchadd", "接口通讯异常", e);
					FaultCollectUtil.regAndSendErrRec(
							GroupSearchActivity.this, e);
				}
				handler.sendEmptyMessage(4);
			}
		}).start();
	}

	/**
	 * Dismissing the dialog before the switch means every message code, including unknown ones,
	 * takes the loading dialog down.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			DialogUtil.dismissDialog(waitDialog);
			switch (msg.what) {
			case 0:
				RespGroupSearch resp = (RespGroupSearch) msg.obj;
				// The base URL and the list are replaced together, so getView pairs each gid with
				// the base from the same reply. The empty-result label shows when the list is null
				// or empty.
				url = resp.getUrl();
				groupList = resp.getGs();
				if (groupList == null || groupList.size() == 0) {
					tv_search_null.setVisibility(View.VISIBLE);
				} else {
					tv_search_null.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				break;
			case 1:
				showMsg("搜索失败！");
				break;
			case 2:
				AuthUtil.loginOut(GroupSearchActivity.this);
				break;
			case 3:
				showMsg("操作成功！");
				// Opens the joined group with the fields saved at click time. It then finishes, so
				// Back does not return to the search.
				Intent it = new Intent(GroupSearchActivity.this,
						GroupInfoActivity.class);
				it.putExtra("uid", uid);
				it.putExtra("sessionid", sessionid);
				it.putExtra("gid", gid);
				it.putExtra("gname", gname);
				it.putExtra("gurl", gurl);
				startActivity(it);
				finish();
				break;
			case 4:
				showMsg("操作失败，请稍后重试！");
				break;
			case 5:
				showMsg("群组成员已达上限！");
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 with result 1 is what GroupVerifyActivity returns after a successful join, so
		// the search closes with it.
		if (requestCode == 1 && resultCode == 1) {
			// 口令申请成功
			finish();
		}
	}

	private void showMsg(String str) {
		Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
	}

	public void toBack(View view) {
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Worker threads started here may still post after the screen is gone, so the handler is
		// handed to HandlerUtil.stopHandler.
		HandlerUtil.stopHandler(handler);
	}
}
