/*
 * Shows the comments for one item, identified by the `pbnid` intent extra, from a local
 * `CommentTable`, polls the server for new ones every five seconds while resumed, and posts the
 * user's own comment. `comment()` runs each request on a new thread: an empty message is a poll, a
 * non-empty one is a user send. Each result is posted to `handler` on the main thread, which saves
 * the returned `lasttime`, stores unseen comments and reloads the list. The timer is created in
 * `onResume` and cancelled in `onPause`, on screen-off, on rcode "9998" and in `onDestroy`.
 */
package cn.net.fendario.xrbridge.myself;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.database.CommentTable;
import cn.net.fendario.xrbridge.entity.Comment;
import cn.net.fendario.xrbridge.entity.RespCommentPbn;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.ImageCacheMgr;
import cn.net.fendario.xrbridge.util.ImgUtil;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;
import cn.net.fendario.xrbridge.util.SysUtil;

import com.baidu.mobstat.StatService;
import com.caltario.file.SharedPreferencesUtil;
import com.caltario.text.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 类名称：CommentActivity
 * 类描述：评论
 */
public class CommentActivity extends Activity {
	private Context context;
	private ListView listView;
	private EditText msgExt;
	private CommentTable cdao;
	private ArrayList<Comment> commentList = new ArrayList<Comment>();
	private CommentsAdapter commentsAdapter;
	public int uid;
	public String sessionid;
	public int pbnid;
	private Timer timer;
	/**
	 * Prefix of the preference key; `pbnid` is appended so each item keeps its own `lasttime`,
	 * which the next request sends back.
	 */
	private static final String COMMENT_KEY = "comment_pbn";
	private ArrayList<Comment> resultList = new ArrayList<Comment>();
	/**
	 * True while a user send is in flight; set in the worker under the activity lock and cleared
	 * on the main thread, hence volatile.
	 */
	private volatile boolean sending = false;
	private String sentStr;// 正在发送的评论

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_comments);

		StatService.setSessionTimeOut(600);

		cdao = new CommentTable(this);
		context = this;
		msgExt = (EditText) findViewById(R.id.msgContent);
		TextView txtTitle = (TextView) findViewById(R.id.tv_headTitle);
		txtTitle.setText("评论");

		uid = SharedPreferencesUtil.loadInt(context, "uid");
		sessionid = SharedPreferencesUtil.loadString(context, "sessionid");

		Intent intent = getIntent();
		pbnid = intent.getIntExtra("pbnid", 0);

		listView = (ListView) findViewById(R.id.listView);
		commentsAdapter = new CommentsAdapter(this);
		// The adapter reads the `commentList` field directly, so reassigning it and calling
		// `notifyDataSetChanged()` is enough to refresh the list.
		commentList = cdao.list(pbnid);
		listView.setAdapter(commentsAdapter);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		// Registered here and unregistered in `onDestroy`, so the two calls must stay paired.
		registerReceiver(mScreenReceiver, filter);
	}

	private void createTimer() {
		// The null check keeps at most one timer alive; `cancelTimer()` nulls the field so the
		// next `onResume` can create a fresh one.
		if (timer == null) {
			TimerTask tt = new TimerTask() {
				@Override
				public void run() {
					comment("");
				}
			};
			timer = new Timer();
			// First poll after 1 ms, then every 5000 ms on the timer thread; each tick starts
			// another worker thread through `comment("")`.
			timer.schedule(tt, 1, 5000);
		}
	}

	public void sendMsg(View v) {
		String msgStr = msgExt.getText().toString().trim();
		// Trimming before the check means input made only of whitespace sends nothing.
		if (msgStr != null && !"".equals(msgStr)) {
			if (NetUtil.checkNetAvailable(CommentActivity.this) == false) {
				Toast.makeText(this, R.string.net_error, Toast.LENGTH_SHORT).show();
			} else {
				comment(msgStr);
			}
		}
	}

	private void comment(final String msgStr) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Polls skip the guard so polling continues during a send, while a second send
					// started before the first answers returns silently.
					if (!"".equals(msgStr)) {
						synchronized (CommentActivity.this) {
							if (sending) {
								return;
							}
							sending = true;
							sentStr = msgStr;
						}
					}
					Map<String, Object> bodyMap = new HashMap<String, Object>();
					bodyMap.put("uid", uid);
					bodyMap.put("sessionid", sessionid);
					bodyMap.put("pbnid", pbnid);
					bodyMap.put("msg", msgStr);
					bodyMap.put("lasttime", SharedPreferencesUtil.loadInt(CommentActivity.this, COMMENT_KEY + pbnid));

					String msg = InterfaceUtil.sendRequest(CommentActivity.this, "comment/pbncomment", bodyMap);

					RespCommentPbn resp = JsonUtil.deserializeObject(msg, RespCommentPbn.class, null);
					// Codes: 3 for send success, 1 for poll success, 2 for send failure, 0 for
					// poll failure; only 2 and 3 clear `sending`.
					if (!"".equals(msgStr)) {
						handler.sendMessage(handler.obtainMessage(3, resp));
					} else {
						handler.sendMessage(handler.obtainMessage(1, resp));
					}
				} catch (Exception e) {
					Log.e("comment", "接口通讯异常", e);
					FaultCollectUtil.regAndSendErrRec(CommentActivity.this, e);
					if (!"".equals(msgStr)) {
						handler.sendMessage(handler.obtainMessage(2, null));
					} else {
						handler.sendMessage(handler.obtainMessage(0, null));
					}
				}
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Cleared before the null check so a failed send, which carries no response, still
			// allows the next send.
			if (msg.what == 2 || msg.what == 3) {
				sending = false;
			}
			RespCommentPbn resp = (RespCommentPbn) msg.obj;
			if (resp == null) {
				return;
			}
			if ("0000".equals(resp.getRcode())) {
				SharedPreferencesUtil.saveInt(CommentActivity.this, COMMENT_KEY + pbnid, resp.getLasttime());
				if (msg.what == 3) {
					String current = msgExt.getText().toString().trim();
					// Removes only the sent text from the box, keeping anything typed since. For
					// example, if "hi" was sent and the box now holds "hi there", it becomes "
					// there". If the text no longer starts with "hi", it is left unchanged.
					msgExt.setText(current.startsWith(sentStr) ? current.substring(sentStr.length()) : current);
				}
			} else {
				// "9998" stops polling. Every non-"0000" code goes to `defaultResultCode` and
				// returns before the list is touched.
				if ("9998".equals(resp.getRcode())) {
					cancelTimer();
				}
				InterfaceUtil.defaultResultCode(CommentActivity.this, resp.getRcode());
				return;
			}
			resultList = resp.getD();
			if (resultList == null || resultList.size() <= 0) {
				return;
			}
			int len = resultList.size();
			for (int i = 0; i < len; i++) {
				// `isSave` checks by comment id, so comments returned by overlapping polls are
				// stored once.
				if (!cdao.isSave(pbnid, resultList.get(i).getId())) {
					cdao.add(resultList.get(i), pbnid, resp.getUrl());
				}
			}
			commentList = cdao.list(pbnid);
			commentsAdapter.notifyDataSetChanged();
			// Selecting the position equal to the count scrolls to the newest, last row.
			listView.setSelection(commentList.size());
		}
	};

	public class CommentsAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public CommentsAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return commentList != null ? commentList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// `getItem` returns null and `getItemId` returns 0; `getView` reads `commentList` by
			// position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder2 holder;
			// Standard holder reuse: views are looked up once per inflated row and kept in its
			// tag.
			if (convertView == null) {
				holder = new ViewHolder2();
				convertView = mInflater.inflate(R.layout.comments_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.uname = (TextView) convertView.findViewById(R.id.uname);
				holder.comment = (TextView) convertView.findViewById(R.id.comment);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder2) convertView.getTag();
			}
			// With no avatar URL, a default image rounded with radius 20 is shown; otherwise the
			// cache loader fills the view with the same radius.
			if (StringUtil.isEmptyOrNull(commentList.get(position).getUrl())) {
				holder.img.setImageBitmap(ImgUtil.toRoundCorner(ImgUtil.getBitmapFromResources(CommentActivity.this, R.drawable.img_default), 20));
			} else {
				ImageCacheMgr.getInstance().loadImage(commentList.get(position).getUrl(), holder.img, 20, CommentActivity.this);
			}
			holder.uname.setText(commentList.get(position).getUname());
			holder.comment.setText(commentList.get(position).getMsg());
			return convertView;
		}
	}

	public final class ViewHolder2 {
		public ImageView img;
		public TextView uname;
		public TextView comment;
	}

	private BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Polling stops when the screen turns off and restarts only through the next
			// `onResume`.
			if (Intent.ACTION_SCREEN_OFF.equalsIgnoreCase(action)) {
				cancelTimer();
			}
		}
	};

	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		createTimer();
	}

	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		cancelTimer();
	}

	@Override
	protected void onDestroy() {
		// Releases everything `onCreate` and `onResume` set up: the timer, the screen receiver and
		// the handler.
		cancelTimer();
		SysUtil.unregister(this, mScreenReceiver);
		HandlerUtil.stopHandler(handler);
		super.onDestroy();
	}

	public void toBack(View v) {
		finish();
	}
}
