/*
 * Base of the tests that drive the app through its own screens (host/Screen) against the game
 * server stand-in: one Screen (and one server) per test, closed after it, and waiting for what a
 * background thread of the app brings about.
 */
package cn.net.fendario.xrbridge;

import static org.junit.Assert.fail;

import android.app.Activity;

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

	/** Waits until the screen the user sees is an activity of class c. */
	protected void untilScreen(final Class<? extends Activity> c) {
		until(c.getSimpleName(), new Until() {
			boolean done() {
				return c.isInstance(screen.current());
			}
		});
	}

	/** Launches the app on a first start and skips the intro pages to the login screen. */
	protected void toLogin() {
		screen.launch();
		untilScreen(StartPageActivity.class);
		screen.run("tap close");
		untilScreen(LoginActivity.class);
	}

	/** Logs in from the login screen and waits for the screen that follows. */
	protected void login(String name, String password, Class<? extends Activity> next) {
		screen.run("type username " + name);
		screen.run("type password " + password);
		screen.run("tap loginbtn");
		untilScreen(next);
	}
}
