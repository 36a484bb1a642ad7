// Stand-in for the RongCloud chat SDK's io.rong.imkit.RongIM (the SDK is not served anywhere, and
// the chat cloud is not rebuilt): the chat kit's entry point. init/connect open the user's local
// store (see io.rong.imlib.RongIMClient); a token "token-<uid>" (as the game server stand-in issues
// it) connects user <uid>. It keeps the registered message types and templates, the input plugins
// per conversation type, the listeners and info providers, and opens a conversation by starting
// rong://<package>/conversation/<type>?targetId=..&title=.. (the project's TalkActivity).
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RongIM {

	public interface UserInfoProvider {
		UserInfo getUserInfo(String userId);
	}

	public interface GroupInfoProvider {
		Group getGroupInfo(String groupId);
	}

	/** Taps in a conversation; returning false lets the default action run as well. */
	public interface ConversationBehaviorListener {
		boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

		boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

		boolean onMessageClick(Context context, View view, Message message);

		boolean onMessageLongClick(Context context, View view, Message message);

		boolean onMessageLinkClick(Context context, String link);
	}

	/** A tap on a row of the conversation list; returning false opens the conversation. */
	public interface ConversationListBehaviorListener {
		boolean onConversationClick(Context context, View view, Conversation conversation);
	}

	public interface OnSendMessageListener {
		/** The message the input bar is about to send; null holds it back (not stored, not sent). */
		Message onSend(Message message);

		boolean onSent(Message message, SentMessageErrorCode errorCode);
	}

	public enum SentMessageErrorCode {
		UNKNOWN
	}

	private static final RongIM instance = new RongIM();
	private static final Map<Conversation.ConversationType, InputProvider.ExtendProvider[]> inputProviders = new HashMap<Conversation.ConversationType, InputProvider.ExtendProvider[]>();
	private static final List<IContainerItemProvider.MessageProvider<?>> templates = new ArrayList<IContainerItemProvider.MessageProvider<?>>();
	private static ConversationBehaviorListener conversationBehaviorListener;
	private static ConversationListBehaviorListener conversationListBehaviorListener;
	private static UserInfoProvider userInfoProvider;
	private static boolean userInfoCached;
	private static GroupInfoProvider groupInfoProvider;
	private static boolean groupInfoCached;

	private OnSendMessageListener sendMessageListener;
	private UserInfo currentUserInfo;
	private final Map<String, UserInfo> userInfos = new HashMap<String, UserInfo>();
	private final Map<String, Group> groups = new HashMap<String, Group>();
	private final Set<String> loading = new HashSet<String>();

	public static void init(Context context) {
		RongIMClient.init(context);
		RongContext.init(context);
	}

	/** Connects the user the token names ("token-<uid>"); any other token is refused. */
	public static void connect(String token, final RongIMClient.ConnectCallback callback) {
		if (token == null || !token.startsWith("token-") || token.length() == "token-".length()) {
			// Reported on its own thread: the project fetches a new token (over HTTP) from here.
			new Thread(new Runnable() {
				@Override
				public void run() {
					callback.onTokenIncorrect();
				}
			}).start();
			return;
		}
		String userId = token.substring("token-".length());
		if (RongIMClient.getInstance().connect(userId)) {
			callback.onSuccess(userId);
		} else {
			callback.onError(RongIMClient.ErrorCode.NOT_CONNECTED);
		}
	}

	public static RongIM getInstance() {
		return instance;
	}

	public static void registerMessageType(Class<? extends MessageContent> type) {
		RongIMClient.registerMessageType(type);
	}

	@SuppressWarnings("rawtypes")
	public static void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
		templates.add(provider);
	}

	public static void resetInputExtensionProvider(Conversation.ConversationType type, InputProvider.ExtendProvider[] providers) {
		inputProviders.put(type, providers);
	}

	public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
		conversationBehaviorListener = listener;
	}

	public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
		conversationListBehaviorListener = listener;
	}

	/** The provider is asked on a background thread whenever a user's name is needed. */
	public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
		userInfoProvider = provider;
		userInfoCached = isCacheUserInfo;
		instance.userInfos.clear();
	}

	public static void setGroupInfoProvider(GroupInfoProvider provider, boolean isCacheGroupInfo) {
		groupInfoProvider = provider;
		groupInfoCached = isCacheGroupInfo;
		instance.groups.clear();
	}

	/** the input plugins of a conversation type, as last set */
	public static InputProvider.ExtendProvider[] getInputProviders(Conversation.ConversationType type) {
		InputProvider.ExtendProvider[] p = inputProviders.get(type);
		return p != null ? p : new InputProvider.ExtendProvider[0];
	}

	public static List<IContainerItemProvider.MessageProvider<?>> getMessageTemplates() {
		return templates;
	}

	/** the template whose @ProviderTag names this content class, or null */
	public static IContainerItemProvider.MessageProvider<?> getMessageTemplate(Class<? extends MessageContent> type) {
		for (IContainerItemProvider.MessageProvider<?> p : templates) {
			io.rong.imkit.model.ProviderTag tag = p.getClass().getAnnotation(io.rong.imkit.model.ProviderTag.class);
			if (tag != null && tag.messageContent() == type) {
				return p;
			}
		}
		return null;
	}

	public static ConversationBehaviorListener getConversationBehaviorListener() {
		return conversationBehaviorListener;
	}

	public static ConversationListBehaviorListener getConversationListBehaviorListener() {
		return conversationListBehaviorListener;
	}

	public void startPrivateChat(Context context, String targetUserId, String title) {
		startConversation(context, Conversation.ConversationType.PRIVATE, targetUserId, title);
	}

	public void startGroupChat(Context context, String targetGroupId, String title) {
		startConversation(context, Conversation.ConversationType.GROUP, targetGroupId, title);
	}

	public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
		RongIMClient.getInstance().setConversationTitle(type, targetId, title);
		Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon().appendPath("conversation")
				.appendPath(type.getName().toLowerCase()).appendQueryParameter("targetId", targetId)
				.build();
		if (title != null) {
			uri = uri.buildUpon().appendQueryParameter("title", title).build();
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setPackage(context.getPackageName());
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public void setSendMessageListener(OnSendMessageListener listener) {
		sendMessageListener = listener;
	}

	public void setCurrentUserInfo(UserInfo userInfo) {
		currentUserInfo = userInfo;
		RongIMClient.getInstance().setCurrentUserName(userInfo != null ? userInfo.getName() : null);
	}

	public UserInfo getCurrentUserInfo() {
		return currentUserInfo;
	}

	public RongIMClient getRongIMClient() {
		return RongIMClient.getInstance();
	}

	/**
	 * Sends a message built by the input bar: the send listener may hold it back (null) or pass
	 * it on; a passed message is stored, delivered and reported through onSent.
	 */
	public void sendFromInput(Message message) {
		final OnSendMessageListener listener = sendMessageListener;
		Message m = message;
		if (listener != null) {
			m = listener.onSend(message);
		}
		if (m == null) {
			return;
		}
		final Message sent = m;
		getRongIMClient().sendMessage(sent, null, null, new RongIMClient.SendMessageCallback() {
			@Override
			public void onSuccess(Integer messageId) {
				if (listener != null) {
					listener.onSent(sent, null);
				}
			}

			@Override
			public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
				if (listener != null) {
					listener.onSent(sent, SentMessageErrorCode.UNKNOWN);
				}
			}
		});
	}

	/** Forgets looked-up names when the providers asked not to cache them. */
	public void refreshInfoCache() {
		if (!userInfoCached) {
			userInfos.clear();
		}
		if (!groupInfoCached) {
			groups.clear();
		}
	}

	/**
	 * The user's info if known now; else null, and the provider (if any) is asked on a background
	 * thread, after which onLoaded runs on the main thread.
	 */
	public synchronized UserInfo getUserInfo(final String userId, final Runnable onLoaded) {
		if (userId == null) {
			return null;
		}
		if (currentUserInfo != null && userId.equals(currentUserInfo.getUserId())) {
			return currentUserInfo;
		}
		UserInfo u = userInfos.get(userId);
		if (u != null || userInfoProvider == null || !loading.add("u" + userId)) {
			return u;
		}
		final UserInfoProvider provider = userInfoProvider;
		new Thread(new Runnable() {
			@Override
			public void run() {
				UserInfo info = null;
				try {
					info = provider.getUserInfo(userId);
				} finally {
					synchronized (RongIM.this) {
						loading.remove("u" + userId);
						if (info != null) {
							userInfos.put(userId, info);
						}
					}
				}
				if (info != null && onLoaded != null) {
					new Handler(Looper.getMainLooper()).post(onLoaded);
				}
			}
		}).start();
		return null;
	}

	/** As getUserInfo, for a group. */
	public synchronized Group getGroupInfo(final String groupId, final Runnable onLoaded) {
		Group g = groups.get(groupId);
		if (g != null || groupInfoProvider == null || !loading.add("g" + groupId)) {
			return g;
		}
		final GroupInfoProvider provider = groupInfoProvider;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Group info = null;
				try {
					info = provider.getGroupInfo(groupId);
				} finally {
					synchronized (RongIM.this) {
						loading.remove("g" + groupId);
						if (info != null) {
							groups.put(groupId, info);
						}
					}
				}
				if (info != null && onLoaded != null) {
					new Handler(Looper.getMainLooper()).post(onLoaded);
				}
			}
		}).start();
		return null;
	}
}
