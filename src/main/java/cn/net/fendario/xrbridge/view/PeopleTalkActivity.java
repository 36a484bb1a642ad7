/*
 * Chat screen for one match: messages for the current match id (tid) and user id (uid) are read
 * from a local table and shown in a list, and a panel of fixed phrases can be appended into the
 * input box. Sending runs the request on a worker thread, which hands the parsed reply to
 * sendMsgHandler on the main thread; on success the text is stored locally and the list is
 * reloaded. A broadcast with action "PeopleTalkActivity" also reloads the list from the table.
 * When leaving, unsent input is saved to preferences under a key built from tid and uid, and the
 * next onCreate restores it and then deletes it.
 */
package cn.net.fendario.xrbridge.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.database.PeopleMsgTable;
import cn.net.fendario.xrbridge.entity.PeopleMsg;
import cn.net.fendario.xrbridge.entity.RespRcodeMsg;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.util.Cocos2dUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;
import cn.net.fendario.xrbridge.util.SysUtil;

import com.caltario.file.SharedPreferencesUtil;
import com.caltario.obj.Base64Util;
import com.caltario.text.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PeopleTalkActivity extends Activity
{
	/***log tag*/
	public static final String TAG = "PeopleTalkActivity";

	/***屏显列表*/
	public ListView talkListView;

	/***信息适配*/
	public MyAdapter adapter;

	/***信息列表*/
	public ArrayList<PeopleMsg> datas;

	/***常用语布局*/
	public RelativeLayout ll_useful;

	/***常用语列表 */
	public ListView usefulListView;

	/***常用语适配 */
	public UsefulAdapter usefulAdapter;

	/***常用语数据*/
	public ArrayList<String> usefulDatas;

	/***发送内容*/
	public EditText msgEditText;

	/***上下文*/
	private Context context;

	/***用户名*/
	private String uname;

	/***用户id*/
	private int uid;

	/***sessionid*/
	private String sessionid;

	/***比赛id*/
	private int tid;

	/***handler*/
	private Handler h;

	/***handler*/
	private Handler handler;

	/***信息表*/
	private PeopleMsgTable msgTable;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_people_talk);

		context = this;
		msgTable = new PeopleMsgTable(context);

		// tid is 0 when the intent has no "matchid" extra; together with uid it scopes both the
		// stored messages and the draft key.
		tid = getIntent().getIntExtra("matchid", 0);
		uname = SharedPreferencesUtil.loadString(this, "uname");
		uid = SharedPreferencesUtil.loadInt(this, "uid");
		sessionid = SharedPreferencesUtil.loadString(this, "sessionid");

		talkListView = (ListView) findViewById(R.id.talkListView);
		adapter = new MyAdapter(context);
		talkListView.setAdapter(adapter);

		ll_useful = (RelativeLayout) findViewById(R.id.ll_useful);
		usefulListView = (ListView) findViewById(R.id.usefulListView);
		usefulAdapter = new UsefulAdapter(context);
		usefulListView.setAdapter(usefulAdapter);

		msgEditText = (EditText) findViewById(R.id.msgContent);
		// The draft key has the form "talk_people,<tid>,<uid>", so match 12 and user 7 give
		// "talk_people,12,7"; goBack writes the same key.
		String saveMsg = SharedPreferencesUtil.loadString(this, "talk_people," + tid + "," + uid);
		if (!StringUtil.isEmptyOrNull(saveMsg))
		{
			msgEditText.setText(SysUtil.toDBC(saveMsg));
			// The cursor goes to the end of the restored draft, and the key is then deleted so the
			// draft is restored only once.
			msgEditText.setSelection(saveMsg.length());

			SharedPreferencesUtil.DeleteData(this, "talk_people," + tid + "," + uid);
		}

		IntentFilter itf = new IntentFilter();
		itf.addAction("PeopleTalkActivity");
		// This receiver is unregistered in onDestroy through SysUtil.unregister.
		registerReceiver(pushReceiver, itf);

		initEvent();
		// usefulDatas is still null here, so UsefulAdapter.getCount returns 0 until the list is
		// filled and notifyDataSetChanged below shows the phrases.
		getDatas();

		usefulDatas = new ArrayList<String>();
		usefulDatas.add("你们用什么叫牌体系，自然还是精确？");
		usefulDatas.add("这个叫品表示几张支持，点力什么范围？");
		usefulDatas.add("这个叫品什么含义？");
		usefulDatas.add("首攻长几？");
		usefulDatas.add("你们是大欢迎还是小欢迎？");
		usefulDatas.add("快出牌啊，我等的花儿都谢了");
		usefulAdapter.notifyDataSetChanged();

		usefulListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long id)
			{
				// A tapped phrase is appended to what is already typed rather than replacing it,
				// and the cursor then moves to the end.
				msgEditText.setText(SysUtil.toDBC(msgEditText.getText() + usefulDatas.get(position)));
				msgEditText.setSelection(msgEditText.getText().length());
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		SysUtil.unregister(this, pushReceiver);

		HandlerUtil.stopHandler(h);
		HandlerUtil.stopHandler(handler);
		HandlerUtil.stopHandler(sendMsgHandler);
		super.onDestroy();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	/**
	 * Any click on the input box, or any change of its focus, hides the phrase panel, so the panel
	 * and typing are not shown together.
	 */
	private void initEvent()
	{
		msgEditText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ll_useful.setVisibility(View.GONE);
			}
		});
		msgEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				ll_useful.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * For each match id that listByTid returns for this user, stored messages of every match other
	 * than the current tid are deleted; for example, ids [3, 5] with tid 5 delete match 3. The
	 * table is thus left holding only this match's chat for the user, and the list is then loaded.
	 */
	private void getDatas()
	{
		ArrayList<Integer> tids = msgTable.listByTid(uid);
		if (tids != null && tids.size() > 0)
		{
			for (int i = 0; i < tids.size(); i++)
			{
				if (tids.get(i) != tid)
				{
					msgTable.deleteByTid(tids.get(i), uid);
				}
			}
		}

		dataNotify();
	}

	private BroadcastReceiver pushReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("PeopleTalkActivity".equalsIgnoreCase(action))
			{
				dataNotify();
			}
		}
	};

	/**
	 * The whole list is reloaded from the table for (tid, uid) rather than appended to. Selecting
	 * index size scrolls to the last row, and a null list gives 0.
	 */
	private void dataNotify()
	{
		datas = msgTable.list(tid, uid);
		adapter.notifyDataSetChanged();
		talkListView.setSelection(datas != null ? datas.size() : 0);
	}

	private final Handler refreshHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			dataNotify();
		}
	};

	/**
	 * Runs on the main thread. what 1 carries the parsed reply, and -1 means the request or the
	 * parsing threw. sending is cleared first in both cases so that a new send can start.
	 */
	private final Handler sendMsgHandler = new Handler()
	{
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg)
		{
			sending = false;
			String msgContent = sentContent;
			switch (msg.what)
			{
			case 1:
				RespRcodeMsg res = (RespRcodeMsg) msg.obj;
				// "0000" counts as success: the text is stored under the sender name "我", and only
				// then is the list reloaded.
				if ("0000".equals(res.getRcode()))
				{
					msgTable.add(uid, tid, "我", msgContent);
					String current = msgEditText.getText().toString();
					// Only the sent prefix is removed from the box, so text typed while the
					// request was in flight stays; for example, sent "hi" with the box now holding
					// "hi there" leaves " there".
					if (current.startsWith(msgContent))
					{
						msgEditText.setText(current.substring(msgContent.length()));
						msgEditText.setSelection(msgEditText.getText().length());
					}

					dataNotify();
				}
				else if ("9945".equals(res.getRcode()))
				{
					SysUtil.showMsg(context, res.getMsg());
				}
				else
				{
					InterfaceUtil.defaultResultCode(context, res.getRcode());
				}
				break;
			case -1:
				Toast.makeText(context, R.string.server_error, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private boolean sending = false;

	/***已发送内容*/
	private String sentContent;

	/**
	 * Blank or whitespace-only input, and no network, both return without feedback from this
	 * method. Taps made while a send is in flight are ignored rather than queued.
	 */
	public void sendMsg(View v)
	{
		final String msgContent = msgEditText.getText().toString();
		if (msgContent == null || "".equals(msgContent.trim()))
		{
			return;
		}

		if (!NetUtil.checkNet(this))
		{
			return;
		}

		if (!sending)
		{
			// mark as sending before the thread starts so a second tap cannot send again
			sending = true;
			sentContent = msgContent;
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						Map<String, Object> bodyMap = new HashMap<String, Object>();
						bodyMap.put("uid", uid);
						bodyMap.put("sessionid", sessionid);
						bodyMap.put("matchid", tid);
						// The text is Base64-encoded from its bytes in the platform default
						// charset.
						bodyMap.put("msg", Base64Util.encode(msgContent.getBytes()));

						String json = InterfaceUtil.sendRequest(context, "https://api.cardgame.example/bs/", "people/msg", bodyMap);
						// Any exception thrown by the request or by parsing reaches the catch,
						// which posts -1 to the handler and records the error.
						RespRcodeMsg res = (RespRcodeMsg) JsonUtil.deserializeObject(json, RespRcodeMsg.class, null);
						sendMsgHandler.sendMessage(sendMsgHandler.obtainMessage(1, res));
					}
					catch (Exception e)
					{
						sendMsgHandler.sendEmptyMessage(-1);
						FaultCollectUtil.regAndSendErrRec(context, e);
					}
				}
			}).start();
		}
	}

	public void toBack(View v)
	{
		goBack();
	}

	/**
	 * Both the back button view and the back key come here. Non-empty input is saved as a draft
	 * under the key that onCreate reads, and Cocos2dUtil.notifyMsg(false) is called before
	 * finishing.
	 */
	private void goBack()
	{
		if (!StringUtil.isEmptyOrNull(msgEditText.getText().toString()))
		{
			SharedPreferencesUtil.saveString(context, "talk_people," + tid + "," + uid, msgEditText.getText().toString());
		}

		Cocos2dUtil.notifyMsg(false);
		finish();
	}

	private final Handler tHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			changeMatchOperators();
		}
	};

	/**
	 * The soft keyboard is hidden first, and the panel is toggled 100 ms later through tHandler.
	 */
	public void showOperators(View v)
	{
		InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		m.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		tHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				tHandler.sendEmptyMessage(0);
			}
		}, 100);
	}

	/**
	 * Only VISIBLE and GONE are toggled; INVISIBLE is left as it is.
	 */
	private void changeMatchOperators()
	{
		switch (ll_useful.getVisibility())
		{
		case View.VISIBLE:
			ll_useful.setVisibility(View.GONE);
			break;
		case View.GONE:
			ll_useful.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first back-key event (repeat count 0) is handled here; repeats from a long
		// press go to super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
		{
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public final class ViewHolder
	{
		public boolean me;

		public TextView msgContent;
	}

	public class MyAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;

		public MyAdapter(Context context)
		{
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			return datas != null ? datas.size() : 0;
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (convertView != null)
			{
				convertView.destroyDrawingCache();
			}
			PeopleMsg data = datas.get(position);
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.people_talk_item, null);
			holder.msgContent = (TextView) convertView.findViewById(R.id.msg);
			convertView.setTag(holder);

			// Each row is inflated fresh and shows "name:msg" passed through toDBC; for example,
			// name "我" and msg "ok" give "我:ok".
			holder.msgContent.setText(SysUtil.toDBC(data.name + ":" + data.msg));
			return convertView;
		}
	}

	class UsefulAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;

		public UsefulAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			return usefulDatas == null ? 0 : usefulDatas.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			UsefulViewHolder viewHolder = null;
			// Rows are recycled: a new view and holder are made only when convertView is null, and
			// otherwise the holder comes from the tag.
			if (convertView == null)
			{
				viewHolder = new UsefulViewHolder();
				convertView = inflater.inflate(R.layout.people_useful_item, null);
				viewHolder.des = (TextView) convertView.findViewById(R.id.des);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (UsefulViewHolder) convertView.getTag();
			}

			viewHolder.des.setText(usefulDatas.get(position));
			return convertView;
		}
	}

	class UsefulViewHolder
	{
		public TextView des;
	}
}
