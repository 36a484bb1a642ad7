/*
 * Base of the match-area tests (portal, group matches, championships, Swiss): logging in to the
 * match tab, finding a list row by the text it shows, clicking a view inside a row, and the
 * intents the app started.
 */
package cn.net.fendario.xrbridge;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import cn.net.fendario.xrbridge.host.Screen;
import cn.net.fendario.xrbridge.match.MatchActivity;

public abstract class MatchScreens extends AppScreenTest {

	/** As AppScreenTest's, but a view not there yet (the screen still changing) counts as not done. */
	@Override
	protected void until(String what, final Until u) {
		super.until(what, new Until() {
			boolean done() {
				try {
					return u.done();
				} catch (Screen.CommandError e) {
					return false;
				}
			}
		});
	}

	/** Logs in from a first start and waits for the portal's rows from the server. */
	protected void portalAs(String name, String password) {
		toLogin();
		login(name, password, MatchActivity.class);
		until("the portal's rows", new Until() {
			boolean done() {
				return rowOf("list_ed", "正在进行的比赛") >= 0 && rowCount("list_ed") > 3;
			}
		});
	}

	protected int rowCount(String listId) {
		AdapterView<?> list = (AdapterView<?>) screen.view(listId);
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** A fresh view of row n of the list (headers counted), as its adapter makes it. */
	protected View rowView(String listId, int n) {
		AdapterView<?> list = (AdapterView<?>) screen.view(listId);
		return list.getAdapter().getView(n, null, list);
	}

	/** The first row of the list showing a text view with exactly this text, or -1. */
	protected int rowOf(String listId, String text) {
		AdapterView<?> list = (AdapterView<?>) screen.view(listId);
		if (list.getAdapter() == null) {
			return -1;
		}
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (hasText(list.getAdapter().getView(i, null, list), text)) {
				return i;
			}
		}
		return -1;
	}

	private static boolean hasText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (hasText(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Waits until the screen shows the list with a row showing text. */
	protected void untilRow(final String listId, final String text) {
		until("a row \"" + text + "\" in " + listId, new Until() {
			boolean done() {
				return rowOf(listId, text) >= 0;
			}
		});
	}

	/** Taps the row of the list that shows text (it must be there). */
	protected void tapRow(String listId, String text) {
		int n = rowOf(listId, text);
		if (n < 0) {
			fail("no row \"" + text + "\" in " + listId + "\n" + screen.show());
		}
		screen.run("item " + listId + " " + n);
		untilLoaded();
	}

	/** Clicks the view with id childId in row n (or the row itself when childId is 0), as a finger on it would. */
	protected void tapInRow(String listId, int n, int childId) {
		View row = rowView(listId, n);
		View v = childId == 0 ? row : row.findViewById(childId);
		assertNotNull("row " + n + " of " + listId + " has the view", v);
		v.performClick();
		screen.settle();
		untilLoaded();
	}

	/** The server's championship record cmid. */
	protected ObjectNode championship(int cmid) {
		for (JsonNode c : screen.server().getData().path("championships")) {
			if (c.path("cmid").asInt() == cmid) {
				return (ObjectNode) c;
			}
		}
		fail("no championship " + cmid);
		return null;
	}

	protected static boolean has(JsonNode array, int v) {
		for (JsonNode n : array) {
			if (n.asInt() == v) {
				return true;
			}
		}
		return false;
	}

	/** The server's user record uid. */
	protected JsonNode user(int uid) {
		for (JsonNode u : screen.server().getData().path("users")) {
			if (u.path("uid").asInt() == uid) {
				return u;
			}
		}
		fail("no user " + uid);
		return null;
	}

	/** Waits until a message dialog (DialogUtil.createDialog) is open. */
	protected void untilMessage() {
		until("the message dialog", new Until() {
			boolean done() {
				for (android.app.Dialog d : screen.dialogs()) {
					if (d.findViewById(R.id.message) != null) {
						return true;
					}
				}
				return false;
			}
		});
	}

	/** Waits until the latest toast says text. */
	protected void untilToast(final String text) {
		until("the toast " + text, new Until() {
			boolean done() {
				return text.equals(screen.lastToast());
			}
		});
	}
}
