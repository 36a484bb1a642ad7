/*
 * Drives the Swiss match screens through the MatchScreens helpers. Each test enters the match as
 * alice via swiss(), then taps through the session list, the sign-up detail screen, the menu or
 * the confirm dialogs. It checks both the screen that ends up shown and the signers array of a
 * championship held in the server's data. cancelledSessionGreyedOut changes that data before any
 * screen opens, so the list starts with the sign-up already there.
 */
package cn.net.fendario.xrbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.net.fendario.xrbridge.match.MatchActivity;
import cn.net.fendario.xrbridge.match.SignUpDetailActivity;
import cn.net.fendario.xrbridge.match.SwissMatchActivity;
import cn.net.fendario.xrbridge.match.SwissSignUpActivity;
import cn.net.fendario.xrbridge.view.MenuSwiss;

/** the Swiss match: its rounds, signing up for later sessions, and quitting from its menu. */
@RunWith(RobolectricTestRunner.class)
public class SwissMatchTest extends MatchScreens {

	/**
	 * Returns only once tv_title starts with the round prefix, so the buttons callers tap next
	 * belong to a loaded match screen, not a blank one.
	 */
	private void swiss() {
		portalAs("alice", "alice123");
		tapRow("list_ed", "每日双人瑞士赛");
		untilScreen(SwissMatchActivity.class);
		until("the rounds", new Until() {
			boolean done() {
				return screen.text("tv_title").startsWith("第");
			}
		});
	}

	/**
	 * Reads the btn_status button inside the given row of listView; the tests call it only after
	 * waiting for both session rows.
	 */
	private String status(int row) {
		return ((TextView) rowView("listView", row).findViewById(R.id.btn_status)).getText().toString();
	}

	/** alice signs up for session 13 from the session list; her table of session 12 opens the game. */
	@Test
	public void signUpForNextSessionAndPlay() {
		swiss();
		assertEquals("更多", screen.text("btn_right"));
		screen.run("tap btn_regist");
		untilScreen(SwissSignUpActivity.class);
		until("the sessions", new Until() {
			boolean done() {
				// Waits for both session rows before reading any status, since the list fills
				// after the screen opens.
				return rowCount("listView") == 2;
			}
		});
		assertEquals("预约报名", status(0));
		tapInRow("listView", 0, R.id.btn_status);
		untilScreen(SignUpDetailActivity.class);
		screen.run("tap btn_signup");
		untilScreen(SwissSignUpActivity.class);
		assertEquals("预约报名成功！", screen.lastToast());
		assertEquals("取消报名", status(0));
		// The sign-up must reach the server too: 1001 now appears among championship 341's
		// signers.
		assertTrue(has(championship(341).path("signers"), 1001));

		screen.run("back");
		screen.run("tap btn_play");
		assertTrue(screen.current() instanceof XRBridge);
	}

	/** rule: cancelling a session sign-up greys its row; it cannot be signed up for again from the list. */
	@Test
	public void cancelledSessionGreyedOut() {
		// Edits the server's data under the server's own lock, so the edit does not interleave
		// with the server reading it.
		synchronized (screen.server()) {
			championship(342).withArray("signers").add(1001);
		}
		swiss();
		screen.run("tap btn_regist");
		untilScreen(SwissSignUpActivity.class);
		until("the sessions", new Until() {
			boolean done() {
				return rowCount("listView") == 2;
			}
		});
		assertEquals("取消报名", status(1));
		tapInRow("listView", 1, R.id.btn_status);
		untilMessage();
		screen.run("tap confirm_btn");
		// confirm_btn is tapped twice before the toast is awaited, one tap per confirmation step.
		screen.run("tap confirm_btn");
		untilToast("退赛成功！");
		assertEquals("预约报名", status(1));
		assertFalse(has(championship(342).path("signers"), 1001));
		tapInRow("listView", 1, R.id.btn_status);
		// After the wait, the screen is still the list and the signers are unchanged, so the
		// greyed row led to no new sign-up.
		screen.run("wait 1");
		assertTrue("no new sign-up", screen.current() instanceof SwissSignUpActivity);
		assertFalse(has(championship(342).path("signers"), 1001));
	}

	/** the menu's quit leaves session 12 and closes the Swiss screen. */
	@Test
	public void quitFromMenuClosesSwissScreen() {
		swiss();
		screen.run("tap btn_right");
		assertTrue(screen.current() instanceof MenuSwiss);
		screen.run("tap quit_match");
		untilMessage();
		screen.run("tap confirm_btn");
		screen.run("tap confirm_btn");
		untilScreen(MatchActivity.class);
		assertEquals("退赛成功！", screen.lastToast());
		// Quitting from the menu removes 1001 from championship 340's signers.
		assertFalse(has(championship(340).path("signers"), 1001));
	}
}
