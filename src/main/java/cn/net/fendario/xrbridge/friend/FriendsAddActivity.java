/*
 * Lets the user search other users by nickname, then open a profile or a request screen from the
 * results. onSearch checks the typed text, and getFriendsList shows a loading dialog and installs
 * a Handler. searchAddThread then runs searchAdd on a new thread, which posts the request, parses
 * the reply, stores matches in foundList and returns 0, the string "9998" or 1. The Handler,
 * running on the main thread, turns that value into a logout, a refreshed list or a failure toast.
 * MyAdapter and both click listeners read friendList, which only the Handler replaces.
 */
package cn.net.fendario.xrbridge.friend;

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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.FriendAdd;
import cn.net.fendario.xrbridge.entity.RespSearchAdd;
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

public class FriendsAddActivity extends Activity {

	private static final String TAG = "FriendsAddActivity";
	private Context context;
	/**
	 * Loaded from shared preferences in onCreate, sent with every search and passed to both
	 * screens opened from the list.
	 */
	private int uid = 0;
	private String sessionid;
	/**
	 * What the list shows; stays null until the first successful search, which MyAdapter.getCount
	 * treats as zero rows.
	 */
	private ArrayList<FriendAdd> friendList = null;
	private ArrayList<FriendAdd> foundList = null;// 工作线程取到的搜索结果，由handler换入friendList
	private MyAdapter adapter;
	private Handler handler;
	private ListView listView;
	private EditText et_search;
	private TextView tv_search_null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_firends_add);
		context = this;
		TextView tv_headTitle = (TextView) findViewById(R.id.tv_headTitle);
		tv_headTitle.setText("添加桥友");
		adapter = new MyAdapter(this);
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(FriendsAddActivity.this,
						FriendsInfoActivity.class);
				intent.putExtra("uid", uid);
				intent.putExtra("sessionid", sessionid);
				// The clicked position indexes friendList directly, which matches the rows because
				// getCount and getView read the same list.
				intent.putExtra("fid", friendList.get(position).getFid());
				startActivity(intent);
			}
		});
		et_search = (EditText) findViewById(R.id.et_search);
		tv_search_null = (TextView) findViewById(R.id.tv_search_null);
		uid = SharedPreferencesUtil.loadInt(context, "uid");
		sessionid = SharedPreferencesUtil.loadString(context, "sessionid");
	}
	
	/**
	 * 搜索
	 */
	public void onSearch(View v) {
		String fname = et_search.getText().toString();
		if (StringUtil.isEmptyOrNull(fname)) {
			Toast.makeText(getApplicationContext(), "请输入正确的桥友昵称！", Toast.LENGTH_LONG).show();
		} else {
			getFriendsList(fname);
		}
	}

	/**
	 * 按昵称搜索桥友
	 */
	private void getFriendsList(final String fname) {
		try {
			// When checkNet returns false nothing happens: no dialog, no request, no message.
			if (NetUtil.checkNet(this)) {
				final Dialog waitdialog = DialogUtil.createLoadingDialog(this);
				waitdialog.show();
				// 获取搜索结果
				handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						DialogUtil.dismissDialog(waitdialog);
						// SessionID过期登出
						if (msg.obj != null && msg.obj instanceof String && msg.obj.equals("9998")) {
							AuthUtil.loginOut(FriendsAddActivity.this);
						} else if (Integer.valueOf(msg.obj.toString()) == 0) {
							// Swapping lists here on the main thread keeps the adapter from seeing
							// friendList change while it draws.
							friendList = foundList;
							// An empty result still refreshes the adapter, which clears the rows
							// from the previous search.
							if (friendList == null || friendList.size() == 0) {
								tv_search_null.setVisibility(View.VISIBLE);
							} else {
								tv_search_null.setVisibility(View.GONE);
							}
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(getApplicationContext(), "搜索失败", Toast.LENGTH_SHORT).show();
						}
					}
				};
				searchAddThread(handler, fname);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void searchAddThread(final Handler handler, final String fname) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// msg.obj carries searchAdd's return value unchanged; what and the arg fields are
				// not used.
				Message msg = new Message();
				msg.obj = searchAdd(fname);
				handler.sendMessage(msg);
			}
		}).start();
	}

	public Object searchAdd(String fname) {
		try {
			Map<String, Object> bodyMap = new HashMap<String, Object>();
			bodyMap.put("uid", uid);
			bodyMap.put("sessionid", sessionid);
			bodyMap.put("fname", fname);
			// Both calls block on this worker thread; any exception, including one from calling
			// getRcode on a null resp, is caught below and ends in returning 1.
			String msg = InterfaceUtil.sendRequest(this, "friend/searchadd", bodyMap);
			RespSearchAdd resp = JsonUtil.deserializeObject(msg, RespSearchAdd.class, null);
			if ("0000".equals(resp.getRcode())) {
				// The result is kept aside here on the worker thread; the handler puts it into
				// friendList when it receives 0 and calls notifyDataSetChanged.
				foundList = resp.getFs();
				return 0;
			} else if ("9998".equals(resp.getRcode())) { // SessionID过期登出
				return resp.getRcode();
			}
		} catch (Exception e) {
			Log.e(TAG, "接口通讯异常", e);
			FaultCollectUtil.regAndSendErrRec(this, e);
		}
		// Reached for any rcode other than "0000" or "9998", and after an exception.
		return 1;
	}

	public void toBack(View view) {
		this.finish();
	}

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return friendList != null ? friendList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// No item objects or ids are offered; the click listeners read friendList by position
			// themselves.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * 显示搜索到的桥友
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are reused, so the child views are looked up once and kept in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_item_add, null);
				holder.img = (ImageView) convertView.findViewById(R.id.img_portrait);
				holder.title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.msg = (TextView) convertView.findViewById(R.id.tv_lastMsg);
				holder.btnDel = (Button) convertView.findViewById(R.id.btn_delete);
				holder.btnAdd = (Button) convertView.findViewById(R.id.btn_add);
				convertView.setTag(holder);// 绑定ViewHolder对象
			} else {
				holder = (ViewHolder) convertView.getTag();// 取出ViewHolder对象
			}

			FriendAdd friend = friendList.get(position);

			// 显示头像
			if (StringUtil.isEmptyOrNull(friend.getUrl())) {
				holder.img.setImageBitmap(ImgUtil.toRoundCorner(ImgUtil.getBitmapFromResources(FriendsAddActivity.this, R.drawable.img_default),
						20));
			} else {
				ImageCacheMgr.getInstance().loadImage(friend.getUrl(), holder.img, 20, FriendsAddActivity.this);
			}

			holder.title.setText(friend.getFname());
			// 显示最后一条消息
			if (StringUtil.isEmptyOrNull(friend.getExp())) {
				holder.msg.setVisibility(View.GONE);
			} else {
				holder.msg.setVisibility(View.VISIBLE);
				holder.msg.setText(friend.getExp());
			}

			// The listener is set again on every bind, so a recycled row's button uses the
			// position it now shows; btnDel is looked up but gets no listener here.
			holder.btnAdd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FriendsAddActivity.this, SendVerifyActivity.class);
					intent.putExtra("uid", uid);
					intent.putExtra("sessionid", sessionid);
					intent.putExtra("fid", friendList.get(position).getFid());
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	public final class ViewHolder {
		public ImageView img;
		public TextView title;
		public TextView msg;
		public Button btnDel;
		public Button btnAdd;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Passes only the handler from the latest search, or null if no search was started.
		HandlerUtil.stopHandler(handler);
	}
}
