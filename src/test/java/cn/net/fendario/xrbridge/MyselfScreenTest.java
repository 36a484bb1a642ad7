/*
 * Base of the tests of the "me" tab, its shop and wallet, and registration: logging a seeded user
 * in to the me tab, waits for a toast or a text, and the users as the server stand-in holds them.
 */
package cn.net.fendario.xrbridge;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Iterator;

import cn.net.fendario.xrbridge.match.MatchActivity;
import cn.net.fendario.xrbridge.myself.MyselfCenterActivity;

public abstract class MyselfScreenTest extends AppScreenTest {

	/** Logs name in and opens the me tab with the user's profile. */
	protected void toMe(final String name, String password) {
		toLogin();
		login(name, password, MatchActivity.class);
		screen.run("tap radio_button3");
		untilScreen(MyselfCenterActivity.class);
		until("the profile", new Until() {
			boolean done() {
				return screen.text("tv_level_score").length() > 0;
			}
		});
	}

	/** Waits until the latest toast is text. */
	protected void untilToast(final String text) {
		until("toast " + text, new Until() {
			boolean done() {
				return text.equals(screen.lastToast());
			}
		});
	}

	/** Waits until the screen shows text somewhere. */
	protected void untilShown(final String text) {
		until(text, new Until() {
			boolean done() {
				return screen.show().contains(text);
			}
		});
	}

	/** The seeded user uid as the game server stand-in holds it now. */
	protected JsonNode user(int uid) {
		Iterator<JsonNode> it = screen.server().getData().path("users").elements();
		while (it.hasNext()) {
			JsonNode u = it.next();
			if (u.path("uid").asInt() == uid) {
				return u;
			}
		}
		return null;
	}
}
