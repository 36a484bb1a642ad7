// Stand-in for the RongCloud chat SDK's io.rong.imlib.RongIMClient (the SDK is not served anywhere,
// and the chat cloud is not rebuilt). It keeps each user's messages and conversations in the
// SQLite file filesDir/<RONG_CLOUD_APP_KEY meta-data>/<uid>/storage, tables RCT_MESSAGE and
// RCT_CONVERSATION (the columns the project's own migration in rongyun/RongUtil writes). A message
// sent to another user is also written into that user's store on this device (for a group: into
// the store of each other user here who has that group conversation), so it shows when that user
// logs in. What the game server sends through the chat service (invitations, PK messages) is
// taken from the game server stand-in (POST <xrbridge.server>/im/receive) when a user connects and
// when the conversation list is shown. Callbacks run on the calling thread.
package io.rong.imlib;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class RongIMClient {
	private static final String TAG = "RongIMClient";

	/**
	 * The SDK's ErrorCode has many more values than these three, one for each kind of connection,
	 * server or argument failure.
	 */
	public enum ErrorCode {
		UNKNOWN, NOT_CONNECTED, PARAMETER_ERROR
	}

	public static abstract class ResultCallback<T> {
		public abstract void onSuccess(T t);

		public abstract void onError(ErrorCode errorCode);
	}

	public static abstract class ConnectCallback extends ResultCallback<String> {
		public abstract void onTokenIncorrect();
	}

	public static abstract class SendMessageCallback {
		public abstract void onError(Integer messageId, ErrorCode errorCode);

		public abstract void onSuccess(Integer messageId);
	}

	public static abstract class OperationCallback {
		public abstract void onSuccess();

		public abstract void onError(ErrorCode errorCode);
	}

	public static abstract class GetNotificationQuietHoursCallback {
		public abstract void onSuccess(String startTime, int spanMinutes);

		public abstract void onError(ErrorCode errorCode);
	}

	private static final String CREATE_MESSAGE = "CREATE TABLE IF NOT EXISTS RCT_MESSAGE ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, target_id TEXT NOT NULL, category_id INTEGER NOT NULL, "
			+ "message_direction INTEGER DEFAULT 0, read_status INTEGER DEFAULT 0, receive_time INTEGER DEFAULT 0, "
			+ "send_time INTEGER DEFAULT 0, clazz_name TEXT, content TEXT, send_status INTEGER DEFAULT 0, "
			+ "sender_id TEXT, extra_content TEXT, extra_column1 INTEGER DEFAULT 0)";
	private static final String CREATE_CONVERSATION = "CREATE TABLE IF NOT EXISTS RCT_CONVERSATION ("
			+ "target_id TEXT NOT NULL, category_id INTEGER NOT NULL, conversation_title TEXT, "
			+ "draft_message TEXT, block_push INTEGER DEFAULT 1, PRIMARY KEY (target_id, category_id))";
	private static final String MESSAGE_COLUMNS = "id, target_id, category_id, message_direction, send_time, clazz_name, content, send_status, sender_id, extra_content";

	private static final RongIMClient instance = new RongIMClient();
	private static final Map<String, Class<? extends MessageContent>> types = new HashMap<String, Class<? extends MessageContent>>();
	private static final List<Runnable> watchers = new CopyOnWriteArrayList<Runnable>();

	static {
		registerMessageType(TextMessage.class);
		registerMessageType(ImageMessage.class);
	}

	private Context context;
	private String appKey;
	private String userId;
	private String userName;
	private SQLiteDatabase db;
	/** titles given when a chat was opened, written to the conversation row when it is made */
	private final Map<String, String> titles = new HashMap<String, String>();

	public static RongIMClient getInstance() {
		return instance;
	}

	/** Keeps the application context and reads the app key the store path is named after. */
	public static void init(Context context) {
		instance.context = context.getApplicationContext();
		try {
			ApplicationInfo appInfo = instance.context.getPackageManager().getApplicationInfo(instance.context.getPackageName(), PackageManager.GET_META_DATA);
			instance.appKey = appInfo.metaData.getString("RONG_CLOUD_APP_KEY");
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "no application info", e);
		}
	}

	public static void registerMessageType(Class<? extends MessageContent> type) {
		types.put(type.getAnnotation(MessageTag.class).value(), type);
	}

	/** Runs r on the main thread after each change of the current user's store. */
	public static void addStoreWatcher(Runnable r) {
		watchers.add(r);
	}

	public static void removeStoreWatcher(Runnable r) {
		watchers.remove(r);
	}

	private static void notifyChanged() {
		Handler main = new Handler(Looper.getMainLooper());
		for (Runnable r : watchers) {
			main.post(r);
		}
	}

	private File storeFile(String uid) {
		return new File(context.getFilesDir(), appKey + "/" + uid + "/storage");
	}

	private static SQLiteDatabase openStore(File f) {
		f.getParentFile().mkdirs();
		SQLiteDatabase d = SQLiteDatabase.openOrCreateDatabase(f, null);
		d.execSQL(CREATE_MESSAGE);
		d.execSQL(CREATE_CONVERSATION);
		return d;
	}

	/** Opens (creating it when absent) the store of user uid and makes uid the current user. */
	public synchronized boolean connect(String uid) {
		// Unlike the SDK's connect, which takes a token and a ConnectCallback and logs in to the
		// RongCloud server, this stub takes the user id itself, needs no network and only opens
		// that user's local SQLite store, answering with a boolean.
		if (context == null || appKey == null) {
			return false;
		}
		if (db != null && uid.equals(userId)) {
			return true;
		}
		if (db != null) {
			db.close();
		}
		db = openStore(storeFile(uid));
		userId = uid;
		userName = null;
		titles.clear();
		notifyChanged();
		receive();
		return true;
	}

	/**
	 * Fetches, on a background thread, the messages the server has sent the current user through
	 * the chat service (from the game server stand-in named by the system property
	 * xrbridge.server; none when it is not set) and stores them as received.
	 */
	public void receive() {
		// The SDK gets incoming messages pushed over its own server connection; this stub has no
		// such connection, so nothing arrives unless this method is called.
		final String server = System.getProperty("xrbridge.server");
		final String uid = userId;
		if (server == null || uid == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					org.json.JSONObject req = new org.json.JSONObject();
					req.put("uid", Integer.parseInt(uid));
					java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server + "/im/receive").openConnection();
					c.setRequestMethod("POST");
					c.setDoOutput(true);
					c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
					java.io.OutputStream out = c.getOutputStream();
					out.write(req.toString().getBytes("UTF-8"));
					out.close();
					java.io.InputStream in = c.getInputStream();
					java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) > 0) {
						body.write(buf, 0, n);
					}
					in.close();
					org.json.JSONArray list = new org.json.JSONObject(body.toString("UTF-8")).optJSONArray("messages");
					if (list != null && list.length() > 0 && storeReceived(uid, list)) {
						notifyChanged();
					}
				} catch (Exception e) {
					Log.e(TAG, "receive failed", e);
				}
			}
		}, "rong-receive").start();
	}

	/** Stores received messages (type, target, sender, clazz, content, extra) in uid's open store. */
	private synchronized boolean storeReceived(String uid, org.json.JSONArray list) {
		if (db == null || !uid.equals(userId)) {
			return false;
		}
		// in the order sent, a millisecond apart
		long now = System.currentTimeMillis();
		for (int i = 0; i < list.length(); i++) {
			org.json.JSONObject m = list.optJSONObject(i);
			Conversation.ConversationType type;
			try {
				type = Conversation.ConversationType.valueOf(m.optString("type"));
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "no conversation type " + m.optString("type"));
				continue;
			}
			String target = m.optString("target");
			long time = now + i;
			long id = insertRow(db, target, type.getValue(), Message.MessageDirection.RECEIVE.getValue(), 0, time, m.optString("clazz"),
					m.optString("content"), Message.SentStatus.RECEIVED.getValue(), m.optString("sender"));
			String extra = m.optString("extra");
			if (extra.length() > 0) {
				db.execSQL("UPDATE RCT_MESSAGE SET extra_content = ? WHERE id = ?", new Object[] { extra, id });
			}
			ensureConversation(db, target, type.getValue(), null);
		}
		return true;
	}

	public String getCurrentUserId() {
		return userId;
	}

	/** The name written as conversation title into the receiver's store. */
	public void setCurrentUserName(String name) {
		userName = name;
	}

	/** Remembers the title of a chat being opened and sets it on its conversation row, if any. */
	public synchronized void setConversationTitle(Conversation.ConversationType type, String targetId, String title) {
		if (title == null || title.length() == 0) {
			return;
		}
		titles.put(type.getValue() + "/" + targetId, title);
		if (db != null) {
			db.execSQL("UPDATE RCT_CONVERSATION SET conversation_title = ? WHERE target_id = ? AND category_id = ?",
					new Object[] { title, targetId, type.getValue() });
		}
	}

	private static void ensureConversation(SQLiteDatabase d, String targetId, int category, String title) {
		d.execSQL("INSERT OR IGNORE INTO RCT_CONVERSATION (target_id, category_id) VALUES (?, ?)", new Object[] { targetId, category });
		if (title != null && title.length() > 0) {
			d.execSQL("UPDATE RCT_CONVERSATION SET conversation_title = ? WHERE target_id = ? AND category_id = ?",
					new Object[] { title, targetId, category });
		}
	}

	private static long insertRow(SQLiteDatabase d, String targetId, int category, int direction, int read, long time,
			String clazz, String content, int status, String sender) {
		ContentValues v = new ContentValues();
		v.put("target_id", targetId);
		v.put("category_id", category);
		v.put("message_direction", direction);
		v.put("read_status", read);
		v.put("receive_time", time);
		v.put("send_time", time);
		v.put("clazz_name", clazz);
		v.put("content", content);
		v.put("send_status", status);
		v.put("sender_id", sender);
		return d.insert("RCT_MESSAGE", null, v);
	}

	private static String encode(MessageContent content) {
		try {
			return new String(content.encode(), "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String tagOf(MessageContent content) {
		return content.getClass().getAnnotation(MessageTag.class).value();
	}

	/** Stores msg as the current user's outgoing message and fills in its id, sender and time. */
	private synchronized void storeOutgoing(Message msg, Message.SentStatus status) {
		long time = System.currentTimeMillis();
		int category = msg.getConversationType().getValue();
		long id = insertRow(db, msg.getTargetId(), category, Message.MessageDirection.SEND.getValue(), 1, time,
				tagOf(msg.getContent()), encode(msg.getContent()), status.getValue(), userId);
		ensureConversation(db, msg.getTargetId(), category, titles.get(category + "/" + msg.getTargetId()));
		msg.setMessageId((int) id);
		msg.setSenderUserId(userId);
		msg.setSentTime(time);
		msg.setMessageDirection(Message.MessageDirection.SEND);
		msg.setSentStatus(status);
		msg.setObjectName(tagOf(msg.getContent()));
	}

	/** Writes msg, as received, into the store of each other user on this device it is meant for. */
	private void deliver(Message msg) {
		String clazz = tagOf(msg.getContent());
		String content = encode(msg.getContent());
		Conversation.ConversationType type = msg.getConversationType();
		if (type == Conversation.ConversationType.PRIVATE) {
			SQLiteDatabase d = openStore(storeFile(msg.getTargetId()));
			try {
				insertRow(d, userId, type.getValue(), Message.MessageDirection.RECEIVE.getValue(), 0, msg.getSentTime(), clazz, content,
						Message.SentStatus.RECEIVED.getValue(), userId);
				ensureConversation(d, userId, type.getValue(), userName);
			} finally {
				d.close();
			}
		} else if (type == Conversation.ConversationType.GROUP) {
			File[] users = new File(context.getFilesDir(), appKey).listFiles();
			if (users == null) {
				return;
			}
			for (File u : users) {
				File f = new File(u, "storage");
				if (u.getName().equals(userId) || !f.exists()) {
					continue;
				}
				SQLiteDatabase d = openStore(f);
				try {
					Cursor c = d.rawQuery("SELECT 1 FROM RCT_CONVERSATION WHERE target_id = ? AND category_id = ?",
							new String[] { msg.getTargetId(), "" + type.getValue() });
					boolean member = c.moveToFirst();
					c.close();
					if (member) {
						insertRow(d, msg.getTargetId(), type.getValue(), Message.MessageDirection.RECEIVE.getValue(), 0, msg.getSentTime(),
								clazz, content, Message.SentStatus.RECEIVED.getValue(), userId);
					}
				} finally {
					d.close();
				}
			}
		}
	}

	/**
	 * pushContent and pushData are ignored in this stub, whereas the SDK hands them to its server
	 * for the push notification. Nothing goes over the network: the message lands only in stores
	 * on this device.
	 */
	public void sendMessage(Message msg, String pushContent, String pushData, SendMessageCallback callback) {
		if (db == null) {
			if (callback != null) {
				callback.onError(msg.getMessageId(), ErrorCode.NOT_CONNECTED);
			}
			return;
		}
		try {
			storeOutgoing(msg, Message.SentStatus.SENT);
			deliver(msg);
		} catch (RuntimeException e) {
			Log.e(TAG, "send failed", e);
			if (callback != null) {
				callback.onError(msg.getMessageId(), ErrorCode.UNKNOWN);
			}
			return;
		}
		notifyChanged();
		if (callback != null) {
			callback.onSuccess(msg.getMessageId());
		}
	}

	/** Stores content in the conversation without sending it anywhere. */
	public void insertMessage(Conversation.ConversationType type, String targetId, String senderUserId, MessageContent content,
			ResultCallback<Message> callback) {
		if (db == null) {
			if (callback != null) {
				callback.onError(ErrorCode.NOT_CONNECTED);
			}
			return;
		}
		// senderUserId is ignored in this stub, unlike the SDK, which records the given sender.
		// The row is stored as sent by the current user, with status SENDING.
		Message msg = Message.obtain(targetId, type, content);
		storeOutgoing(msg, Message.SentStatus.SENDING);
		notifyChanged();
		if (callback != null) {
			callback.onSuccess(msg);
		}
	}

	public synchronized boolean setMessageSentStatus(int messageId, Message.SentStatus status) {
		if (db == null) {
			return false;
		}
		db.execSQL("UPDATE RCT_MESSAGE SET send_status = ? WHERE id = ?", new Object[] { status.getValue(), messageId });
		notifyChanged();
		return true;
	}

	public void setMessageSentStatus(int messageId, Message.SentStatus status, ResultCallback<Boolean> callback) {
		boolean ok = setMessageSentStatus(messageId, status);
		answer(callback, ok);
	}

	private static void answer(ResultCallback<Boolean> callback, boolean ok) {
		if (callback == null) {
			return;
		}
		if (ok) {
			callback.onSuccess(Boolean.TRUE);
		} else {
			callback.onError(ErrorCode.NOT_CONNECTED);
		}
	}

	private Message toMessage(Cursor c) {
		Class<? extends MessageContent> cls = types.get(c.getString(5));
		String content = c.getString(6);
		if (cls == null || content == null) {
			return null;
		}
		MessageContent mc;
		try {
			mc = cls.getConstructor(byte[].class).newInstance(content.getBytes("UTF-8"));
		} catch (Exception e) {
			Log.e(TAG, "cannot read " + c.getString(5), e);
			return null;
		}
		Message m = new Message();
		m.setMessageId(c.getInt(0));
		m.setTargetId(c.getString(1));
		m.setConversationType(Conversation.ConversationType.setValue(c.getInt(2)));
		m.setMessageDirection(Message.MessageDirection.setValue(c.getInt(3)));
		m.setSentTime(c.getLong(4));
		m.setObjectName(c.getString(5));
		m.setContent(mc);
		m.setSentStatus(Message.SentStatus.setValue(c.getInt(7)));
		m.setSenderUserId(c.getString(8));
		m.setExtra(c.getString(9));
		return m;
	}

	/** Messages of a conversation, newest first, older than oldestMessageId (-1: from the newest). */
	private synchronized List<Message> query(Conversation.ConversationType type, String targetId, int oldestMessageId, int count) {
		if (db == null) {
			return null;
		}
		List<Message> list = new ArrayList<Message>();
		String sql = "SELECT " + MESSAGE_COLUMNS + " FROM RCT_MESSAGE WHERE target_id = ? AND category_id = ?"
				+ (oldestMessageId > 0 ? " AND id < ?" : "") + " ORDER BY send_time DESC, id DESC";
		String[] args = oldestMessageId > 0 ? new String[] { targetId, "" + type.getValue(), "" + oldestMessageId }
				: new String[] { targetId, "" + type.getValue() };
		Cursor c = db.rawQuery(sql, args);
		try {
			while (list.size() < count && c.moveToNext()) {
				Message m = toMessage(c);
				if (m != null) {
					list.add(m);
				}
			}
		} finally {
			c.close();
		}
		return list;
	}

	public List<Message> getLatestMessages(Conversation.ConversationType type, String targetId, int count) {
		return query(type, targetId, -1, count);
	}

	public void getLatestMessages(Conversation.ConversationType type, String targetId, int count, ResultCallback<List<Message>> callback) {
		List<Message> list = query(type, targetId, -1, count);
		if (list != null) {
			callback.onSuccess(list);
		} else {
			callback.onError(ErrorCode.NOT_CONNECTED);
		}
	}

	public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count,
			ResultCallback<List<Message>> callback) {
		List<Message> list = query(type, targetId, oldestMessageId, count);
		if (list != null) {
			callback.onSuccess(list);
		} else {
			callback.onError(ErrorCode.NOT_CONNECTED);
		}
	}

	public synchronized boolean clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
		if (db == null) {
			return false;
		}
		android.database.sqlite.SQLiteStatement st = db.compileStatement(
				"UPDATE RCT_MESSAGE SET read_status = 1 WHERE target_id = ? AND category_id = ? AND message_direction = 1 AND read_status = 0");
		st.bindString(1, targetId);
		st.bindLong(2, type.getValue());
		int changed = st.executeUpdateDelete();
		st.close();
		// Only a real change is announced, so an open conversation that clears its unread count
		// on each refresh does not refresh itself again.
		if (changed > 0) {
			notifyChanged();
		}
		return true;
	}

	public synchronized boolean deleteMessages(int[] messageIds) {
		if (db == null) {
			return false;
		}
		for (int id : messageIds) {
			db.execSQL("DELETE FROM RCT_MESSAGE WHERE id = ?", new Object[] { id });
		}
		notifyChanged();
		return true;
	}

	public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
		answer(callback, deleteMessages(messageIds));
	}

	/** Removes the conversation from the list; its messages stay. */
	public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
		boolean ok = false;
		synchronized (this) {
			if (db != null) {
				db.execSQL("DELETE FROM RCT_CONVERSATION WHERE target_id = ? AND category_id = ?", new Object[] { targetId, type.getValue() });
				ok = true;
			}
		}
		if (ok) {
			notifyChanged();
		}
		answer(callback, ok);
	}

	public void clearMessages(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
		boolean ok = false;
		synchronized (this) {
			if (db != null) {
				db.execSQL("DELETE FROM RCT_MESSAGE WHERE target_id = ? AND category_id = ?", new Object[] { targetId, type.getValue() });
				ok = true;
			}
		}
		if (ok) {
			notifyChanged();
		}
		answer(callback, ok);
	}

	public void clearTextMessageDraft(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
		answer(callback, saveTextMessageDraft(type, targetId, null));
	}

	/** Keeps the text left in the input bar of a conversation (null clears it). */
	public synchronized boolean saveTextMessageDraft(Conversation.ConversationType type, String targetId, String draft) {
		if (db == null) {
			return false;
		}
		if (draft != null) {
			ensureConversation(db, targetId, type.getValue(), titles.get(type.getValue() + "/" + targetId));
		}
		db.execSQL("UPDATE RCT_CONVERSATION SET draft_message = ? WHERE target_id = ? AND category_id = ?",
				new Object[] { draft, targetId, type.getValue() });
		notifyChanged();
		return true;
	}

	/** The title remembered for a conversation, else the one on its row (null when none). */
	public synchronized String getConversationTitle(Conversation.ConversationType type, String targetId) {
		String t = titles.get(type.getValue() + "/" + targetId);
		if (t != null || db == null) {
			return t;
		}
		Cursor c = db.rawQuery("SELECT conversation_title FROM RCT_CONVERSATION WHERE target_id = ? AND category_id = ?",
				new String[] { targetId, "" + type.getValue() });
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	public synchronized String getTextMessageDraft(Conversation.ConversationType type, String targetId) {
		if (db == null) {
			return null;
		}
		Cursor c = db.rawQuery("SELECT draft_message FROM RCT_CONVERSATION WHERE target_id = ? AND category_id = ?",
				new String[] { targetId, "" + type.getValue() });
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	public void setMessageExtra(int messageId, String value, ResultCallback<Boolean> callback) {
		boolean ok = false;
		synchronized (this) {
			if (db != null) {
				db.execSQL("UPDATE RCT_MESSAGE SET extra_content = ? WHERE id = ?", new Object[] { value, messageId });
				ok = true;
			}
		}
		if (ok) {
			notifyChanged();
		}
		answer(callback, ok);
	}

	public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
			Conversation.ConversationNotificationStatus status, ResultCallback<Conversation.ConversationNotificationStatus> callback) {
		boolean ok = false;
		synchronized (this) {
			if (db != null) {
				ensureConversation(db, targetId, type.getValue(), null);
				db.execSQL("UPDATE RCT_CONVERSATION SET block_push = ? WHERE target_id = ? AND category_id = ?",
						new Object[] { status.getValue(), targetId, type.getValue() });
				ok = true;
			}
		}
		if (callback == null) {
			return;
		}
		if (ok) {
			callback.onSuccess(status);
		} else {
			callback.onError(ErrorCode.NOT_CONNECTED);
		}
	}

	/** Removes every conversation of the given types with its messages. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void clearConversations(ResultCallback callback, Conversation.ConversationType... conversationTypes) {
		boolean ok = false;
		synchronized (this) {
			if (db != null) {
				for (Conversation.ConversationType t : conversationTypes) {
					db.execSQL("DELETE FROM RCT_MESSAGE WHERE category_id = ?", new Object[] { t.getValue() });
					db.execSQL("DELETE FROM RCT_CONVERSATION WHERE category_id = ?", new Object[] { t.getValue() });
				}
				ok = true;
			}
		}
		if (ok) {
			notifyChanged();
		}
		answer(callback, ok);
	}

	/** The current user's conversations, the one with the newest message first. */
	public synchronized List<Conversation> getConversationList() {
		if (db == null) {
			return null;
		}
		List<Conversation> list = new ArrayList<Conversation>();
		Cursor c = db.rawQuery("SELECT target_id, category_id, conversation_title, draft_message FROM RCT_CONVERSATION", null);
		try {
			while (c.moveToNext()) {
				Conversation.ConversationType type = Conversation.ConversationType.setValue(c.getInt(1));
				if (type == null) {
					continue;
				}
				Conversation conv = new Conversation();
				conv.setConversationType(type);
				conv.setTargetId(c.getString(0));
				conv.setConversationTitle(c.getString(2));
				conv.setDraft(c.getString(3));
				List<Message> latest = query(type, conv.getTargetId(), -1, 1);
				conv.setLatestMessage(latest.isEmpty() ? null : latest.get(0));
				Cursor u = db.rawQuery("SELECT COUNT(*) FROM RCT_MESSAGE WHERE target_id = ? AND category_id = ? AND message_direction = 1 AND read_status = 0",
						new String[] { conv.getTargetId(), "" + type.getValue() });
				u.moveToFirst();
				conv.setUnreadMessageCount(u.getInt(0));
				u.close();
				list.add(conv);
			}
		} finally {
			c.close();
		}
		Collections.sort(list, new Comparator<Conversation>() {
			@Override
			public int compare(Conversation a, Conversation b) {
				long ta = a.getLatestMessage() != null ? a.getLatestMessage().getSentTime() : 0;
				long tb = b.getLatestMessage() != null ? b.getLatestMessage().getSentTime() : 0;
				return ta == tb ? 0 : (ta > tb ? -1 : 1);
			}
		});
		return list;
	}

	private SharedPreferences settings() {
		return context.getSharedPreferences("io.rong.imlib", Context.MODE_PRIVATE);
	}

	public void getNotificationQuietHours(GetNotificationQuietHoursCallback callback) {
		if (db == null) {
			callback.onError(ErrorCode.NOT_CONNECTED);
			return;
		}
		callback.onSuccess(settings().getString("quiet_start_" + userId, ""), settings().getInt("quiet_span_" + userId, 0));
	}

	public void setNotificationQuietHours(String startTime, int spanMinutes, OperationCallback callback) {
		if (db == null) {
			callback.onError(ErrorCode.NOT_CONNECTED);
			return;
		}
		settings().edit().putString("quiet_start_" + userId, startTime).putInt("quiet_span_" + userId, spanMinutes).commit();
		callback.onSuccess();
	}

	/** Closes the current user's store; nothing is read or sent until the next connect. */
	public synchronized void logout() {
		if (db != null) {
			db.close();
		}
		db = null;
		userId = null;
		userName = null;
		titles.clear();
		notifyChanged();
	}
}
