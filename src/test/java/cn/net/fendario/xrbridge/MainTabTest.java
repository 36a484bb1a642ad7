package cn.net.fendario.xrbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.net.fendario.xrbridge.bridgemsg.BridgeMsgActivity;
import cn.net.fendario.xrbridge.friend.FriendsActivity;
import cn.net.fendario.xrbridge.match.MatchActivity;
import cn.net.fendario.xrbridge.myself.MyselfCenterActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/** The tabs and their unread badge, an expired session and back twice, on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainTabTest extends AppScreenTest {

	/** the four tabs open their screens, with alice's friends and her profile from the server. */
	@Test
	public void tabsOpenMatchFriendsMessagesAndMe() {
		toLogin();
		login("alice", "alice123", MatchActivity.class);

		screen.run("tap radio_button1");
		untilScreen(FriendsActivity.class);
		until("alice's friends", new Until() {
			boolean done() {
				String s = screen.show();
				return s.contains("name TextView \"bob\"") && s.contains("name TextView \"卡罗尔\"");
			}
		});

		screen.run("tap radio_button2");
		untilScreen(BridgeMsgActivity.class);

		screen.run("tap radio_button3");
		untilScreen(MyselfCenterActivity.class);
		until("alice's profile", new Until() {
			boolean done() {
				return "alice".equals(screen.text("tv_name"));
			}
		});
		assertEquals("1620", screen.text("tv_level_score"));
		assertEquals("1280", screen.text("tv_experice"));
		assertTrue(screen.top() instanceof MainTabActivity);
	}

	/**
	 * a private message carol sends alice on this device shows as 1 on alice's unread badge
	 * when she logs in.
	 */
	@Test
	public void unreadBadgeCountsMessageFromAnotherUser() {
		toLogin();
		login("carol", "carol123", MatchActivity.class);
		// carol's login connected her chat store; the chat's input sends through this call
		RongIM.getInstance().getRongIMClient().sendMessage(
				Message.obtain("1001", Conversation.ConversationType.PRIVATE, TextMessage.obtain("明天一起打牌？")), null, null, null);
		screen.run("back");
		screen.run("back");
		assertNull("carol left the app", screen.top());

		screen.launch();
		untilScreen(LoginActivity.class);
		login("alice", "alice123", MatchActivity.class);
		assertEquals(View.VISIBLE, screen.view("tv_msg_unread").getVisibility());
		assertEquals("1", screen.text("tv_msg_unread"));
	}

	/** after the session expires, a tab that calls the server shows the re-login dialog. */
	@Test
	public void expiredSessionLeadsBackToLogin() {
		toLogin();
		login("alice", "alice123", MatchActivity.class);
		screen.run("expire");
		screen.run("tap radio_button3");
		until("the re-login dialog", new Until() {
			boolean done() {
				return !screen.dialogs().isEmpty();
			}
		});
		assertEquals("您的登录已超时或帐号已在其他设备登录，请重新登录！", screen.text("android:message"));
		screen.run("tap android:button2");
		untilScreen(LoginActivity.class);
		assertTrue(screen.top() instanceof LoginActivity);
		for (android.app.Activity a : screen.activities()) {
			assertFalse("the main tabs are closed", a instanceof MainTabActivity);
		}
	}

	/** the first back on a tab warns, the second leaves the app. */
	@Test
	public void backTwiceLeavesApp() {
		toLogin();
		login("alice", "alice123", MatchActivity.class);
		screen.run("back");
		assertEquals("再按一次返回键退出程序", screen.lastToast());
		assertTrue(screen.current() instanceof MatchActivity);
		screen.run("back");
		assertNull(screen.top());
	}
}
