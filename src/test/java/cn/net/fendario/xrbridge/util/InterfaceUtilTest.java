/*
 * Tests InterfaceUtil's request rules against a local GameServer, whose address the
 * xrbridge.server system property carries, and the session-expiry dialog shown by
 * InterfaceUtil.defaultResultCode and AuthUtil.loginOut. Before each test the server starts on a
 * free port and a plain activity is built; afterwards the server stops and the property is
 * cleared. One test points the property at its own HttpServer instead, to serve empty and HTML
 * replies.
 */
package cn.net.fendario.xrbridge.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.caltario.file.SharedPreferencesUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.net.fendario.xrbridge.LoginActivity;
import cn.net.fendario.xrbridge.MainTabActivity;
import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.database.FaultTable;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import gameserver.GameServer;

/**
 * the request rules of InterfaceUtil and the session-expiry dialogs of InterfaceUtil and
 * AuthUtil.
 */
@RunWith(RobolectricTestRunner.class)
public class InterfaceUtilTest {

	private GameServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the server pick a free port, which getPort reads back.
		server = GameServer.start(0);
		System.setProperty("xrbridge.server", "http://127.0.0.1:" + server.getPort());
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
		// Clearing the property keeps a later test from seeing this server's address.
		System.clearProperty("xrbridge.server");
	}

	/** The 3-arg request refuses an empty or missing body; nothing reaches the server. */
	@Test
	public void emptyBodyIsRefused() throws Exception {
		Map<String, Object> empty = new HashMap<String, Object>();
		// A raw array, because Java cannot create an array of a generic type.
		Map<String, Object>[] bodies = new Map[] { empty, null };
		for (Map<String, Object> body : bodies) {
			try {
				InterfaceUtil.sendRequest(activity, "fault", body);
				fail("sent " + body);
			} catch (Exception e) {
				assertTrue(e.getMessage(), e.getMessage().contains("reqMsg is null"));
			}
		}
		// The server's data holds no faults, showing that neither call reached it.
		assertEquals(0, server.getData().path("faults").size());
	}

	/**
	 * An empty reply and a reply that is not JSON (an HTML error page) are errors, by both request
	 * forms, and the error is network noise that the fault recorder neither stores nor sends.
	 */
	@Test
	public void emptyOrNonJsonReplyIsNoiseError() throws Exception {
		// Bound to loopback with a system-chosen port; a backlog of 0 means the system default.
		HttpServer bad = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		bad.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				// A path ending in /html gets an HTML page, and any other path gets an empty body.
				byte[] body = ex.getRequestURI().getPath().endsWith("/html")
						? "<html><body>502 Bad Gateway</body></html>".getBytes("UTF-8") : new byte[0];
				// A length of -1 tells HttpServer that no body follows.
				ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
				if (body.length > 0) {
					OutputStream out = ex.getResponseBody();
					out.write(body);
					out.close();
				}
				ex.close();
			}
		});
		bad.start();
		// Overrides the address set in setUp, and tearDown clears it afterwards.
		System.setProperty("xrbridge.server", "http://127.0.0.1:" + bad.getAddress().getPort());
		try {
			Map<String, Object> body = new HashMap<String, Object>();
			body.put("uid", 1);
			String[] methods = { "empty", "html" };
			for (String method : methods) {
				// form is the argument count of the sendRequest overload used: the 3-argument form
				// uses the property, and the 4-argument form also passes its own base address.
				for (int form = 3; form <= 4; form++) {
					Exception error = null;
					String reply = null;
					try {
						reply = form == 3 ? InterfaceUtil.sendRequest(activity, method, body)
								: InterfaceUtil.sendRequest(activity, "http://www.service.example/bs/", method, body);
					} catch (Exception e) {
						error = e;
					}
					assertNull(method + "/" + form + " gave " + reply, reply);
					assertNotNull(error);
					// The recorder is given each error, and the table must still count zero
					// records afterwards.
					FaultCollectUtil.regAndSendErrRec(activity, error);
					assertEquals(method + "/" + form + " recorded " + error, 0,
							new FaultTable(activity).getRecNum(activity));
				}
			}
		} finally {
			bad.stop(0);
		}
	}

	/**
	 * rcode 9998: a dialog that cannot be dismissed, the auth_error text, and a relogin button that
	 * sets notpush and returns to MainTabActivity, which then opens the login screen. Any other code
	 * only toasts.
	 */
	@Test
	public void sessionExpiryDialogReturnsToLogin() throws Exception {
		// Example: code "9999" only toasts the connection-failed text and shows no dialog.
		InterfaceUtil.defaultResultCode(activity, "9999");
		assertEquals("连接失败，请稍后重试！", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		InterfaceUtil.defaultResultCode(activity, "9998");
		expiryDialogLeadsToLogin(R.string.reloginbtn);
	}

	/** AuthUtil.loginOut: the same dialog and way back, with the OK button. */
	@Test
	public void loginOutReturnsToLogin() throws Exception {
		AuthUtil.loginOut(activity);
		expiryDialogLeadsToLogin(R.string.okbtn);
	}

	/**
	 * Checks the dialog, clicks its negative button, then idles the main looper so any work posted
	 * by the click runs before the checks that follow.
	 */
	private void expiryDialogLeadsToLogin(int buttonText) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.auth_error), shadowOf(dialog).getMessage().toString());
		assertFalse(((ShadowDialog) shadowOf(dialog)).isCancelable());
		assertEquals(activity.getString(buttonText), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// notpush is false before the click and true after it, which shows the click is what sets
		// it.
		assertFalse(SharedPreferencesUtil.loadBoolean(activity, "notpush"));

		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(SharedPreferencesUtil.loadBoolean(activity, "notpush"));
		assertTrue(activity.isFinishing());
		Intent back = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		// Only create() is run, with the intent that came back; during it MainTabActivity must
		// start LoginActivity and finish itself.
		Activity main = Robolectric.buildActivity(MainTabActivity.class, back).create().get();
		Intent login = shadowOf(main).getNextStartedActivity();
		assertNotNull(login);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(main.isFinishing());
	}
}
