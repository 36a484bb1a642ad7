/*
 * Connects the app to the RongCloud IM SDK and adapts SDK data to the app's own server and local
 * tables. upgradeMessages syncs server messages on a worker thread and then calls getToken, which
 * fetches a token and passes it to connect. A successful connect sets the current user and moves
 * rows from the old local message tables into the SDK's storage database. initProvider registers
 * lookups that resolve user and group names and portraits from fixed ids, the local friend table
 * or the server. Opening a group chat passes from startGroupTalk's thread to ghandler, which share
 * the static loading flag and context.
 */
package cn.net.fendario.xrbridge.rongyun;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.bridgemsg.MsgUtil;
import cn.net.fendario.xrbridge.database.Datas2MsgTable;
import cn.net.fendario.xrbridge.database.Datas3MsgTable;
import cn.net.fendario.xrbridge.entity.BridgeFriend;
import cn.net.fendario.xrbridge.entity.Datas2;
import cn.net.fendario.xrbridge.entity.Datas3;
import cn.net.fendario.xrbridge.entity.RespRongGetGroupInfo;
import cn.net.fendario.xrbridge.entity.RespRongGetUserInfo;
import cn.net.fendario.xrbridge.entity.RespTotalMsg;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.friend.FriendDao;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;
import cn.net.fendario.xrbridge.util.SysUtil;

import com.caltario.file.SharedPreferencesUtil;
import com.caltario.text.StringUtil;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 功能：融云工具类方法
 *
 */
public class RongUtil {
	
	/**
	 * Created on first use in friendUserInfo from the first context passed, then reused for every
	 * later lookup whatever context is given.
	 */
	private static FriendDao friendService = null;
	
	/**
	 * Matches the pkid and value of the setExtra call that asked for the history, so a later call
	 * does not change what an earlier request matches.
	 */
	private static RongIMClient.ResultCallback<List<Message>> extraCallback(final int pkid, final String value) {
		return new RongIMClient.ResultCallback<List<Message>>() {
		@Override
		public void onError(RongIMClient.ErrorCode arg0) {
			Log.e("取pk消息", "读取信息失败");
		}
		@Override
		public void onSuccess(List<Message> messages) {
			// Scans in list order and stops at the first FriendPkMsg whose pkid matches; a pkid of
			// 0 or below never matches, so a request with pkid 0 changes nothing.
			if (messages != null && messages.size() > 0) {
				for (int i = 0; i < messages.size(); i++) {
					Message msg = messages.get(i);
					MessageContent msgContent = msg.getContent();
					if (msgContent instanceof FriendPkMsg) {
						FriendPkMsg friendPkMsg = (FriendPkMsg) msgContent;
						if (friendPkMsg.getPkid() > 0 && friendPkMsg.getPkid() == pkid) {
							// Setting the extra on the fetched Message only changes this copy;
							// updateExtra is what stores it in the SDK.
							msg.setExtra(value);
							RongUtil.updateExtra(msg.getMessageId(), value);
							return;
						}
					}
				}
			}
		}
		};
	}
	
	/**
	 * No-op callback shared by every SDK call here whose result is ignored: extras, send status,
	 * and the clear and remove calls.
	 */
	private static RongIMClient.ResultCallback<Boolean> updateExtraCallback = new RongIMClient.ResultCallback<Boolean>() {
		@Override
		public void onError(RongIMClient.ErrorCode arg0) {
		}
		@Override
		public void onSuccess(Boolean result) {
		}
	};
	
	/**
	 * sendRequest returns the reply string synchronously, so this blocks its thread;
	 * upgradeMessages calls it from a worker thread. Only rcode "0000" with a non-empty token
	 * leads to a save and a connect; any other reply, or any exception (including a null resp),
	 * ends quietly.
	 */
	public static void getToken (final Context context, final int uid, final String sessionid) {
		try {
			Map<String, Object> bodyMap = new HashMap<String, Object>();
			bodyMap.put("uid", uid);
			bodyMap.put("sessionid", sessionid);
			String respStr = InterfaceUtil.sendRequest(context, "authen/getrctoken", bodyMap);
			RespGetToken resp = JsonUtil.deserializeObject(respStr, RespGetToken.class, null);
			if ("0000".equals(resp.getRcode()) && !StringUtil.isEmptyOrNull(resp.getRctoken())) {
				SharedPreferencesUtil.saveString(context, "rong_token_" + uid, resp.getRctoken());
				connect(resp.getRctoken(), context, uid, sessionid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * For uid 10041 the token is stored under "rong_token_10041" and the connection state as a
	 * boolean under "rong_connect10041", with no underscore.
	 */
	public static void connect (String token, final Context context, final int uid, final String sessionid) {
		try {
			SharedPreferencesUtil.saveString(context, "rong_token_" + uid, token);
			RongIM.connect(token, new RongIMClient.ConnectCallback() {
				@Override
				public void onTokenIncorrect() {
					// A rejected token clears the state and asks the server for a fresh one, and
					// getToken then calls connect again with it.
					SharedPreferencesUtil.saveBoolean(context, "rong_connect" + uid, false);
					RongUtil.getToken(context, uid, sessionid);
				}
				@Override
				public void onSuccess(String userid) {
					// Both steps run on every successful connect, so old-table migration is
					// repeated until those tables are emptied.
					SharedPreferencesUtil.saveBoolean(context, "rong_connect" + uid, true);
					RongUtil.setCurrentUserInfo(uid, context);
					RongUtil.recoveryOldMessages(uid, context); 
				}
				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					SharedPreferencesUtil.saveBoolean(context, "rong_connect" + uid, false);
				}
			});
		} catch (Exception e) {
			FaultCollectUtil.regAndSendErrRec(context, e);
		}
	}
	
	/**
	 * Matches this process's pid against the running processes and returns its name, or null when
	 * no entry has that pid.
	 */
	public static String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;
	}
	
	public static void initProvider(final Context context, final int uid, final String sessionid) {
		try {
			RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
				@Override
				public UserInfo getUserInfo(String userId) {
					UserInfo userinfo = otherUserInfo(context, userId, uid);
					if (userinfo != null)
						return userinfo;
					userinfo = friendUserInfo(context, userId, uid);
					if (userinfo != null)
						return userinfo;
					RespRongGetUserInfo friend = getFInfo(context, uid, sessionid, userId);
					if (friend != null)
						return new UserInfo(userId, friend.getName(), friend.getPortraituri() != null ? Uri.parse(friend.getPortraituri()) : null);
					return null;
				}
			}, true);
			
			RongIM.setGroupInfoProvider(new RongIM.GroupInfoProvider() {
				// Owned by this provider instance only. Only groups with a non-empty name are
				// stored, so a failed or nameless reply is asked for again on the next lookup.
				Map<String, Group> cacheInfo = new HashMap<String, Group>(32);
				@Override
				public Group getGroupInfo(String groupId) {
					Group ginfo = cacheInfo.get(groupId);
					if (ginfo != null) return ginfo;
					RespRongGetGroupInfo groupinfo = getGInfo(context, uid, sessionid, groupId);
					if (groupinfo != null && !StringUtil.isEmptyOrNull(groupinfo.getGroupname())) {
						ginfo = new Group(groupId, groupinfo.getGroupname(), groupinfo.getPortraituri() != null ? Uri.parse(groupinfo.getPortraituri()) : null);
						cacheInfo.put(groupId, ginfo);
						return ginfo;
					}
					return null;
				}
			}, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the same "uname" and "picture_key" preferences as otherUserInfo's branch for the user's
	 * own id.
	 */
	private static void setCurrentUserInfo(int uid, Context context) {
		UserInfo userInfo = new UserInfo("" + uid, SharedPreferencesUtil.loadString(context, "uname"), Uri.parse(SharedPreferencesUtil.loadString(context, "picture_key")));
		RongIM.getInstance().setCurrentUserInfo(userInfo);
	}
	
	/**
	 * The friend id string is converted with Integer.valueOf; a non-numeric id, a failed request
	 * or a bad reply all end in the catch and return null, which the provider treats as unknown.
	 */
	private static RespRongGetUserInfo getFInfo (Context context, int uid, String sessionid, String fid) {
		RespRongGetUserInfo info;
		try {
			Map<String, Object> bodyMap = new HashMap<String, Object>();
			bodyMap.put("uid", uid);
			bodyMap.put("sessionid", sessionid);
			bodyMap.put("fid", Integer.valueOf(fid));
			String msg = InterfaceUtil.sendRequest(context, "rongcloud/getuserinfo", bodyMap);
			info = JsonUtil.deserializeObject(msg, RespRongGetUserInfo.class, null);
		} catch (Exception e) {
			e.printStackTrace();
			info = null;
		}
		return info;
	}
	
	/**
	 * Same pattern as getFInfo for a group id: any failure returns null, and the group provider
	 * then caches nothing.
	 */
	private static RespRongGetGroupInfo getGInfo (Context context, int uid, String sessionid, String gid) {
		RespRongGetGroupInfo info;
		try {
			Map<String, Object> bodyMap = new HashMap<String, Object>();
			bodyMap.put("uid", uid);
			bodyMap.put("sessionid", sessionid);
			bodyMap.put("gid", Integer.valueOf(gid));
			String msg = InterfaceUtil.sendRequest(context, "rongcloud/getgroupinfo", bodyMap);
			info = JsonUtil.deserializeObject(msg, RespRongGetGroupInfo.class, null);
		} catch (Exception e) {
			e.printStackTrace();
			info = null;
		}
		return info;
	}
	
	/**
	 * Sends both the group id and the member id in one request; failures give null as in getFInfo.
	 */
	private static RespRongGetUserInfo getGUInfo (Context context, int uid, String sessionid, String gid, String guid) {
		RespRongGetUserInfo info;
		try {
			Map<String, Object> bodyMap = new HashMap<String, Object>();
			bodyMap.put("uid", uid);
			bodyMap.put("sessionid", sessionid);
			bodyMap.put("gid", Integer.valueOf(gid));
			bodyMap.put("fid", Integer.valueOf(guid));
			String msg = InterfaceUtil.sendRequest(context, "rongcloud/getguserinfo", bodyMap);
			info = JsonUtil.deserializeObject(msg, RespRongGetUserInfo.class, null);
		} catch (Exception e) {
			e.printStackTrace();
			info = null;
		}
		return info;
	}
	
	/**
	 * "verify" and "system" get fixed titles with the same raw icon; the logged-in user's id gets
	 * the name and picture stored in preferences.
	 */
	private static UserInfo otherUserInfo (Context context, String userid, int uid) {
		if ("verify".equals(userid))
			return new UserInfo(userid, "验证消息", SysUtil.getDrawableUri(context, R.raw.yanzheng));
		else if ("system".equals(userid))
			return new UserInfo(userid, "系统消息", SysUtil.getDrawableUri(context, R.raw.yanzheng));
		else if (uid == Integer.valueOf(userid))
			return new UserInfo(userid, SharedPreferencesUtil.loadString(context, "uname"), Uri.parse(SharedPreferencesUtil.loadString(context, "picture_key")));
		else 
			return null;
	}
	
	/**
	 * Loads the friend row keyed by (friend id, owner uid); null when this user has no such friend
	 * stored.
	 */
	private static UserInfo friendUserInfo (Context context, String userid, int uid) {
		if (friendService == null) {
			friendService = new FriendDao(context);
		}
		BridgeFriend friend = friendService.load(Integer.parseInt(userid), uid);
		if (friend != null)
			return new UserInfo(userid, friend.getFname(), Uri.parse(friend.getUrl()));
		else 
			return null;
	}
	
	/**
	 * The int value is stored as a string extra: setExtra(10041, 2, 7) puts "2" on the first pk
	 * message with pkid 7 found in the private chat with "10041".
	 */
	public static void setExtra(int fid, int value, int pkid) {
		try {
			// Asks for the whole private history with fid. Matching happens in extraCallback.
			RongIM.getInstance().getRongIMClient().getHistoryMessages(Conversation.ConversationType.PRIVATE, "" + fid, -1, Integer.MAX_VALUE, extraCallback(pkid, "" + value));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void updateExtra(int messageId, String value) {
		try {
			RongIM.getInstance().getRongIMClient().setMessageExtra(messageId, value, updateExtraCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reuses the shared no-op callback, so a failed status change is not reported.
	 */
	public static void updateSendStatus(int messageId, Message.SentStatus value) {
		try {
			RongIM.getInstance().getRongIMClient().setMessageSentStatus(messageId, value, updateExtraCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * true maps to DO_NOT_DISTURB and false to NOTIFY; a null tag throws while unboxing and ends
	 * in the catch.
	 */
	public static void setGroupNotificationStatus(int gid, Boolean tag) {
		try {
			String targetId = "" + gid;
			Conversation.ConversationNotificationStatus status = tag ? Conversation.ConversationNotificationStatus.DO_NOT_DISTURB : Conversation.ConversationNotificationStatus.NOTIFY;
			RongIM.getInstance().getRongIMClient().setConversationNotificationStatus(Conversation.ConversationType.GROUP, targetId, status, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>(){
				@Override
				public void onError(RongIMClient.ErrorCode arg0) {
				}
				@Override
				public void onSuccess(Conversation.ConversationNotificationStatus arg0) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Three separate calls; an exception from an earlier one skips the later types.
	 */
	public static void clearAllMessage() {
		try {
			RongIM.getInstance().getRongIMClient().clearConversations(updateExtraCallback, Conversation.ConversationType.PRIVATE);
			RongIM.getInstance().getRongIMClient().clearConversations(updateExtraCallback, Conversation.ConversationType.GROUP);
			RongIM.getInstance().getRongIMClient().clearConversations(updateExtraCallback, Conversation.ConversationType.SYSTEM);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes the private conversation with uid, its messages and draft, then deletes the system
	 * "verify" messages with msgtype 1 whose inviter is that uid.
	 */
	public static void clearUserMessage(int uid) {
		try {
			String targetId = "" + uid;
			RongIMClient client = RongIM.getInstance().getRongIMClient();
			client.removeConversation(Conversation.ConversationType.PRIVATE, targetId, updateExtraCallback);
			client.clearMessages(Conversation.ConversationType.PRIVATE, targetId, updateExtraCallback);
			client.clearTextMessageDraft(Conversation.ConversationType.PRIVATE, targetId, updateExtraCallback);
			
			// Integer.MAX_VALUE asks for every stored message in the "verify" conversation.
			List<Message> list = client.getLatestMessages(Conversation.ConversationType.SYSTEM, "verify", Integer.MAX_VALUE);
			if (list != null) {
				ArrayList<Integer> ids = new ArrayList<Integer>();
				for (Iterator<Message> iterator = list.iterator(); iterator.hasNext();) {
					Message tmp = iterator.next();
					VerifyMessage VerifyMessage = (VerifyMessage)tmp.getContent();
					if (VerifyMessage.getMsgtype() == 1 && VerifyMessage.getInviterid() == uid) {
						ids.add(tmp.getMessageId());
					}
				}
				int c = ids.size();
				if (c > 0) {
					// deleteMessages takes an int array, so the collected ids are copied over; no
					// callback is given.
					int[] idarray = new int[c];
					for (int i = 0; i < c; i++) {
						idarray[i] = ids.get(i);
					}
					client.deleteMessages(idarray, null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Mirrors clearUserMessage for a group: GROUP conversation data, then verify messages with
	 * msgtype 2 whose inviter id equals the group id.
	 */
	public static void clearGroupMessage(int gid) {
		try {
			String targetId = "" + gid;
			RongIMClient client = RongIM.getInstance().getRongIMClient();
			client.removeConversation(Conversation.ConversationType.GROUP, targetId, updateExtraCallback);
			client.clearMessages(Conversation.ConversationType.GROUP, targetId, updateExtraCallback);
			client.clearTextMessageDraft(Conversation.ConversationType.GROUP, targetId, updateExtraCallback);
			
			List<Message> list = client.getLatestMessages(Conversation.ConversationType.SYSTEM, "verify", Integer.MAX_VALUE);
			ArrayList<Integer> ids = new ArrayList<Integer>();
			if (list != null) {
				for (Iterator<Message> iterator = list.iterator(); iterator.hasNext();) {
					Message tmp = iterator.next();
					VerifyMessage VerifyMessage = (VerifyMessage)tmp.getContent();
					if (VerifyMessage.getMsgtype() == 2 && VerifyMessage.getInviterid() == gid) {
						ids.add(tmp.getMessageId());
					}
				}
				int c = ids.size();
				if (c > 0) {
					int[] idarray = new int[c];
					for (int i = 0; i < c; i++) {
						idarray[i] = ids.get(i);
					}
					client.deleteMessages(idarray, null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Set before the request thread starts and cleared by ghandler after a reply, or by the catch
	 * blocks on failure; while true, further startGroupTalk calls do nothing.
	 */
	private static boolean loading = false;
	/**
	 * Last activity passed to startGroupTalk; ghandler uses it to show messages and open the chat.
	 */
	private static Context context;
	/**
	 * Set by ghandler: true when the server's sendimage is 0, false for any other value.
	 */
	public static Boolean disabelGroupPicture = false;
	public static void startGroupTalk(final Context c, final int uid, final String sessionid, final int gid, final String gname, final String gurl) {
		try {
			// c must be an Activity. Otherwise the cast throws, and the catch below clears
			// loading. The loading flag allows only one group-settings request at a time (the
			// shared double-tap window is not asked here: the tap that leads here has just used it).
			if (NetUtil.checkNet((Activity) c) && !loading) {
				// Stored before the thread starts so ghandler, which only receives the response,
				// opens the chat from this activity.
				context = c;
				loading = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Map<String, Object> bodyMap = new HashMap<String, Object>();
							bodyMap.put("uid", uid);
							bodyMap.put("sessionid", sessionid);
							bodyMap.put("gid", gid);
							String msg = InterfaceUtil.sendRequest(c, "rongcloud/getgroupmatchset", bodyMap);
							RespGroupSet resp = JsonUtil.deserializeObject(msg, RespGroupSet.class, null);
							// The caller's group id, name and portrait are copied into the
							// response because ghandler gets nothing else.
							resp.setGid(gid);
							resp.setGname(gname);
							resp.setGurl(gurl);
							// what 0 carries the response; what -1 marks a failed request and
							// makes ghandler show an error.
							ghandler.sendMessage(ghandler.obtainMessage(0, resp));
						} catch (Exception e) {
							loading = false;
							ghandler.sendEmptyMessage(-1);
							FaultCollectUtil.regAndSendErrRec(c, e);
						}
					}
				}).start();
			}
		} catch (Exception e) {
			loading = false;
		}
	}
	
	/**
	 * Created when the class loads, so it runs on that thread's looper. For rcode "0000" it builds
	 * the group input extensions: image and camera only when sendimage is 1, the match entry when
	 * creatematch is 1, history always, offline when creategoffline is 1. With sendimage 1,
	 * creatematch 0 and creategoffline 1 that gives four providers.
	 */
	private static Handler ghandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				if (msg.what == 0) {
					RespGroupSet resp = (RespGroupSet) msg.obj;
					if ("0000".equals(resp.getRcode())) {
						// A sendimage of 2 gives false here yet adds no image providers, since
						// these need exactly 1.
						disabelGroupPicture = resp.getSendimage() == 0 ? true : false;
						ArrayList<InputProvider.ExtendProvider> providerList = new ArrayList<InputProvider.ExtendProvider>();
						if (resp.getSendimage() == 1) {
							providerList.add(new ImageInputProvider(RongContext.getInstance()));
							providerList.add(new CameraInputProvider(RongContext.getInstance()));
						}
						if (resp.getCreatematch() == 1) {
							providerList.add(new GroupMatchProvider(RongContext.getInstance(), context, resp.getGmid(), resp.getGid(), resp.getGname(), resp.getGurl()));
						}
						providerList.add(new HistoryProvider(RongContext.getInstance(), context, resp.getGmid(), resp.getGid(), resp.getGname(), resp.getGurl()));
						if (resp.getCreategoffline() == 1) {
							providerList.add(new OffLineProvider(RongContext.getInstance(), context));
						}
						int c = providerList.size();
						InputProvider.ExtendProvider[] provider = new InputProvider.ExtendProvider[c];
						for (int i = 0; i < c; i++) provider[i] = providerList.get(i);
						// Reset before the chat opens so it shows this group's set; the setting
						// covers every group conversation, not just this one.
						RongIM.resetInputExtensionProvider(Conversation.ConversationType.GROUP, provider);
						RongIM.getInstance().startGroupChat(context, "" + resp.getGid(), resp.getGname());
						// The portrait address is stored under the bare group id, such as "57".
						SharedPreferencesUtil.saveString(context, "" + resp.getGid(), resp.getGurl());
					} else if ("9961".equals(resp.getRcode())){
						SysUtil.showMsg(context, "您已退出该群！");
						clearGroupMessage(resp.getGid());
					} else {
						InterfaceUtil.defaultResultCode(context, resp.getRcode());
					}
					loading = false;
				} else {
					SysUtil.showErrorMsg(context);
					loading = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	};
	
	/**
	 * Consumes one pending chat request left in preferences, group first. The keys are deleted
	 * before parsing, so a value that fails to parse is dropped, not retried.
	 */
	public static void restartTalk(Context c, final int uid, final String sessionid) {
		try {
			if (SharedPreferencesUtil.loadBoolean(c, "tococos2dcpp")) {
				//群聊
				String value = SharedPreferencesUtil.loadString(c, "tococos2dcppvalue");
				SharedPreferencesUtil.DeleteData(c, "tococos2dcpp");
				SharedPreferencesUtil.DeleteData(c, "tococos2dcppvalue");
				//格式：gid=<群id>gname=<群名>gurl=<群头像地址>
				String gid = value.substring(value.indexOf("gid=") + 4, value.indexOf("gname="));
				String gname = value.substring(value.indexOf("gname=") + 6, value.indexOf("gurl="));
				String gurl = value.substring(value.indexOf("gurl=") + 5);
				startGroupTalk(c, uid, sessionid, Integer.valueOf(gid), gname, gurl);
			} else if (SharedPreferencesUtil.loadBoolean(c, "topcocos2dcpp")) {
				//单聊
				String value = SharedPreferencesUtil.loadString(c, "topcocos2dcppvalue");
				SharedPreferencesUtil.DeleteData(c, "topcocos2dcpp");
				SharedPreferencesUtil.DeleteData(c, "topcocos2dcppvalue");
				//10041,uid 或者 10041,fname
				String fid = value.substring(0, value.indexOf(","));
				String fname = value.substring(value.indexOf(",") + 1);
				RongIM.getInstance().startPrivateChat(c, "" + fid, fname);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads rows from the two old message tables for uid and deletes them, then inserts them into
	 * the SDK's database at files/<RONG_CLOUD_APP_KEY meta-data>/<uid>/storage. The old rows are
	 * deleted before any insert runs.
	 */
	@SuppressWarnings("deprecation")
	private static void recoveryOldMessages(int uid, Context context) {
		try {
			// Old rows hold times as twelve digits, yyMMddHHmmss, parsed in the default time zone;
			// the result fills both send_time and receive_time.
			SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss", Locale.UK);
			// For uid 10041 this removes the preference "10041createrSaveDate".
			SharedPreferencesUtil.DeleteData(context, uid + "createrSaveDate");
			Datas2MsgTable dao = new Datas2MsgTable(context);
			ArrayList<Datas2> list2 = null;
			if (dao.tabIsExist("data2_message")) {
				list2 = dao.getDatas2(uid);
				dao.delete(null, uid);
			}
			Datas3MsgTable dao3 = new Datas3MsgTable(context);
			ArrayList<Datas3> list3 = dao3.list(uid);
			if (dao3.tabIsExist("data3_message")) {
				list3 = dao3.list(uid);
				dao3.delete(null, uid);
			}
			// The SDK database is opened only when at least one old row exists.
			if ((list2 == null || list2.size() == 0) && (list3 == null || list3.size() == 0)) {
				return;
			} else {
				ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				String RongAppKey = appInfo.metaData.getString("RONG_CLOUD_APP_KEY");
				String dbPath = context.getApplicationContext().getFilesDir().getAbsolutePath() + "/" + RongAppKey + "/" + uid + "/storage";
				SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
				try {
				if (list2 != null && list2.size() > 0) {
					for (int i = 0; i < list2.size(); i++) {
						Datas2 d = list2.get(i);
						// Each data2 row becomes a "XR:VerifyMsg" message in the "verify"
						// conversation. Its content is JSON whose msgtype is 1 when the old type
						// is 13 and 2 otherwise.
						String sql = "INSERT INTO RCT_MESSAGE (target_id, category_id, message_direction, read_status, receive_time, send_time, clazz_name, content, send_status, sender_id, extra_content, extra_column1) VALUES ('verify', 6, 1,  ?, ?, ?, ?, ?, 30, 'verify', ?, ?)";
						Map<String, Object> bodyMap = new HashMap<String, Object>();
						bodyMap.put("msgtype", d.getType() == 13 ? 1 : 2);
						bodyMap.put("inviterid", d.getRequid());
						bodyMap.put("invitername", d.getName());
						bodyMap.put("portraituri", d.getImg());
						bodyMap.put("verifymessage", d.getMsg());
						long time = sdf.parse(d.getTime()).getTime();
						String content = JsonUtil.serialize(bodyMap);
						// The read flag fills both read_status and extra_column1; the old status
						// goes into extra_content.
						db.execSQL(sql, new Object[] { d.getRead(), time, time, "XR:VerifyMsg", content, d.getStatus(), d.getRead() });
						// Runs once per migrated row with the same values.
						sql = "REPLACE INTO RCT_CONVERSATION (target_id, category_id) VALUES (?, 6)";
						db.execSQL(sql, new Object[] { "verify" });
					}
				}
				if (list3 != null && list3.size() > 0) {
					for (int i = 0; i < list3.size(); i++) {
						Datas3 d = list3.get(i);
						// Rows with me equal to 3 are not migrated.
						if (d.getMe() == 3) continue;
						String sql = "INSERT INTO RCT_MESSAGE (target_id, category_id, message_direction, read_status, receive_time, send_time, clazz_name, content, send_status, sender_id, extra_content, extra_column1) VALUES (?, 1, ?, ?, ?, ?, ?, ?, 30, ?, ?, ?)";
						String content;
						// me above 4 gives a pk message: 5 maps to type 1, 6 to type 2, any higher
						// value to 3. Other rows become "RC:TxtMsg" with JSON {"content": msg}.
						if (d.getMe() > 4) {
							int type = 3;
							if (d.getMe() == 5) {
								type = 1;
							} else if (d.getMe() == 6) {
								type = 2;
							}
							String pktitle = "";
							String pksubtitle = "";
							// Splits on "#": "A#B" gives title A and subtitle B; "A" gives title A
							// with an empty subtitle; parts after the second are ignored.
							if (!StringUtil.isEmptyOrNull(d.pktitle)) {
								String[] a = d.pktitle.split("#");
								if (a.length > 1) {
									pktitle = a[0];
									pksubtitle = a[1];
								}else {
									pktitle = a[0];
								}
							}
							FriendPkMsg pkmsg = new FriendPkMsg(type, d.getPkid(), d.getRequid(), d.getName(), d.getImg(), d.getMsg(), d.getPkresult(), pktitle, pksubtitle);
							content = JsonUtil.serialize(pkmsg);
						} else {
							Map<String, Object> bodyMap = new HashMap<String, Object>();
							bodyMap.put("content", d.getMsg());
							content = JsonUtil.serialize(bodyMap);
						}
						Long time = sdf.parse(d.getTime()).getTime();
						// me equal to 1 gives direction 0 with the user as sender; any other value
						// gives direction 1 with the friend as sender. The target is always the
						// friend id, and deal goes into extra_content.
						db.execSQL(sql, new Object[] { d.getRequid(), d.getMe() == 1 ? 0 : 1,  d.getRead(), time, time, d.getMe() > 4 ? "XR:PkMsg" : "RC:TxtMsg", content, d.getMe() == 1 ? uid : d.getRequid(), d.getDeal(), d.getRead() });
						sql = "REPLACE INTO RCT_CONVERSATION (target_id, category_id) VALUES (?, 1)";
						db.execSQL(sql, new Object[] { d.getRequid() });
					}
				}
				} finally {
					// Closed even when an insert throws; the outer catch then prints the error.
					db.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The sync runs on its own thread. getToken sits in finally, so a connect is attempted even
	 * when the message fetch or save throws.
	 */
	public static void upgradeMessages(final Context context, final int uid, final String sessionid) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Object respObj = MsgUtil.totalMsg(uid, sessionid, context);
					if (respObj != null && respObj instanceof RespTotalMsg) {
						RespTotalMsg respMsg = (RespTotalMsg) respObj;
						MsgUtil.localSave(respMsg, uid, sessionid, context);
					}
				} finally {
					RongUtil.getToken(context, uid, sessionid);
				}
			}
		}).start();
	}
	
}
