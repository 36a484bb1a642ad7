/*
 * Keeps a queue of invitation texts gathered from the starting intent, later intents and the
 * broadcast, and always shows the head of the queue. The head is answered by a request on a worker
 * thread. The reply comes back through acceptHandler, which either drops the head and shows the
 * next invitation or leaves it for another try. uid and sessionid are read once in onCreate and
 * sent with every answer.
 */
package cn.net.fendario.xrbridge.push;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.RespPeopleAccept;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.match.MatchUtil;
import cn.net.fendario.xrbridge.util.AuthUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;
import cn.net.fendario.xrbridge.util.SysUtil;

import com.caltario.file.SharedPreferencesUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 人人比赛邀请：接受或拒绝。<br>
 * 邀请来自推送（类型101，extra msg，本页已打开时为广播 "PeopleMatchMsgActivity"）或比赛页的待处理邀请列表
 * （extra msglist），本页在最上面时来到 onNewIntent（singleTop）。每条邀请的文字为 "邀请人uid|提示文字"，
 * 同一邀请只显示一次。邀请逐条显示，处理完最后一条后关闭；接受或拒绝时连同这条文字（msg）发给服务器。
 */
@SuppressLint("HandlerLeak")
public class PeopleMatchMsgActivity extends Activity {
	private static final String TAG = "PeopleMatchMsgActivity";

	private int uid;
	private String sessionid;
	private TextView tvDes;
	private Dialog waitDialog;

	/** 待处理的邀请 */
	private ArrayList<String> msgs = new ArrayList<String>();

	/**
	 * Broadcast invitations go to the end of the queue, so the invitation on screen stays the
	 * head.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			addMsg(intent.getStringExtra("msg"));
			showMsg();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_people_match);
		uid = SharedPreferencesUtil.loadInt(this, "uid");
		sessionid = SharedPreferencesUtil.loadString(this, "sessionid");
		tvDes = (TextView) findViewById(R.id.tv_des);

		// The queue is filled before showMsg runs, because an empty queue finishes the activity at
		// once; an intent with neither extra closes it right away.
		addMsgs(getIntent());
		registerReceiver(receiver, new IntentFilter("PeopleMatchMsgActivity"));
		showMsg();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		addMsgs(intent);
		showMsg();
	}

	private void addMsgs(Intent intent) {
		addMsg(intent.getStringExtra("msg"));
		// Anything other than a List in msglist is ignored. Null entries are skipped by addMsg,
		// and other objects are turned into text with String.valueOf.
		Serializable list = intent.getSerializableExtra("msglist");
		if (list instanceof List) {
			for (Object o : (List<?>) list) {
				addMsg(o == null ? null : String.valueOf(o));
			}
		}
	}

	/** 同一邀请（保留的推送与待处理列表都会带来）只排一次 */
	private void addMsg(String msg) {
		// contains compares whole texts with equals, so the same uid with a different text counts
		// as a different invitation.
		if (msg != null && !msgs.contains(msg)) {
			msgs.add(msg);
		}
	}

	/**
	 * 显示第一条待处理邀请，没有时关闭
	 */
	private void showMsg() {
		if (msgs.isEmpty()) {
			finish();
			return;
		}
		tvDes.setText(getText(msgs.get(0)));
	}

	/** 邀请人uid */
	private static int getFid(String msg) {
		// The text before the first '|' is parsed as the uid, so "123|..." gives 123. With no '|'
		// the substring fails, and that case gives 0, as non-numeric text does.
		int i = msg.indexOf('|');
		try {
			return Integer.parseInt(msg.substring(0, i).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** 提示文字 */
	private static String getText(String msg) {
		int i = msg.indexOf('|');
		// With no '|' the whole text is shown.
		return i >= 0 ? msg.substring(i + 1) : msg;
	}

	/** 接受 */
	public void toAccept(View v) {
		accept(1);
	}

	/** 拒绝 */
	public void toRefuse(View v) {
		accept(0);
	}

	private void accept(final int type) {
		// Without a network nothing is sent and the invitation stays on screen.
		if (msgs.isEmpty() || !NetUtil.checkNet(this)) {
			return;
		}
		// The head is captured here because the worker thread runs later. New invitations only
		// join the end of the queue, so the head answered here is the one nextMsg removes.
		final String shown = msgs.get(0);
		final int fid = getFid(shown);
		waitDialog = DialogUtil.createLoadingDialog(this);
		// Not cancelable, so the user cannot answer again before the reply dismisses it.
		waitDialog.setCancelable(false);
		waitDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, Object> bodyMap = new HashMap<String, Object>();
					bodyMap.put("uid", uid);
					bodyMap.put("sessionid", sessionid);
					bodyMap.put("fid", fid);
					bodyMap.put("accept", type);
					// 所答的邀请：同一邀请人可能有搭档邀请和四人练习邀请
					bodyMap.put("msg", shown);
					String respStr = InterfaceUtil.sendRequest(PeopleMatchMsgActivity.this, "people/accept", bodyMap);
					RespPeopleAccept res = JsonUtil.deserializeObject(respStr, RespPeopleAccept.class, null);
					// what carries the choice (0 refuse, 1 accept) and obj carries the parsed
					// reply.
					acceptHandler.sendMessage(acceptHandler.obtainMessage(type, res));
				} catch (Exception e) {
					// A failed refusal is handled like a completed one (what 0), so the next
					// invitation shows. A failed acceptance gives -1, which keeps this invitation
					// for another try.
					acceptHandler.sendMessage(acceptHandler.obtainMessage(type == 0 ? 0 : -1));
					Log.e(TAG, "接口通讯异常", e);
					FaultCollectUtil.regAndSendErrRec(PeopleMatchMsgActivity.this, e);
				}
			}
		}).start();
	}

	private Handler acceptHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed first, whatever the outcome.
			DialogUtil.dismissDialog(waitDialog);
			switch (msg.what) {
			case -1:
				SysUtil.showErrorMsg(PeopleMatchMsgActivity.this);
				break;
			case 0:// 拒绝：不看返回码，处理下一条
				nextMsg();
				break;
			case 1:
				RespPeopleAccept resp = (RespPeopleAccept) msg.obj;
				if ("0000".equals(resp.getRcode())) {
					if (resp.getMatchid() > 0) {
						// 比赛已开始：回到主界面进入比赛
						MatchUtil.jumpPeopleMatchBefore(PeopleMatchMsgActivity.this, uid, resp.getMatchid());
						finish();
					} else {
						SysUtil.showMsg(PeopleMatchMsgActivity.this, "操作成功");
						nextMsg();
					}
				} else if ("9945".equals(resp.getRcode()) || "9931".equals(resp.getRcode())) {
					// These two codes show the server's own message and move on to the next
					// invitation.
					SysUtil.showMsg(PeopleMatchMsgActivity.this, resp.getMsg());
					nextMsg();
				} else if ("9998".equals(resp.getRcode())) {
					// Logs out without removing the invitation.
					AuthUtil.loginOut(PeopleMatchMsgActivity.this);
				} else {
					// Any other code keeps the invitation shown.
					SysUtil.showErrorMsg(PeopleMatchMsgActivity.this);
				}
				break;
			default:
				break;
			}
		}
	};

	private void nextMsg() {
		if (!msgs.isEmpty()) {
			// Removing index 0 drops the answered head; showMsg then closes the activity if none
			// remain.
			msgs.remove(0);
		}
		showMsg();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		SysUtil.unregister(this, receiver);
		// Clears replies already queued on the handler so they are not handled after the activity
		// is gone.
		HandlerUtil.stopHandler(acceptHandler);
	}
}
