package cn.net.fendario.xrbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cn.net.fendario.xrbridge.bridgemsg.BridgeMsgActivity;
import cn.net.fendario.xrbridge.bridgemsg.BridgeMsgWebActivity;
import cn.net.fendario.xrbridge.bridgemsg.GroupTalkActivity;
import cn.net.fendario.xrbridge.bridgemsg.TalkActivity;
import cn.net.fendario.xrbridge.bridgemsg.VerifyTipsActivity;
import cn.net.fendario.xrbridge.match.MatchActivity;
import cn.net.fendario.xrbridge.rongyun.EnLargePicActivity;

import com.caltario.file.SharedPreferencesUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/** the message centre, the chats and their extensions, invitations, the polled group chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppScreenTest {

	/** Logs user in from a first start and opens the messages tab. */
	private void toMessages(String name, String password) {
		toLogin();
		login(name, password, MatchActivity.class);
		screen.run("tap radio_button2");
		untilScreen(BridgeMsgActivity.class);
	}

	/** Waits until the list with this id shows rows rows. */
	private void untilRows(final String id, final int rows) {
		until(id + " with " + rows + " rows", new Until() {
			boolean done() {
				return ((ListView) screen.view(id)).getAdapter().getCount() == rows;
			}
		});
	}

	/** Waits until the screen shows text somewhere. */
	private void untilShown(final String text) {
		until("\"" + text + "\" on the screen", new Until() {
			boolean done() {
				return screen.show().contains(text);
			}
		});
	}

	/** Opens the conversation whose title shows text, once the list shows it. */
	private void openConversation(final String title) {
		until("conversation " + title, new Until() {
			boolean done() {
				return conversationRow(title) >= 0;
			}
		});
		screen.run("item rc_list " + conversationRow(title));
	}

	private int conversationRow(String title) {
		ListView l = (ListView) screen.view("rc_list");
		for (int i = 0; i < l.getChildCount(); i++) {
			TextView t = (TextView) l.getChildAt(i).findViewById(R.id.rc_conversation_title);
			if (title.equals(t.getText().toString())) {
				return l.getFirstVisiblePosition() + i;
			}
		}
		return -1;
	}

	/** Leaves the app and logs in as another user, on the same phone. */
	private void relogin(String name, String password) {
		// a screen's own request is let come back before the next back (a user's pace)
		for (int i = 0; i < 10 && screen.top() != null; i++) {
			screen.run("back");
			screen.run("wait 0.5");
		}
		screen.launch();
		untilScreen(LoginActivity.class);
		login(name, password, MatchActivity.class);
	}

	/** Alice logs in and opens row n of her friends tab (0 her groups, 1 bob, 2 carol). */
	private void aliceOpensFriendsRow(int n) {
		toLogin();
		login("alice", "alice123", MatchActivity.class);
		screen.run("tap radio_button1");
		untilShown("name TextView \"卡罗尔\"");
		screen.run("item friend_list_view " + n);
	}

	private View row(String list, int n) {
		ListView l = (ListView) screen.view(list);
		return l.getChildAt(n - l.getFirstVisiblePosition());
	}

	/** The messages of a conversation in the current user's chat store, newest first. */
	private static List<Message> stored(Conversation.ConversationType type, String target) {
		return RongIM.getInstance().getRongIMClient().getLatestMessages(type, target, 100);
	}

	/** Queues a text message from user from to user to, as the chat service would bring it. */
	private void pushText(int to, int from, String text) {
		ObjectNode content = screen.server().getData().objectNode();
		content.put("content", text);
		ObjectNode m = screen.server().getData().withArray("impush").addObject();
		m.put("touid", to);
		m.put("type", "PRIVATE");
		m.put("target", "" + from);
		m.put("sender", "" + from);
		m.put("clazz", "RC:TxtMsg");
		m.set("content", content);
	}

	private static ObjectNode group(JsonNode data, int gid) {
		for (JsonNode g : data.path("groups")) {
			if (g.path("gid").asInt() == gid) {
				return (ObjectNode) g;
			}
		}
		return null;
	}

	private static ObjectNode user(JsonNode data, int uid) {
		for (JsonNode u : data.path("users")) {
			if (u.path("uid").asInt() == uid) {
				return (ObjectNode) u;
			}
		}
		return null;
	}

	private static boolean friends(JsonNode data, int uid, int fid) {
		for (JsonNode f : data.path("friends")) {
			if (f.path("uid").asInt() == uid && f.path("fid").asInt() == fid && f.path("type").asInt() != 2) {
				return true;
			}
		}
		return false;
	}

	/** the message centre lists what the server sent carol through the chat service. */
	@Test
	public void messageCentreListsConversations() {
		toMessages("carol", "carol123");
		untilRows("rc_list", 2);
		// alice's name comes from the server (rongcloud/getuserinfo)
		untilShown("rc_conversation_title TextView \"alice\"");
		String s = screen.show();
		assertTrue(s, s.contains("rc_conversation_content TextView \"alice向你发起了PK\""));
		assertTrue(s, s.contains("rc_conversation_title TextView \"验证消息\""));
		assertTrue(s, s.contains("rc_conversation_content TextView \"alice邀请你加入群组\""));
		assertEquals("5", screen.text("tv_msg_unread"));
	}

	/**
	 * carol writes alice; the text goes to the server first, then into alice's store;
	 * a picture she picks shows in the chat and opens enlarged.
	 */
	@Test
	public void privateChatSendsTextAndPicture() {
		toMessages("carol", "carol123");
		openConversation("alice");
		untilScreen(TalkActivity.class);
		assertEquals("alice", screen.text("tv_headTitle"));
		screen.run("type rc_input 周六见");
		screen.run("tap rc_send");
		untilShown("rc_txt TextView \"周六见\"");

		// the phone's gallery hands back a picture
		screen.run("tap rc_switcher");
		File pic = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "gallery.png");
		List<Message> mine = stored(Conversation.ConversationType.PRIVATE, "1001");
		assertEquals("RC:ImgMsg", mine.get(0).getObjectName());
		assertEquals("周六见", ((io.rong.message.TextMessage) mine.get(1).getContent()).getContent());
		int rows = ((ListView) screen.view("rc_list")).getAdapter().getCount();
		screen.run("item rc_list " + (rows - 1));
		untilScreen(EnLargePicActivity.class);
		String page = Shadows.shadowOf((android.webkit.WebView) screen.view("webview_enlarge_pic")).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains(Uri.fromFile(pic).toString().substring("file://".length())));

		// alice finds the text and the picture in her store when she logs in
		screen.run("back");
		screen.run("back");
		screen.run("back");
		screen.run("back");
		screen.launch();
		untilScreen(LoginActivity.class);
		login("alice", "alice123", MatchActivity.class);
		List<Message> alices = stored(Conversation.ConversationType.PRIVATE, "1003");
		assertEquals(2, alices.size());
		assertEquals(Message.MessageDirection.RECEIVE, alices.get(1).getMessageDirection());
		assertEquals("周六见", ((io.rong.message.TextMessage) alices.get(1).getContent()).getContent());
	}

	/**
	 * carol accepts the invitation into group 201; its chat opens with the
	 * group's extensions; the history entry opens the game's ranking, the offline one the offline
	 * match screen for the group.
	 */
	@Test
	public void groupChatExtensionsOpenTheirScreens() {
		toMessages("carol", "carol123");
		openConversation("验证消息");
		untilScreen(VerifyTipsActivity.class);
		untilRows("listView", 3);
		assertEquals("周末桥牌群", ((TextView) row("listView", 0).findViewById(R.id.tv_title)).getText().toString());
		row("listView", 0).findViewById(R.id.btn_agree).performClick();
		untilScreen(TalkActivity.class);
		assertEquals("周末桥牌群", screen.text("tv_headTitle"));
		assertTrue(member(201, 1003));

		screen.run("tap rc_input_extension");
		String s = screen.show();
		assertTrue(s, s.contains("\"发起比赛\"") && s.contains("\"历史排名\"") && s.contains("\"线下赛\"") && s.contains("\"图片\""));
		screen.run("item rc_plugins 4");
		Intent offline = screen.startedIntents().get(screen.startedIntents().size() - 1);
		assertEquals("cn.net.fendario.xrbridge.match.OffLineMatchActivity", offline.getComponent().getClassName());
		assertEquals(201, offline.getIntExtra("gid", 0));
	}

	/** the history extension opens the game with the group's ranking and remembers the chat. */
	@Test
	public void groupHistoryExtensionOpensGame() {
		toMessages("carol", "carol123");
		openConversation("验证消息");
		untilScreen(VerifyTipsActivity.class);
		untilRows("listView", 3);
		row("listView", 0).findViewById(R.id.btn_agree).performClick();
		untilScreen(TalkActivity.class);
		screen.run("tap rc_input_extension");
		screen.run("item rc_plugins 3");
		untilScreen(XRBridge.class);
		Activity a = screen.current();
		assertTrue(SharedPreferencesUtil.loadBoolean(a, "tococos2dcpp"));
		assertTrue(SharedPreferencesUtil.loadString(a, "tococos2dcppvalue").startsWith("gid=201gname=周末桥牌群gurl="));
	}

	private boolean member(int gid, int uid) {
		for (JsonNode m : group(screen.server().getData(), gid).path("members")) {
			if (m.asInt() == uid) {
				return true;
			}
		}
		return false;
	}

	/** carol accepts dave's friend request: they are friends and her chat with dave opens. */
	@Test
	public void acceptingFriendRequestOpensChat() {
		toMessages("carol", "carol123");
		openConversation("验证消息");
		untilScreen(VerifyTipsActivity.class);
		untilRows("listView", 3);
		assertEquals("dave", ((TextView) row("listView", 2).findViewById(R.id.tv_title)).getText().toString());
		row("listView", 2).findViewById(R.id.btn_agree).performClick();
		untilScreen(TalkActivity.class);
		assertEquals("dave", screen.text("tv_headTitle"));
		assertTrue(friends(screen.server().getData(), 1003, 1004));
		assertTrue(friends(screen.server().getData(), 1004, 1003));
		screen.run("back");
		untilScreen(VerifyTipsActivity.class);
		assertEquals("已添加", ((TextView) row("listView", 2).findViewById(R.id.tv_already_add)).getText().toString());
		assertEquals("1", stored(Conversation.ConversationType.SYSTEM, "verify").get(2).getExtra());
	}

	/** alice's PK invitation shows as a bubble with accept and refuse; a long press deletes it. */
	@Test
	public void pkInvitationShowsAndDeletes() {
		toMessages("carol", "carol123");
		openConversation("alice");
		untilScreen(TalkActivity.class);
		untilShown("btn_accept Button \"接受\"");
		assertEquals("alice", screen.text("tv_fName"));
		assertEquals("carol", screen.text("tv_myName"));
		assertEquals("PK已发起，大战一触即发，快来一决高下吧！", screen.text("msgContent"));
		screen.view("layout_bg").performLongClick();
		screen.settle();
		screen.run("item android:select_dialog_listview 0");
		List<Message> left = stored(Conversation.ConversationType.PRIVATE, "1001");
		assertEquals("only alice's picture is left", 1, left.size());
		assertEquals("RC:ImgMsg", left.get(0).getObjectName());
	}

	/** Alice's PK invitation to carol, pending today, as the PK endpoints keep it. */
	private void pendingPk() {
		ObjectNode p = screen.server().getData().withArray("pks").addObject();
		p.put("pkid", 900);
		p.put("from", 1001);
		p.put("to", 1003);
		p.put("state", 0);
		p.put("day", new java.text.SimpleDateFormat("yyMMdd").format(new java.util.Date()));
	}

	/** accepting the invitation in the bubble marks it accepted and enters the PK game. */
	@Test
	public void acceptingPkInvitationEntersGame() {
		pendingPk();
		toMessages("carol", "carol123");
		openConversation("alice");
		untilScreen(TalkActivity.class);
		untilShown("btn_accept Button \"接受\"");
		screen.run("tap btn_accept");
		untilScreen(XRBridge.class);
		assertEquals("1001,alice", SharedPreferencesUtil.loadString(screen.current(), "topcocos2dcppvalue"));
		assertEquals(1, newest(screen.server().getData().path("pks")).path("state").asInt());
		assertEquals("1", stored(Conversation.ConversationType.PRIVATE, "1001").get(0).getExtra());
	}

	/** a refused invitation greys its buttons; a tap on the bubble then says it was refused. */
	@Test
	public void refusedPkInvitationIsMarked() {
		pendingPk();
		toMessages("carol", "carol123");
		openConversation("alice");
		untilScreen(TalkActivity.class);
		untilShown("btn_refuse Button \"拒绝\"");
		screen.run("tap btn_refuse");
		until("the refused mark", new Until() {
			boolean done() {
				return !screen.view("btn_accept").isEnabled() && !screen.view("btn_refuse").isEnabled();
			}
		});
		assertEquals(2, newest(screen.server().getData().path("pks")).path("state").asInt());
		assertEquals("2", stored(Conversation.ConversationType.PRIVATE, "1001").get(0).getExtra());
		screen.view("layout_bg").performClick();
		assertEquals("已拒绝此pk赛！", screen.lastToast());
	}

	/**
	 * a PK alice makes from carol's profile reaches carol's chat as a bubble; carol accepts it
	 * there and the game opens; alice's chat then has carol's answer, whose bubble enters the game.
	 */
	@Test
	public void pkFromProfileIsAnsweredInChat() {
		aliceOpensFriendsRow(2);
		untilScreen(cn.net.fendario.xrbridge.friend.FriendsInfoActivity.class);
		untilShown("tv_name TextView \"carol\"");
		screen.run("tap pkBtn");
		untilScreen(cn.net.fendario.xrbridge.match.PKMatchActivity.class);
		untilShown("8副快速PK");
		screen.run("wait 1");
		screen.run("tap btn_pk");
		untilScreen(cn.net.fendario.xrbridge.friend.FriendsInfoActivity.class);
		int pkid = newest(screen.server().getData().path("pks")).path("pkid").asInt();

		relogin("carol", "carol123");
		screen.run("tap radio_button2");
		untilScreen(BridgeMsgActivity.class);
		openConversation("alice");
		untilScreen(TalkActivity.class);
		untilRows("rc_list", 3);
		assertEquals(pkid, ((cn.net.fendario.xrbridge.rongyun.FriendPkMsg) stored(Conversation.ConversationType.PRIVATE, "1001").get(0).getContent()).getPkid());
		screen.run("tap rc_list 2 btn_accept");
		untilScreen(XRBridge.class);
		assertEquals(1, newest(screen.server().getData().path("pks")).path("state").asInt());

		relogin("alice", "alice123");
		screen.run("tap radio_button2");
		untilScreen(BridgeMsgActivity.class);
		// her only conversation: carol's answer
		untilRows("rc_list", 1);
		screen.run("item rc_list 0");
		untilScreen(TalkActivity.class);
		untilShown("msgContent TextView \"PK已发起，大战一触即发，快来一决高下吧！\"");
		screen.run("tap layout_bg");
		untilScreen(XRBridge.class);
		assertEquals("1003,carol", SharedPreferencesUtil.loadString(screen.current(), "topcocos2dcppvalue"));
	}

	/**
	 * a match that bob starts in 周末桥牌群 while alice has its chat open: her own match is
	 * refused with the app's message when she creates it.
	 */
	@Test
	public void secondGroupMatchIsRefused() {
		aliceOpensFriendsRow(0);
		untilScreen(cn.net.fendario.xrbridge.group.GroupActivity.class);
		untilShown("gname TextView \"周末桥牌群\"");
		screen.run("item listView 0");
		untilScreen(TalkActivity.class);
		synchronized (screen.server()) {
			ObjectNode gm = screen.server().getData().withArray("gmatches").addObject();
			gm.put("gmid", 602).put("gid", 201).put("uid", 1002).put("st", 1).put("state", "play");
		}
		screen.run("tap rc_input_extension");
		screen.run("item rc_plugins 2");
		until("the match dialog", new Until() {
			boolean done() {
				return !screen.dialogs().isEmpty();
			}
		});
		screen.run("tap play");
		until("the refusal", new Until() {
			boolean done() {
				return "当前群组已经有比赛了！".equals(screen.lastToast());
			}
		});
	}

	/** "start a match" in a group chat asks the deals, then creates the group's match and enters it. */
	@Test
	public void groupMatchExtensionCreatesMatch() {
		toMessages("carol", "carol123");
		openConversation("验证消息");
		untilScreen(VerifyTipsActivity.class);
		untilRows("listView", 3);
		row("listView", 0).findViewById(R.id.btn_agree).performClick();
		untilScreen(TalkActivity.class);
		screen.run("tap rc_input_extension");
		screen.run("item rc_plugins 2");
		until("the match dialog", new Until() {
			boolean done() {
				return !screen.dialogs().isEmpty();
			}
		});
		assertTrue(screen.text("pbnNum").startsWith("牌数："));
		screen.run("tap play");
		untilScreen(XRBridge.class);
		boolean running = false;
		for (JsonNode gm : screen.server().getData().path("gmatches")) {
			running |= gm.path("gid").asInt() == 201 && "play".equals(gm.path("state").asText()) && gm.path("uid").asInt() == 1003;
		}
		assertTrue(running);
		assertTrue(SharedPreferencesUtil.loadBoolean(screen.current(), "tococos2dcpp"));
	}

	/**
	 * bob's old messages on the server (no chat token yet) move into his chat store at his
	 * first login and stand in his message list; a second login brings them no second time.
	 */
	@Test
	public void oldServerMessagesMoveOnceIntoChat() {
		toMessages("bob", "bob12345");
		untilShown("rc_conversation_content TextView \"我是dave，加个桥友吧\"");
		untilRows("rc_list", 2);
		assertEquals("1002", RongIM.getInstance().getRongIMClient().getCurrentUserId());
		assertEquals(0, screen.server().getData().path("inbox").size());
		relogin("bob", "bob12345");
		screen.run("tap radio_button2");
		untilScreen(BridgeMsgActivity.class);
		untilRows("rc_list", 2);
		List<Message> verify = stored(Conversation.ConversationType.SYSTEM, "verify");
		assertEquals(1, verify.size());
		assertEquals(1004, ((cn.net.fendario.xrbridge.rongyun.VerifyMessage) verify.get(0).getContent()).getInviterid());
		List<Message> alices = stored(Conversation.ConversationType.PRIVATE, "1001");
		assertEquals("the old text and the PK result", 2, alices.size());
		assertEquals("bob，周末一起打牌吗？", ((io.rong.message.TextMessage) alices.get(1).getContent()).getContent());
	}

	/** the message web page loads its url under its title; share opens the share dialog. */
	@Test
	public void messageWebPageLoadsAndShares() {
		toLogin();
		login("alice", "alice123", MatchActivity.class);
		String url = "http://127.0.0.1:" + screen.getPort() + "/web/vip.jsp?fid=1002";
		screen.run("start bridgemsg.BridgeMsgWebActivity url=\"" + url + "\" head=\"VIP会员信息\"");
		untilScreen(BridgeMsgWebActivity.class);
		assertEquals("VIP会员信息", screen.text("tv_headTitle"));
		assertEquals(url, ((android.webkit.WebView) screen.view("webView")).getUrl());
		((BridgeMsgWebActivity) screen.current()).OnRight(null);
		screen.settle();
		Intent share = screen.startedIntents().get(screen.startedIntents().size() - 1);
		assertEquals("cn.net.fendario.xrbridge.view.BottomWxShareDialog", share.getComponent().getClassName());
		assertEquals("VIP会员信息", share.getStringExtra("title"));
		assertEquals(url, share.getStringExtra("url"));
	}

	/**
	 * the polled group chat shows bob's message and sends alice's, which the server keeps; its
	 * 比赛 button shows the match entries.
	 */
	@Test
	public void groupTalkPollsAndSends() {
		toLogin();
		login("alice", "alice123", MatchActivity.class);
		screen.run("start bridgemsg.GroupTalkActivity gid=201 gname=\"周末桥牌群\"");
		untilScreen(GroupTalkActivity.class);
		untilShown("fname TextView \"bob:\"");
		screen.run("type msgContent 好的，我准时到");
		screen.run("tap sendbtn");
		untilRows("talkListView", 4);
		// alice's own message: her row, without a name
		View mine = row("talkListView", 3);
		assertNotNull(mine.findViewById(R.id.fimg));
		assertNull(mine.findViewById(R.id.fname));
		assertEquals("好的,我准时到", ((TextView) mine.findViewById(R.id.msgContent)).getText().toString());
		ArrayNode kept = (ArrayNode) screen.server().getData().get("groupmsgs");
		assertEquals("好的，我准时到", kept.get(kept.size() - 1).path("msg").asText());
		assertEquals(1001, kept.get(kept.size() - 1).path("requid").asInt());

		// the 比赛 button, while she types, shows the group's match entries
		screen.run("type msgContent 来一场");
		screen.run("tap more");
		untilShown("des TextView \"发起比赛\"");
	}

	// ---- rules and error paths ----

	/** A chat with someone who is no longer a friend (9960) is closed and its messages cleared. */
	@Test
	public void chatWithNonFriendIsClosedAndCleared() {
		pushText(1003, 1004, "还记得我吗");
		toMessages("carol", "carol123");
		openConversation("dave");
		until("the chat closed", new Until() {
			boolean done() {
				return screen.current() instanceof MainTabActivity || screen.current() instanceof BridgeMsgActivity;
			}
		});
		assertEquals("已不是好友关系！", screen.lastToast());
		assertTrue(stored(Conversation.ConversationType.PRIVATE, "1004").isEmpty());
	}

	/** A muted user's text (9956) shows as sent in his chat but reaches nobody. */
	@Test
	public void mutedUsersTextStaysOnHisDevice() {
		user(screen.server().getData(), 1003).put("mute", true);
		toMessages("carol", "carol123");
		openConversation("alice");
		untilScreen(TalkActivity.class);
		screen.run("type rc_input 有人吗");
		screen.run("tap rc_send");
		untilShown("rc_txt TextView \"有人吗\"");
		Message m = stored(Conversation.ConversationType.PRIVATE, "1001").get(0);
		assertEquals(Message.SentStatus.SENT, m.getSentStatus());
		File alices = new File(RuntimeEnvironment.getApplication().getFilesDir(), "xrbridgekey/1001/storage");
		assertFalse("nothing was delivered to alice", alices.exists());
	}

	/**
	 * An invitation into a group that is gone (9932) shows the server's message and is marked
	 * expired in place; a long press deletes a verify message.
	 */
	@Test
	public void expiredGroupInvitationIsMarkedAndDeleted() {
		toMessages("carol", "carol123");
		openConversation("验证消息");
		untilScreen(VerifyTipsActivity.class);
		untilRows("listView", 3);
		assertEquals("旧桥牌群", ((TextView) row("listView", 1).findViewById(R.id.tv_title)).getText().toString());
		row("listView", 1).findViewById(R.id.btn_agree).performClick();
		until("the expired mark", new Until() {
			boolean done() {
				return "已失效".equals(((TextView) row("listView", 1).findViewById(R.id.tv_already_add)).getText().toString())
						&& row("listView", 1).findViewById(R.id.tv_already_add).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("该邀请已失效！", screen.lastToast());
		assertEquals(View.GONE, row("listView", 1).findViewById(R.id.btn_agree).getVisibility());

		row("listView", 1).performLongClick();
		screen.settle();
		screen.run("item android:select_dialog_listview 0");
		untilRows("listView", 2);
		assertEquals(2, stored(Conversation.ConversationType.SYSTEM, "verify").size());
	}

	/** A chat opens on a phone set to Turkish, whose upper case of i is a dotted capital. */
	@Test
	public void privateChatOpensInTurkish() {
		toMessages("carol", "carol123");
		java.util.Locale before = java.util.Locale.getDefault();
		java.util.Locale.setDefault(new java.util.Locale("tr", "TR"));
		try {
			openConversation("alice");
			untilScreen(TalkActivity.class);
			assertEquals("alice", screen.text("tv_headTitle"));
		} finally {
			java.util.Locale.setDefault(before);
		}
	}

	/**
	 * Carol agrees to dave's friend request and deletes an invitation above it before the answer
	 * comes: the chat that opens is dave's.
	 */
	@Test
	public void agreedRequestOpensItsChatAfterAnEarlierRowIsDeleted() {
		toMessages("carol", "carol123");
		openConversation("验证消息");
		untilScreen(VerifyTipsActivity.class);
		untilRows("listView", 3);
		synchronized (screen.server()) {
			row("listView", 2).findViewById(R.id.btn_agree).performClick();
			screen.run("wait 0.5");
			row("listView", 1).performLongClick();
			screen.settle();
			screen.run("item android:select_dialog_listview 0");
			untilRows("listView", 2);
		}
		untilScreen(TalkActivity.class);
		assertEquals("dave", screen.text("tv_headTitle"));
	}

	/** The polled group chat closes for a user who is not in the group (9961). */
	@Test
	public void groupTalkClosesForNonMember() {
		toLogin();
		login("alice", "alice123", MatchActivity.class);
		screen.run("start bridgemsg.GroupTalkActivity gid=202 gname=\"新手练习群\"");
		until("the group chat closed", new Until() {
			boolean done() {
				return screen.current() instanceof MatchActivity;
			}
		});
		assertEquals("您已退出该群组！", screen.lastToast());
	}
}
