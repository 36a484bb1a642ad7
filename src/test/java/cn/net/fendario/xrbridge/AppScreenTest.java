/*
 * Base of the tests that drive the app through its own screens (host/Screen) against the game
 * server stand-in: one Screen (and one server) per test, closed after it, and waiting for what a
 * background thread of the app brings about.
 */
package cn.net.fendario.xrbridge;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.Before;

import cn.net.fendario.xrbridge.host.Screen;

import io.rong.imkit.RongIM;

public abstract class AppScreenTest {

	/** How long a test waits for the app's threads and the server stand-in. */
	static final double TIMEOUT = 10;

	protected Screen screen;

	/** Something the screen should come to show. */
	protected abstract static class Until {
		abstract boolean done();
	}

	@Before
	public void openScreen() {
		screen = new Screen();
	}

	@After
	public void closeScreen() {
		screen.close();
		// the chat store belongs to the process, which ends with the test: close it as logout does
		RongIM.getInstance().getRongIMClient().logout();
	}

	/** Lets the app run until u is done; fails with what after TIMEOUT seconds. */
	protected void until(String what, Until u) {
		long end = System.nanoTime() + (long) (TIMEOUT * 1e9);
		while (!u.done()) {
			if (System.nanoTime() > end) {
				fail("timed out waiting for " + what + "\n" + screen.show());
			}
			screen.run("wait 0.1");
		}
	}

	/**
	 * Waits until the screen the user sees is an activity of class c and has what it asked the
	 * server for on opening (see untilLoaded), as a user waits before going on.
	 */
	protected void untilScreen(final Class<? extends Activity> c) {
		until(c.getSimpleName(), new Until() {
			boolean done() {
				return c.isInstance(screen.current());
			}
		});
		untilLoaded();
	}

	/**
	 * Waits until no loading dialog (DialogUtil.createLoadingDialog, or a ProgressDialog) is open.
	 * Until then the back key only closes that dialog (it is cancelable), and what the screen
	 * asked the server for is not there yet.
	 */
	protected void untilLoaded() {
		until("the screen to load", new Until() {
			boolean done() {
				for (android.app.Dialog d : screen.dialogs()) {
					if (d instanceof android.app.ProgressDialog || d.findViewById(R.id.tipTextView) != null) {
						return false;
					}
				}
				return true;
			}
		});
	}

	/** The last (newest) entry of a list of the server's state: the seed's entries come before. */
	protected static JsonNode newest(JsonNode list) {
		return list.get(list.size() - 1);
	}

	/** The last intent the app started for an activity of class c, or null. */
	protected Intent lastStarted(Class<?> c) {
		for (int i = screen.startedIntents().size() - 1; i >= 0; i--) {
			Intent it = screen.startedIntents().get(i);
			if (it.getComponent() != null && c.getName().equals(it.getComponent().getClassName())) {
				return it;
			}
		}
		return null;
	}

	/** Launches the app on a first start and skips the intro pages to the login screen. */
	protected void toLogin() {
		screen.launch();
		untilScreen(StartPageActivity.class);
		screen.run("tap close");
		untilScreen(LoginActivity.class);
	}

	/** Logs in from the login screen and waits for the screen that follows. */
	protected void login(String name, String password, final Class<? extends Activity> next) {
		screen.run("type username " + name);
		screen.run("type password " + password);
		screen.run("tap loginbtn");
		// a user with an update not installed (carol) is first asked to update: he puts it off
		until(next.getSimpleName() + " or the update prompt", new Until() {
			boolean done() {
				return next.isInstance(screen.current()) || updatePrompt();
			}
		});
		if (updatePrompt()) {
			screen.run("tap confirm_btn");
		}
		untilScreen(next);
		if (next == cn.net.fendario.xrbridge.match.MatchActivity.class) {
			untilPeopleChecked();
		}
	}

	/** Whether the login screen shows LoginActivity's update prompt (its later button). */
	protected boolean updatePrompt() {
		for (android.app.Dialog d : screen.dialogs()) {
			android.view.View later = d.findViewById(R.id.confirm_btn);
			if (later instanceof android.widget.TextView && later.getVisibility() == android.view.View.VISIBLE
					&& "稍后更新".equals(((android.widget.TextView) later).getText().toString())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * After a fresh login the main screen asks the server about the user's people match (its
	 * portal's people entry) and takes no tap on that entry until the answer is in (its field
	 * clickpeople). Each load of the portal (every resume) asks again while no answer is in, and
	 * an answer that comes after another one has set the field is taken as a tap (the "no people
	 * match" answer then opens the people-practice hub): so a test waits for the answer before it
	 * leaves the main screen, as a user, who could not use the entry before, would.
	 */
	private void untilPeopleChecked() {
		if (screen.server().getData().path("portal").path("peo").isMissingNode()) {
			return;
		}
		until("the main screen's people check", new Until() {
			boolean done() {
				Activity a = screen.current();
				return !(a instanceof cn.net.fendario.xrbridge.match.MatchActivity)
						|| org.robolectric.util.ReflectionHelpers.<Boolean>getField(a, "clickpeople");
			}
		});
	}
}
