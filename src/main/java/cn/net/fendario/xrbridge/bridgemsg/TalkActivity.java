/*
 * Hosts a RongIM conversation whose kind and target come from the launching intent's data URI, and
 * runs the page's network work on worker threads that post results back to main-thread handlers.
 * Private chats first confirm friendship, and handler calls init() on success; group chats call
 * init() at once and listen for a "groupmatch" broadcast. Text messages caught by
 * MySendMessageListener go to the server in sendMsg, and sendHandler then sends them or inserts
 * them locally. A match broadcast runs MinputMatch, matchHandler opens the mode dialog,
 * CreateMatch creates the match, and jumpGame starts the native game.
 */
package cn.net.fendario.xrbridge.bridgemsg;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.MyjniHelper;
import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.XRBridge;
import cn.net.fendario.xrbridge.entity.RespGroupmatchMinput;
import cn.net.fendario.xrbridge.entity.RespRcode;
import cn.net.fendario.xrbridge.entity.RespSendFriendMsg;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.friend.FriendsInfoActivity;
import cn.net.fendario.xrbridge.group.GroupInfoActivity;
import cn.net.fendario.xrbridge.rongyun.EnLargePicActivity;
import cn.net.fendario.xrbridge.rongyun.RongUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;
import cn.net.fendario.xrbridge.util.SysUtil;

import com.baidu.mobstat.StatService;
import com.caltario.file.SharedPreferencesUtil;
import com.caltario.text.StringUtil;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.fragment.MessageInputFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 聊天页面
 */
public class TalkActivity extends FragmentActivity {
	/** log tag */
	public final static String TAG = "TalkActivity";
	/** 本地缓存 用户id */
	private int uid;
	/** 本地缓存 用户sessionid */
	private String sessionid;
	/** 聊天类型 1: 好友双人聊天 2: 群组聊天 3 : 系统消息 */
	private int type;
	/** 群组的id或好友的id */
	private String mTargetId;
	/** id的类型：好友或群组 */
	private ConversationType mConversationType;
	/** 群组名字 */
	private String title;
	/** 显示标题 */
	private TextView txtTitle;
	/** 群组id */
	private int gid;
	/** 上下文 */
	private Context context;
	/** 右上角按钮 */
	private ImageView btn_right;
	/** 等待框 */
	private Dialog waitDialog;
	/** 群组比赛id */
	private int gmid;
	/** 群组头像url */
	private String gurl;
	/** 本页的消息发送监听 */
	private MySendMessageListener sendMessageListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk);

		context = this;
		// Either game flag in shared preferences closes the page before any field or listener is
		// set up, so type stays 0 and onDestroy skips unregistering the receiver.
		if (SharedPreferencesUtil.loadBoolean(context, "tococos2dcpp")) {
			finish();
		} else if (SharedPreferencesUtil.loadBoolean(context, "topcocos2dcpp")) {
			finish();
		} else {
			Intent intent = getIntent();

			// 本地缓存
			uid = SharedPreferencesUtil.loadInt(this, "uid");// userId
			sessionid = SharedPreferencesUtil.loadString(this, "sessionid");// sessionid
			// The loaded type is only a default: getIntentData overwrites it with 1, 2 or 3 for
			// every conversation kind, and onResume, sendMsg and onDestroy branch on that value.
			type = SharedPreferencesUtil.loadInt(this, "talktype");
			// logo按钮
			btn_right = (ImageView) findViewById(R.id.btn_right);
			// btn_right must be found before getIntentData, which hides it or sets its background.
			getIntentData(intent);
		}
	}

	/**
	 * 查看信息
	 * 
	 * @param v
	 */
	public void OnRight(View v) {
		// Opens the group's info page with the cached group fields, and a tap that comes too soon
		// after the previous one is ignored. The button is hidden for private and other chats, so
		// gid, title and gurl here are the group's.
		if (!SysUtil.isFastDoubleClick()) {
			Intent intent = new Intent(context, GroupInfoActivity.class);
			intent.putExtra("uid", uid);
			intent.putExtra("sessionid", sessionid);
			intent.putExtra("gid", gid);
			intent.putExtra("gname", title);
			intent.putExtra("gurl", gurl);
			startActivity(intent);
		}
	}

	/**
	 * 处理intent中的参数.
	 * 
	 * @param intent
	 */
	private void getIntentData(Intent intent) {
		// The URI's last path segment names the conversation kind: for example,
		// .../conversation/group?targetId=123&title=A gives GROUP, target "123" and title "A". An
		// unknown segment makes valueOf throw.
		mTargetId = intent.getData().getQueryParameter("targetId");// 群组或好友id
		title = intent.getData().getQueryParameter("title");// 群组名字
		mConversationType = ConversationType.valueOf(intent.getData()
				.getLastPathSegment().toUpperCase(Locale.US));// 获取会话类型

		if (mConversationType == ConversationType.PRIVATE) {
			// 双人聊天
			type = 1;
			btn_right.setVisibility(View.INVISIBLE);
			RongIM.setConversationBehaviorListener(new MyConversationBehaviorListener());
			// The fragment is not given a conversation URI until checkFriend's reply reaches
			// handler and calls init().
			checkFriend();// 检查好友关系
		} else if (mConversationType == ConversationType.GROUP) {
			// 群组聊天
			type = 2;
			// Group ids must be numeric, or Integer.valueOf throws here. The avatar URL is handed
			// over once, under a key equal to the target id, and is deleted right after it is
			// read, so it is consumed on this open of the page.
			gid = Integer.valueOf(mTargetId);
			// 本地缓存获取群组头像
			gurl = SharedPreferencesUtil.loadString(context, mTargetId);
			// 删除缓存的群组头像
			SharedPreferencesUtil.DeleteData(context, mTargetId);
			// 显示群组聊天界面
			init();
			// 侦听用户信息
			RongIM.setConversationBehaviorListener(new MyConversationBehaviorListener());
			// 显示群组头像按钮
			btn_right.setBackgroundResource(R.drawable.group_members_btn);
			// 注册群组比赛广播
			IntentFilter filter2 = new IntentFilter();
			filter2.addAction("groupmatch");
			// The receiver is registered only in this branch, which is why onDestroy unregisters
			// it only when type is 2; unregistering a receiver that was never registered throws.
			registerReceiver(authReceiver, filter2);
			// The switcher inside the input fragment is hidden when group pictures are disabled.
			// This relies on the conversation fragment having already created its child fragments
			// and their views.
			if (RongUtil.disabelGroupPicture) {
				// 关闭群组发图片功能
				List<Fragment> fragments = getSupportFragmentManager()
						.findFragmentById(R.id.conversation)
						.getChildFragmentManager().getFragments();
				for (Fragment fragment : fragments) {
					if (fragment.getClass() == MessageInputFragment.class) {
						View view = fragment.getView().findViewById(
								R.id.rc_switcher);
						if (view != null) {
							view.setVisibility(View.GONE);
						}
					}
				}
			}
		} else {
			// 其他会话，不能发送消息
			type = 3;
			btn_right.setVisibility(View.INVISIBLE);
			// Other conversation kinds skip init(), so no send listener is stored, and the whole
			// input fragment is hidden so nothing can be typed.
			enterFragment(mConversationType, mTargetId);
			List<Fragment> fragments = getSupportFragmentManager()
					.findFragmentById(R.id.conversation)
					.getChildFragmentManager().getFragments();
			for (Fragment fragment : fragments) {
				if (fragment.getClass() == MessageInputFragment.class) {
					fragment.getView().setVisibility(View.GONE);
				}
			}
		}

		// 显示聊天名字标题
		txtTitle = (TextView) findViewById(R.id.tv_headTitle);
		// Runs for every kind; title is whatever the URI carried.
		txtTitle.setText(title);
	}

	@SuppressLint("NewApi")
	private void enterFragment(ConversationType mConversationType,
			String mTargetId) {
		ConversationFragment fragment = (ConversationFragment) getSupportFragmentManager()
				.findFragmentById(R.id.conversation);
		Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName)
				.buildUpon().appendPath("conversation")
				.appendPath(mConversationType.getName().toLowerCase())
				.appendQueryParameter("targetId", mTargetId).build();
		fragment.setUri(uri);
	}

	/**
	 * 群组比赛
	 */
	private BroadcastReceiver authReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Each matching broadcast starts a new MinputMatch thread, so repeated broadcasts
			// start repeated requests.
			if ("groupmatch".equalsIgnoreCase(action)) {
				new Thread(new MinputMatch()).start();
			}
		}
	};

	/**
	 * 根据会话类型与id，初始化信息
	 * 
	 */
	private void init() {
		// For private and group chats, init() is the only place where the conversation fragment
		// gets its URI and where this page's send listener is created and kept for onResume to
		// install again.
		enterFragment(mConversationType, mTargetId);

		// 监听消息发送
		if (RongIM.getInstance() != null) {
			sendMessageListener = new MySendMessageListener();
			RongIM.getInstance().setSendMessageListener(sendMessageListener);
		}
	}

	/**
	 * 好友关系
	 */
	private void checkFriend() {
		// Without a network, nothing is shown or requested, so init() is not reached on this open
		// of the page.
		try {
			if (NetUtil.checkNet(this)) {
				waitDialog = DialogUtil.createLoadingDialog(context);
				waitDialog.show();
				new Thread(new Runnable() {
					public void run() {
						try {
							Map<String, Object> bodyMap = new HashMap<String, Object>();
							bodyMap.put("uid", uid);
							bodyMap.put("sessionid", sessionid);
							// An empty target id skips the request and reports failure (-1)
							// instead.
							if (!StringUtil.isEmptyOrNull(mTargetId)) {
								bodyMap.put("fid", Integer.valueOf(mTargetId));
								String msg = InterfaceUtil.sendRequest(context,
										"rongcloud/checkfriendship", bodyMap);
								RespRcode resp = JsonUtil.deserializeObject(
										msg, RespRcode.class, null);
								// Results go back through handler so the dialog, toasts and
								// finish() run on the main thread; what 0 carries the parsed
								// reply, and -1 means there is no reply.
								handler.sendMessage(handler.obtainMessage(0,
										resp));
							} else {
								handler.sendEmptyMessage(-1);
							}
						} catch (Exception e) {
							Log.e(TAG, "接口通讯异常", e);
							handler.sendEmptyMessage(-1);
							// 异常注册
							FaultCollectUtil.regAndSendErrRec(context, e);
						}
					}
				}).start();
			}
		} catch (Exception e) {
			Log.e(TAG, "异常", e);
		}
	}

	/**
	 * 好友关系检查结果
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The loading dialog is dismissed for every outcome, including -1.
			DialogUtil.dismissDialog(waitDialog);
			if (msg.what == 0) {
				RespRcode resp = (RespRcode) msg.obj;
				if ("0000".equals(resp.getRcode())) {
					// 有好友关系
					init();
				} else if ("9960".equals(resp.getRcode())) {
					// 没有好友关系
					SysUtil.showMsg(context, "已不是好友关系！");
					// Here mTargetId is the friend's numeric user id, the same value checkFriend
					// sent as fid.
					RongUtil.clearUserMessage(Integer.valueOf(mTargetId));
					finish();
				} else {
					// 统一公用返回
					InterfaceUtil.defaultResultCode(context, resp.getRcode());
				}
			} else {
				SysUtil.showErrorMsg(context);
			}
		}
	};

	private class MyConversationBehaviorListener implements
			RongIM.ConversationBehaviorListener {

		@Override
		public boolean onUserPortraitClick(Context context,
				ConversationType conversationType, UserInfo userInfo) {
			// 普通的点击事件，查看好友关系
			if (Integer.valueOf(userInfo.getUserId()) != uid) {
				Intent intent = new Intent(context, FriendsInfoActivity.class);
				intent.putExtra("uid", uid);
				intent.putExtra("sessionid", sessionid);
				intent.putExtra("fid", Integer.valueOf(userInfo.getUserId()));
				startActivity(intent);
			}

			return false;
		}

		@Override
		public boolean onUserPortraitLongClick(Context context,
				ConversationType conversationType, UserInfo userInfo) {
			return false;
		}

		@Override
		public boolean onMessageClick(Context context, View view,
				io.rong.imlib.model.Message message) {
			MessageContent messageContent = message.getContent();
			if (messageContent instanceof ImageMessage) {
				Intent intent = new Intent(context, EnLargePicActivity.class);
				// The thumbnail URI, not the full image, is the path passed to the enlarge page.
				String imgpath = ((ImageMessage) messageContent).getThumUri()
						.toString();
				intent.putExtra("imgPath", imgpath);
				startActivity(intent);
			}
			return false;
		}

		@Override
		public boolean onMessageLongClick(Context context, View view,
				io.rong.imlib.model.Message message) {
			return false;
		}

		@Override
		public boolean onMessageLinkClick(Context context, String link) {
			return false;
		}
	}

	private class MySendMessageListener implements RongIM.OnSendMessageListener {
		/**
		 * Holds the last message object seen by onSend. A repeat call with that same object skips
		 * the server round trip and returns the object unchanged.
		 */
		private io.rong.imlib.model.Message sendingMessage = null;

		@Override
		public io.rong.imlib.model.Message onSend(io.rong.imlib.model.Message message) {
			if (sendingMessage != message) {
				sendingMessage = message;
				// Only text goes through the server first; other content, such as images, is
				// returned untouched.
				MessageContent messageContent = message.getContent();
				// 文本消息先发送到服务器
				if (messageContent instanceof TextMessage) {
					TextMessage textMessage = (TextMessage) messageContent;
					sendMsg(textMessage.getContent(), message);
					// Returning null in place of the message withholds it from the library's own
					// send; sendHandler sends that same object once the server replies 0000.
					message = null;
				}
			}
			return message;
		}

		@Override
		public boolean onSent(io.rong.imlib.model.Message message,
				RongIM.SentMessageErrorCode errorCode) {
			return false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		StatService.onResume(this);
		// A chat page closed meanwhile has cleared the shared listeners, so this page's are set
		// again.
		if (type == 1 || type == 2) {
			RongIM.setConversationBehaviorListener(new MyConversationBehaviorListener());
		}
		if (sendMessageListener != null && RongIM.getInstance() != null) {
			RongIM.getInstance().setSendMessageListener(sendMessageListener);
		}
		if (type == 2) {
			// A quit recorded elsewhere under quitGroup plus the id closes the page once and
			// clears the flag. Otherwise, a new group name saved under gname plus the id replaces
			// the title and is consumed. Example: id 42 reads the keys quitGroup42 and gname42.
			if (SharedPreferencesUtil.loadBoolean(context, "quitGroup" + mTargetId)) {
				SharedPreferencesUtil.DeleteData(context, "quitGroup" + mTargetId);
				finish();
			} else {
				String gnameNew = SharedPreferencesUtil.loadString(context,
						"gname" + mTargetId);
				if (!StringUtil.isEmptyOrNull(gnameNew)) {
					txtTitle.setText(gnameNew);
					SharedPreferencesUtil.DeleteData(context, "gname"
							+ mTargetId);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Worker threads may still post to these three handlers after the page closes, so each is
		// passed to HandlerUtil.stopHandler before the listeners are cleared.
		HandlerUtil.stopHandler(sendHandler);
		HandlerUtil.stopHandler(handler);
		HandlerUtil.stopHandler(matchHandler);
		RongIM.setConversationBehaviorListener(null);
		if (RongIM.getInstance() != null) {
			RongIM.getInstance().setSendMessageListener(null);
		}
		// the group chat's "groupmatch" receiver goes with it
		if (type == 2) {
			unregisterReceiver(authReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 消息发送到服务器
	 * 
	 * @param msgStr
	 * @param message
	 */
	public void sendMsg(final String msgStr, final io.rong.imlib.model.Message message) {

		// Null or whitespace-only text, such as "   ", returns before any request is made.
		if (msgStr == null || "".equals(msgStr.trim())) {
			return;
		}

		if (NetUtil.checkNet(this)) {
			new Thread(new Runnable() {
				public void run() {
					try {
						Map<String, Object> bodyMap = new HashMap<String, Object>();
						bodyMap.put("uid", uid);
						bodyMap.put("sessionid", sessionid);
						bodyMap.put("msg", msgStr);
						String msg;
						// sendMsg is reached from the listener that only init() installs, so type
						// 1 posts to the friend endpoint with fid and the else branch serves group
						// chats with gid.
						if (type == 1) {
							bodyMap.put("fid", Integer.valueOf(mTargetId));
							msg = InterfaceUtil.sendRequest(TalkActivity.this,
									"message/sendfriendmsg", bodyMap);
						} else {
							bodyMap.put("gid", Integer.valueOf(mTargetId));
							msg = InterfaceUtil.sendRequest(TalkActivity.this,
									"message/sendgroupmsg", bodyMap);
						}
						RespSendFriendMsg resp = JsonUtil.deserializeObject(
								msg, RespSendFriendMsg.class, null);
						// The library message travels on the reply, so sendHandler sends or
						// inserts the exact object the user composed.
						resp.setMessage(message);
						sendHandler.sendMessage(sendHandler.obtainMessage(0,
								resp));
					} catch (Exception e) {
						Log.e(TAG, "", e);
						// Any failure, including a non-numeric target id or an unparsable reply,
						// is reported as -1.
						sendHandler.sendEmptyMessage(-1);
						// 异常注册
						FaultCollectUtil.regAndSendErrRec(TalkActivity.this, e);
					}
				}
			}).start();
		}
	}

	/**
	 * 消息发送结果
	 */
	private Handler sendHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// obj is null for what -1; resp is read only in the what 0 branch.
			RespSendFriendMsg resp = (RespSendFriendMsg) msg.obj;

			if (msg.what == 0) {
				// A 0000 reply sends the withheld message through the client, and its send
				// callbacks ignore both outcomes.
				if ("0000".equals(resp.getRcode())) {

					// 消息发送到聊天服务器
					if (RongIM.getInstance() != null
							&& RongIM.getInstance().getRongIMClient() != null) {

						io.rong.imlib.model.Message message = resp.getMessage();

						RongIM.getInstance()
								.getRongIMClient()
								.sendMessage(message, null, null,
										new RongIMClient.SendMessageCallback() {

											@Override
											public void onError(
													Integer integer,
													RongIMClient.ErrorCode errorCode) {
											}

											@Override
											public void onSuccess(
													Integer integer) {
											}
										});
					}
				} else if ("9956".equals(resp.getRcode())) {
					// 已被禁言
					if (RongIM.getInstance() != null
							&& RongIM.getInstance().getRongIMClient() != null) {

						// When the user is muted (9956), the text is inserted only into the local
						// conversation with an empty sender id and then marked SENT, so it shows
						// on this device without going through the client's send.
						RongIM.getInstance().getRongIMClient().insertMessage(
								mConversationType,
								mTargetId,
								"",
								resp.getMessage().getContent(),
								new RongIMClient.ResultCallback<io.rong.imlib.model.Message>() {

									@Override
									public void onSuccess(io.rong.imlib.model.Message message) {

										RongIM.getInstance().getRongIMClient()
												.setMessageSentStatus(
														message.getMessageId(),
														io.rong.imlib.model.Message.SentStatus.SENT);
									}

									@Override
									public void onError(
											RongIMClient.ErrorCode errorCode) {
									}
								});
					}
				} else {
					// 统一公用返回
					InterfaceUtil.defaultResultCode(context, resp.getRcode());
				}
			} else {
				SysUtil.showErrorMsg(context);
			}
		}
	};

	/**
	 * 群组比赛
	 */
	private class MinputMatch implements Runnable {
		@Override
		public void run() {
			try {
				// Requests the group's match input. The reply reaches matchHandler as what 1, and
				// createMatchDialog shows its num.
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("uid", uid);
				map.put("sessionid", sessionid);
				map.put("gid", gid);
				String json = InterfaceUtil.sendRequest(context,
						"https://api.cardgame.example/bs/", "groupmatch/minput", map);
				RespGroupmatchMinput res = JsonUtil.deserializeObject(json,
						RespGroupmatchMinput.class, null);
				matchHandler.sendMessage(matchHandler.obtainMessage(1, res));
			} catch (Exception e) {
				matchHandler.sendEmptyMessage(-1);
				FaultCollectUtil.regAndSendErrRec(context, e);
			}
		}
	}

	/**
	 * 创建群组比赛
	 */
	private class CreateMatch implements Runnable {
		/**
		 * The match mode sent as st: 1 from the radio_mp choice, 2 from radio_imp.
		 */
		private int st;

		public CreateMatch(int st) {
			this.st = st;
		}

		@Override
		public void run() {
			try {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("uid", uid);
				map.put("sessionid", sessionid);
				map.put("gid", gid);
				map.put("st", st);
				String json = InterfaceUtil.sendRequest(context,
						"https://api.cardgame.example/bs/", "groupmatch/create", map);
				RespGroupmatchMinput res = JsonUtil.deserializeObject(json,
						RespGroupmatchMinput.class, null);
				// gmid is stored on the worker before the message is posted, so jumpGame, reached
				// from matchHandler case 2, passes this match's id.
				gmid = res.gmid;
				matchHandler.sendMessage(matchHandler.obtainMessage(2, res));
			} catch (Exception e) {
				matchHandler.sendEmptyMessage(-1);
				FaultCollectUtil.regAndSendErrRec(context, e);
			}
		}
	}

	private Handler matchHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// what 1 is the MinputMatch reply, 2 is the CreateMatch reply, and -1 is a failure
			// from either worker.
			switch (msg.what) {
			case 1:
				RespGroupmatchMinput res = (RespGroupmatchMinput) msg.obj;
				if ("0000".equals(res.getRcode())) {
					createMatchDialog(res.num);
				} else if ("9963".equals(res.getRcode())) {
					Toast.makeText(context, "您已被禁赛，不能发起群组比赛！",
							Toast.LENGTH_SHORT).show();
				} else {
					// 统一公用返回
					InterfaceUtil.defaultResultCode(context, res.getRcode());
				}
				break;
			case 2:
				RespGroupmatchMinput resp = (RespGroupmatchMinput) msg.obj;
				if ("0000".equals(resp.getRcode())) {
					// 跳转游戏
					jumpGame();
				} else if ("9984".equals(resp.getRcode())) {
					Toast.makeText(context, "当前群组已经有比赛了！",
							Toast.LENGTH_SHORT).show();
				} else if ("9982".equals(resp.getRcode())) {
					Toast.makeText(context, "没牌了！", Toast.LENGTH_SHORT).show();
				} else if ("9933".equals(resp.getRcode())) {
					Toast.makeText(context, "您没有权限创建比赛！",
							Toast.LENGTH_SHORT).show();
				} else {
					// 统一公用返回
					InterfaceUtil.defaultResultCode(context, resp.getRcode());
				}
				break;
			case -1:
				Toast.makeText(context, R.string.server_error,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	/***
	 * 选择比赛方式对话框
	 * 
	 * @param num
	 *            牌数
	 */
	private void createMatchDialog(int num) {
		try {
			final Dialog dialog = new Dialog(context,
					R.style.customdialogstyle);
			dialog.setContentView(R.layout.match_way_dialog);
			dialog.show();
			TextView pbnNum = (TextView) dialog.findViewById(R.id.pbnNum);
			// Example: num 12 shows "牌数：12".
			pbnNum.setText("牌数：" + num);
			TextView play = (TextView) dialog.findViewById(R.id.play);
			play.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RadioButton radio_mp = (RadioButton) dialog
							.findViewById(R.id.radio_mp);
					RadioButton radio_imp = (RadioButton) dialog
							.findViewById(R.id.radio_imp);
					// Play starts one CreateMatch for each checked radio and leaves the dialog
					// open; with neither checked, nothing happens. Only back dismisses the dialog.
					if (radio_mp.isChecked()) {
						new Thread(new CreateMatch(1)).start();
					}
					if (radio_imp.isChecked()) {
						new Thread(new CreateMatch(2)).start();
					}
				}
			});
			TextView back = (TextView) dialog.findViewById(R.id.back);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogUtil.dismissDialog(dialog);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 跳转游戏
	 */
	private void jumpGame() {
		// The native library is loaded outside the try, so a load failure is not passed to
		// FaultCollectUtil.
		System.loadLibrary("cocos2dcpp");
		try {
			MyjniHelper.jumpGame(uid, sessionid, "群组双人赛", 3, gmid);
			// This flag makes any later onCreate of this page finish at once. The saved value
			// joins fields with no separator: gid 7, title A and gurl u give "gid=7gname=Agurl=u".
			SharedPreferencesUtil.saveBoolean(context, "tococos2dcpp", true);
			SharedPreferencesUtil.saveString(context, "tococos2dcppvalue",
					"gid=" + gid + "gname=" + title + "gurl=" + gurl);
		} catch (Exception e) {
			// 异常注册
			FaultCollectUtil.regAndSendErrRec(context, e);
		}
		// XRBridge is started even when the jump call threw.
		context.startActivity(new Intent(context, XRBridge.class));
	}

	/**
	 * 点Back图标
	 * 
	 * @param v
	 */
	public void toBack(View v) {
		finish();
	}
}
