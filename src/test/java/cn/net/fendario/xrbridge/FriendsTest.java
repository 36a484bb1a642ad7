package cn.net.fendario.xrbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.net.fendario.xrbridge.bridgemsg.BridgeMsgWebActivity;
import cn.net.fendario.xrbridge.bridgemsg.TalkActivity;
import cn.net.fendario.xrbridge.friend.FriendsActivity;
import cn.net.fendario.xrbridge.friend.FriendsAddActivity;
import cn.net.fendario.xrbridge.friend.FriendsInfoActivity;
import cn.net.fendario.xrbridge.friend.FriendsRemarkActivity;
import cn.net.fendario.xrbridge.friend.SendVerifyActivity;
import cn.net.fendario.xrbridge.match.MatchActivity;
import cn.net.fendario.xrbridge.match.PKMatchActivity;

/** the friends tab, a friend's remark and deletion, finding users, profiles, private chat. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest extends AppScreenTest {

	/** Logs in and opens the friends tab until its list shows the friend named last. */
	private void toFriends(String name, String password, final String last) {
		toLogin();
		login(name, password, MatchActivity.class);
		screen.run("tap radio_button1");
		untilScreen(FriendsActivity.class);
		untilShown("name TextView \"" + last + "\"");
	}

	private void untilShown(final String text) {
		until(text, new Until() {
			boolean done() {
				return screen.show().contains(text);
			}
		});
	}

	private void untilToast(final String text) {
		until("toast " + text, new Until() {
			boolean done() {
				return text.equals(screen.lastToast());
			}
		});
	}

	/** The friend entry uid -> fid in the server stand-in's state. */
	private JsonNode entry(int uid, int fid) {
		for (JsonNode e : screen.server().getData().path("friends")) {
			if (e.path("uid").asInt() == uid && e.path("fid").asInt() == fid) {
				return e;
			}
		}
		return null;
	}

	/** the list sorts by level score both ways and back to letter order; a row opens that friend. */
	@Test
	public void friendsListSortsAndOpensFriend() {
		toFriends("alice", "alice123", "卡罗尔");
		String byPin = screen.show();
		assertTrue(byPin.indexOf("\"bob\"") < byPin.indexOf("\"卡罗尔\""));

		screen.run("tap btn_right");
		screen.run("item android:select_dialog_listview 2");
		assertEquals("等级分升序", screen.text("asc_label"));
		screen.run("tap decs_label");
		String down = screen.show();
		assertTrue("carol (1710) before bob (1500)", down.indexOf("\"卡罗尔\"") < down.indexOf("\"bob\""));
		assertEquals(View.GONE, screen.view("letterView").getVisibility());

		screen.run("tap btn_right");
		screen.run("item android:select_dialog_listview 0");
		assertEquals(View.VISIBLE, screen.view("letterView").getVisibility());
		screen.run("item friend_list_view 2");
		untilScreen(FriendsInfoActivity.class);
		assertEquals(1003, screen.current().getIntent().getIntExtra("fid", 0));
	}

	/** deleting a friend takes the row away and ends the friendship on both sides. */
	@Test
	public void deleteFriendRemovesRowOnBothSides() {
		toFriends("alice", "alice123", "卡罗尔");
		screen.run("long friend_list_view 1");
		screen.run("item android:select_dialog_listview 1");
		until("bob gone", new Until() {
			boolean done() {
				return !screen.show().contains("\"bob\"");
			}
		});
		assertEquals(2, entry(1001, 1002).path("type").asInt());
		assertEquals(2, entry(1002, 1001).path("type").asInt());
	}

	/** the list re-sorted while a deletion is under way loses the friend chosen, no other. */
	@Test
	public void resortDuringDeletionRemovesChosenFriend() {
		toFriends("alice", "alice123", "卡罗尔");
		synchronized (screen.server()) {
			screen.run("long friend_list_view 1");
			screen.run("item android:select_dialog_listview 1");
			screen.run("tap btn_right");
			screen.run("item android:select_dialog_listview 2");
			screen.run("tap decs_label");
		}
		until("bob gone", new Until() {
			boolean done() {
				return !screen.show().contains("\"bob\"");
			}
		});
		assertTrue(screen.show().contains("\"卡罗尔\""));
		assertEquals(2, entry(1001, 1002).path("type").asInt());
	}

	/** a long press on the loading row while the list loads offers nothing. */
	@Test
	public void longPressOnLoadingRowOffersNothing() {
		toLogin();
		login("alice", "alice123", MatchActivity.class);
		synchronized (screen.server()) {
			screen.run("tap radio_button1");
			untilScreen(FriendsActivity.class);
			assertTrue(screen.show().contains("加载中"));
			int footer = ((android.widget.AdapterView<?>) screen.view("friend_list_view")).getAdapter().getCount() - 1;
			screen.run("long friend_list_view " + footer);
			assertTrue(screen.dialogs().isEmpty());
		}
	}

	/** a remark shows in the list; an empty one brings back the friend's own name. */
	@Test
	public void remarkRenamesAndEmptyRemarkRestoresName() {
		toFriends("alice", "alice123", "卡罗尔");
		screen.run("long friend_list_view 2");
		screen.run("item android:select_dialog_listview 0");
		untilScreen(FriendsRemarkActivity.class);
		assertEquals("卡罗尔", screen.text("et_send_msg"));
		screen.run("type et_send_msg 卡罗");
		screen.run("tap btn_right");
		untilScreen(FriendsActivity.class);
		assertEquals("修改成功", screen.lastToast());
		untilShown("name TextView \"卡罗\"");
		assertEquals("卡罗", entry(1001, 1003).path("fname").asText());

		screen.run("long friend_list_view 2");
		screen.run("item android:select_dialog_listview 0");
		screen.run("tap clearLayout");
		screen.run("tap btn_right");
		untilScreen(FriendsActivity.class);
		untilShown("name TextView \"carol\"");
		assertFalse(entry(1001, 1003).has("fname"));
	}

	/** a remark the server refuses (9948) leaves the screen with only the illegal-character message. */
	@Test
	public void refusedRemarkShowsOnlyItsOwnMessage() {
		toFriends("alice", "alice123", "卡罗尔");
		screen.run("long friend_list_view 2");
		screen.run("item android:select_dialog_listview 0");
		screen.run("type et_send_msg <卡罗>");
		screen.run("tap btn_right");
		untilToast("连接失败或包含非法字符");
		screen.run("wait 0.5");
		assertEquals("连接失败或包含非法字符", screen.lastToast());
		assertTrue(screen.current() instanceof FriendsRemarkActivity);
		assertEquals("卡罗尔", entry(1001, 1003).path("fname").asText());
	}

	/** a search by nickname lists dave; the request reaches his chat as a verification message. */
	@Test
	public void searchUserAndSendFriendRequest() {
		toFriends("alice", "alice123", "卡罗尔");
		screen.run("tap btn_right");
		screen.run("item android:select_dialog_listview 3");
		untilScreen(FriendsAddActivity.class);
		screen.run("tap btn_submit");
		assertEquals("请输入正确的桥友昵称！", screen.lastToast());
		screen.run("type et_search DA");
		screen.run("tap btn_submit");
		untilShown("tv_title TextView \"dave\"");
		screen.run("tap btn_add");
		untilScreen(SendVerifyActivity.class);
		screen.run("type et_send_msg 我是alice");
		screen.run("tap btn_right");
		untilScreen(FriendsAddActivity.class);
		assertEquals("发送成功", screen.lastToast());

		JsonNode sent = null;
		for (JsonNode m : screen.server().getData().path("impush")) {
			if (m.path("touid").asInt() == 1004 && "XR:VerifyMsg".equals(m.path("clazz").asText())) {
				sent = m;
			}
		}
		assertEquals("verify", sent.path("target").asText());
		assertEquals(1, sent.path("content").path("msgtype").asInt());
		assertEquals(1001, sent.path("content").path("inviterid").asInt());
		assertEquals("我是alice", sent.path("content").path("verifymessage").asText());
	}

	/** a friend's profile; its PK record opens the PK history, its PK button the PK setup. */
	@Test
	public void friendProfileOpensPkHistoryAndPk() {
		toFriends("alice", "alice123", "卡罗尔");
		screen.run("item friend_list_view 2");
		untilScreen(FriendsInfoActivity.class);
		until("carol's profile", new Until() {
			boolean done() {
				return "carol".equals(screen.text("tv_name"));
			}
		});
		assertEquals("1710", screen.text("tv_level_score"));
		assertEquals("精确叫牌", screen.text("tv_bidsystem"));
		assertEquals("×2", screen.text("zytxt"));
		assertEquals(View.GONE, screen.view("thlayout").getVisibility());
		assertEquals("发消息", screen.text("btn"));

		screen.run("tap rl_result");
		untilScreen(XRBridge.class);
		screen.run("back");
		untilScreen(FriendsInfoActivity.class);
		screen.run("tap pkBtn");
		untilScreen(PKMatchActivity.class);
		Intent pk = screen.current().getIntent();
		assertEquals(1003, pk.getIntExtra("fid", 0));
		assertEquals("卡罗尔", pk.getStringExtra("fname"));
	}

	/** a friend's VIP badge opens the VIP page about him. */
	@Test
	public void friendVipBadgeOpensVipPage() {
		toFriends("alice", "alice123", "卡罗尔");
		screen.run("item friend_list_view 2");
		untilScreen(FriendsInfoActivity.class);
		untilShown("tv_vip TextView \"SVIP2\"");
		screen.run("tap rl_vip");
		untilScreen(BridgeMsgWebActivity.class);
		assertEquals("VIP会员信息", screen.text("tv_headTitle"));
		assertTrue(((android.webkit.WebView) screen.view("webView")).getUrl().endsWith("/web/vip.jsp?id=1003"));
	}

	/** once carol accepted alice's PK, her profile offers to enter it; 与我的PK counts their played PKs. */
	@Test
	public void acceptedPkIsEnteredFromProfile() {
		ObjectNode pk = screen.server().getData().withArray("pks").addObject();
		pk.put("pkid", 901).put("from", 1001).put("to", 1003).put("pbnnums", 8).put("state", 1)
				.put("day", new java.text.SimpleDateFormat("yyMMdd").format(new java.util.Date()));
		toFriends("alice", "alice123", "卡罗尔");
		screen.run("item friend_list_view 2");
		untilScreen(FriendsInfoActivity.class);
		untilShown("pkBtn Button \"进入PK\"");
		assertEquals("1胜0负", screen.text("tv_pk_result"));
		screen.run("tap pkBtn");
		untilScreen(XRBridge.class);
	}

	/** a user who is no friend: no PK button, and the main button asks for friendship. */
	@Test
	public void strangerProfileOffersFriendRequest() {
		toFriends("alice", "alice123", "卡罗尔");
		screen.run("start friend.FriendsInfoActivity fid=1004");
		untilScreen(FriendsInfoActivity.class);
		until("dave's profile", new Until() {
			boolean done() {
				return "dave".equals(screen.text("tv_name"));
			}
		});
		assertEquals("加为桥友", screen.text("btn"));
		assertEquals(View.GONE, screen.view("pkBtn").getVisibility());
		screen.run("tap btn");
		untilScreen(SendVerifyActivity.class);
		assertEquals(1004, screen.current().getIntent().getIntExtra("fid", 0));
	}

	/** a friend's profile opens the private chat with that friend. */
	@Test
	public void profileOpensPrivateChat() {
		toFriends("alice", "alice123", "卡罗尔");
		screen.run("item friend_list_view 1");
		untilScreen(FriendsInfoActivity.class);
		until("bob's profile", new Until() {
			boolean done() {
				return "bob".equals(screen.text("tv_name"));
			}
		});
		screen.run("tap btn");
		untilScreen(TalkActivity.class);
		assertEquals("1002", screen.current().getIntent().getData().getQueryParameter("targetId"));
		assertEquals("bob", screen.text("tv_headTitle"));
	}

	/** the system account stays first; its remark and its friendship cannot be changed. */
	@Test
	public void systemAccountIsFirstAndCannotBeRenamedOrDeleted() {
		ObjectNode data = screen.server().getData();
		ObjectNode xr = data.withArray("users").addObject();
		xr.put("uid", 671);
		xr.put("uname", "桥牌助手");
		xr.put("pin", "Z");
		ObjectNode e = data.withArray("friends").addObject();
		e.put("uid", 1001);
		e.put("fid", 671);
		e.put("type", 1);
		e.put("lut", 1);
		toFriends("alice", "alice123", "桥牌助手");
		String s = screen.show();
		assertTrue(s.indexOf("\"桥牌助手\"") < s.indexOf("\"bob\""));

		screen.run("long friend_list_view 1");
		screen.run("item android:select_dialog_listview 0");
		assertEquals("系统默认，不能修改！", screen.lastToast());
		assertTrue(screen.current() instanceof FriendsActivity);

		screen.run("long friend_list_view 1");
		screen.run("item android:select_dialog_listview 1");
		untilToast("系统默认，不能删除！");
		assertTrue(screen.show().contains("\"桥牌助手\""));
		assertEquals(1, entry(1001, 671).path("type").asInt());
	}

	/** A deletion seen from the other side: bob's list loses alice when she deletes him (an incremental update). */
	@Test
	public void deletionReachesTheOtherFriendsList() {
		toFriends("bob", "bob12345", "alice");
		screen.run("back");
		screen.run("back");
		assertNull(screen.top());

		screen.launch();
		untilScreen(LoginActivity.class);
		login("alice", "alice123", MatchActivity.class);
		screen.run("tap radio_button1");
		untilShown("name TextView \"bob\"");
		screen.run("long friend_list_view 1");
		screen.run("item android:select_dialog_listview 1");
		until("bob gone", new Until() {
			boolean done() {
				return !screen.show().contains("\"bob\"");
			}
		});
		screen.run("back");
		screen.run("back");

		screen.launch();
		untilScreen(LoginActivity.class);
		login("bob", "bob12345", MatchActivity.class);
		screen.run("tap radio_button1");
		untilScreen(FriendsActivity.class);
		until("alice gone from bob's list", new Until() {
			boolean done() {
				return !screen.show().contains("\"alice\"") && !screen.show().contains("加载中");
			}
		});
	}
}
