/*
 * Hosts the four main tabs: each radio button starts a child activity through the group's
 * LocalActivityManager, and that activity's window is shown in the container. On create and on
 * each new intent, a set "notpush" flag sends the user to the login page instead. Once the screen
 * is shown, it may connect a PushClient and keeps the message tab's unread badge up to date. Each
 * resume clears the people-match flag and, if the current intent carries a matchid, enters that
 * match.
 */
package cn.net.fendario.xrbridge;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.net.fendario.xrbridge.bridgemsg.BridgeMsgActivity;
import cn.net.fendario.xrbridge.database.Datas2MsgTable;
import cn.net.fendario.xrbridge.database.Datas3MsgTable;
import cn.net.fendario.xrbridge.friend.FriendsActivity;
import cn.net.fendario.xrbridge.match.MatchActivity;
import cn.net.fendario.xrbridge.match.MatchUtil;
import cn.net.fendario.xrbridge.myself.MyselfCenterActivity;
import cn.net.fendario.xrbridge.push.PushClient;
import cn.net.fendario.xrbridge.util.Constants;
import cn.net.fendario.xrbridge.util.ServerSetting;

import com.caltario.file.SharedPreferencesUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.List;

/**
 * 主界面：比赛、好友、消息、我四个标签页。<br>
 * 登录（或注册完成）后进入；退出登录、登录超时时各处写入 notpush=true 后带 CLEAR_TOP 回到这里，
 * 此时转到登录页并关闭本页。带 matchid 回到这里时进入人人比赛。
 */
public class MainTabActivity extends ActivityGroup implements RadioGroup.OnCheckedChangeListener {
	private static final String TAG = "MainTabActivity";

	private FrameLayout container;
	private RadioGroup radioGroup;
	private TextView unreadView;

	private int uid;
	private String sessionid;
	/** 推送连接（人人比赛邀请、开始、聊天、拒绝） */
	private PushClient pushClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 从登录/注册进入时带 uid，此时是新的登录，清除退出标识
		if (getIntent().hasExtra("uid")) {
			SharedPreferencesUtil.saveBoolean(this, "notpush", false);
		}
		if (toLogin()) {
			return;
		}

		setContentView(R.layout.maintab);
		// The intent's uid wins; without one, the uid stored at login is used, as when the screen
		// is rebuilt without login extras.
		uid = getIntent().getIntExtra("uid", SharedPreferencesUtil.loadInt(this, "uid"));
		sessionid = getIntent().getStringExtra("sessionid");
		if (sessionid == null) {
			sessionid = SharedPreferencesUtil.loadString(this, "sessionid");
		}
		// 程序已在运行（LoginActivity 据此判断是否直接回到主界面）
		SharedPreferencesUtil.saveString(this, "task", "new");

		container = (FrameLayout) findViewById(R.id.container);
		unreadView = (TextView) findViewById(R.id.tv_msg_unread);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(this);
		radioGroup.check(R.id.radio_button0);

		// 上传未发送的异常记录
		new LaunchInit(this);

		// Runs only after uid is set, because the push client is started with it.
		startPush();
	}

	/**
	 * 连接推送服务器：主机为设置的服务器（xrbridge.server），否则 Constants.SOCKET_URL；端口为
	 * 系统属性 xrbridge.push（推送服务器所监听的端口），没有时不连接
	 */
	private void startPush() {
		// Integer.getInteger reads a system property and falls back to 0 when it is unset or not a
		// number, so no PushClient is created and onDestroy finds pushClient null.
		int port = Integer.getInteger("xrbridge.push", 0);
		if (port <= 0) {
			return;
		}
		String host = ServerSetting.getHost();
		pushClient = new PushClient(this, host != null ? host : Constants.SOCKET_URL, port);
		pushClient.Start(uid);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (pushClient != null) {
			pushClient.Stop();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// onResume runs after this and reads getIntent(), so replacing the intent lets a matchid
		// in the new intent reach jumpMatch.
		setIntent(intent);
		if (intent.hasExtra("uid")) {
			SharedPreferencesUtil.saveBoolean(this, "notpush", false);
		}
		toLogin();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferencesUtil.saveString(this, "tab", "msg_tab");
		refreshUnread();
		// 回到主界面时已不在人人比赛中：清除 MatchUtil.jumpPeopleMatch 写入的标识，否则此后的
		// 邀请、拒绝与进入比赛都被跳过；带 matchid 时随即再次进入
		SharedPreferencesUtil.DeleteData(this, "jumpPeopleMatch" + uid);
		// toLogin in onNewIntent may already have called finish(); a finishing screen must not
		// start a match.
		if (!isFinishing()) {
			jumpMatch(getIntent());
		}
	}

	/**
	 * 退出登录或登录超时后回到此页：转到登录页
	 */
	private boolean toLogin() {
		if (SharedPreferencesUtil.loadBoolean(this, "notpush")) {
			Log.e(TAG, "退出登录，返回登录页");
			Intent it = new Intent(this, LoginActivity.class);
			startActivity(it);
			finish();
			return true;
		}
		return false;
	}

	/**
	 * 带赛事id进入时直接进入人人比赛
	 */
	private void jumpMatch(Intent intent) {
		int matchid = intent.getIntExtra("matchid", 0);
		if (matchid > 0) {
			// The extra is removed so that a later resume with the same intent does not enter the
			// match again: matchid then reads 0 and nothing happens.
			intent.removeExtra("matchid");
			MatchUtil.jumpPeopleMatch(this, uid, sessionid, matchid);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.radio_button0) {
			showTab("match", MatchActivity.class);
		} else if (checkedId == R.id.radio_button1) {
			showTab("friend", FriendsActivity.class);
		} else if (checkedId == R.id.radio_button2) {
			showTab("msg", BridgeMsgActivity.class);
		} else if (checkedId == R.id.radio_button3) {
			showTab("myself", MyselfCenterActivity.class);
		}
		refreshUnread();
	}

	/**
	 * 在内容区显示一个标签页
	 */
	private void showTab(String tag, Class<?> cls) {
		Intent intent = new Intent(this, cls);
		intent.putExtra("uid", uid);
		intent.putExtra("sessionid", sessionid);
		// The tag names the child within the group; its decor view is what gets shown.
		View view = getLocalActivityManager().startActivity(tag, intent).getDecorView();
		// Clearing first keeps exactly one tab's view in the container.
		container.removeAllViews();
		container.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 刷新消息标签上的未读数：未迁移的旧消息加上聊天记录中的未读消息
	 */
	public void refreshUnread() {
		// unreadView is only found after the login check in onCreate passes, so it is null when
		// the screen went to login instead.
		if (unreadView == null) {
			return;
		}
		int count = 0;
		// Local tables and chat conversations are counted in separate try blocks, so a failure in
		// one still leaves the other's count.
		try {
			count += new Datas2MsgTable(this).countUnreadByType(uid);
			count += new Datas3MsgTable(this).countUnreadByType(uid);
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		try {
			List<Conversation> list = RongIM.getInstance().getRongIMClient().getConversationList();
			if (list != null) {
				for (Conversation c : list) {
					count += c.getUnreadMessageCount();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		if (count > 0) {
			// The badge caps at two digits: 3 old messages plus 120 chat messages show "99+",
			// while a total of 0 hides the badge.
			unreadView.setText(count > 99 ? "99+" : String.valueOf(count));
			unreadView.setVisibility(View.VISIBLE);
		} else {
			unreadView.setVisibility(View.GONE);
		}
	}
}
