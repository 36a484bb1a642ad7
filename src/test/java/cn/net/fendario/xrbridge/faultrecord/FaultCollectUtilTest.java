/*
 * Starts a GameServer with port 0 for each test and points the app at it through the
 * xrbridge.server system property. It then feeds throwables to FaultCollectUtil.regAndSendErrRec
 * and checks two places: FaultTable's rows and count, and the "faults" list in the server's data.
 * The tests cover noise that is filtered out, an upload whose success empties the table, a record
 * kept when the server is stopped, the 100-record cap, and LaunchInit sending records written
 * directly with registerErrorRecord. tearDown stops the server and clears the property, so each
 * test gets its own server.
 */
package cn.net.fendario.xrbridge.faultrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.caltario.file.SharedPreferencesUtil;
import com.fasterxml.jackson.databind.JsonNode;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.net.fendario.xrbridge.LaunchInit;
import cn.net.fendario.xrbridge.database.FaultTable;
import gameserver.GameServer;

/**
 * what the fault recorder keeps, and how kept records reach the server's "fault" endpoint.
 */
@RunWith(RobolectricTestRunner.class)
public class FaultCollectUtilTest {

	private GameServer server;
	private Context context;
	private FaultTable table;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the server take any port; getPort then gives the one actually bound.
		server = GameServer.start(0);
		// Set only after start, because the port is known only then.
		System.setProperty("xrbridge.server", "http://127.0.0.1:" + server.getPort());
		context = RuntimeEnvironment.getApplication();
		table = new FaultTable(context);
	}

	@After
	public void tearDown() {
		server.stop();
		// Cleared so a later test cannot reach this stopped server's address.
		System.clearProperty("xrbridge.server");
	}

	private int reportsOnServer() {
		// Jackson's path gives a missing node when "faults" is absent, and its size is 0, so a
		// server that got no report counts 0.
		return server.getData().path("faults").size();
	}

	/** Network, HTML, JSON and native-library noise is neither stored nor sent. */
	@Test
	public void noiseIsNotRecorded() throws Exception {
		// Each throwable stands for one kind of noise: a network error, an empty or malformed
		// reply, HTML text, a missing native library, a window token error or a permission error.
		Throwable[] noise = new Throwable[] {
				new ConnectException("Connection refused"),
				new SocketTimeoutException("Read timed out"),
				new SocketException("Connection reset"),
				new Exception("Error:Response is empty! url=http://www.service.example/bs/x"),
				new Exception("Error:Message is null!"),
				// matched anywhere in the trace: here only in the cause
				new RuntimeException("load failed", new UnknownHostException("www.service.example")),
				new UnsatisfiedLinkError("no cocos2dcpp in java.library.path"),
				new Exception("JSONException:<!DOCTYPE html><html><body>502</body></html>"),
				new IllegalStateException("reply was <html><body>error</body></html>"),
				new Exception("error jsonstring"),
				new Exception("Error:Message format is illegal! Message is <HTML>"),
				new WindowManager.BadTokenException("Unable to add window"),
				new SecurityException("Permission denied (missing INTERNET permission?)") };
		for (Throwable t : noise) {
			FaultCollectUtil.regAndSendErrRec(context, t);
			// Checked after each throwable, so a failure names the one that got stored.
			assertEquals("stored: " + t, 0, table.getRecNum(context));
		}
		assertEquals(0, reportsOnServer());
	}

	/**
	 * A real fault is stored, sent to "fault" with the trace, version, time, device info and uid,
	 * and the table is emptied when the server answers "0000".
	 */
	@Test
	public void keptFaultIsUploadedAndClearedOnSuccess() throws Exception {
		// The uid saved in preferences is the one the report must carry, so 1234 is expected back.
		SharedPreferencesUtil.saveInt(context, "uid", 1234);
		FaultCollectUtil.regAndSendErrRec(context, new NullPointerException("adapter was null"));

		// Checked with no wait, so the test relies on the upload having finished when
		// regAndSendErrRec returns.
		assertEquals(1, reportsOnServer());
		JsonNode report = server.getData().path("faults").get(0);
		assertEquals(2, report.path("systype").asInt());
		assertEquals(1234, report.path("uid").asInt());
		assertTrue(report.path("deviceinfo").asText().startsWith("{"));
		assertTrue(report.path("sendtime").asText().length() > 0);
		JsonNode fault = report.path("faultlist").get(0);
		assertTrue(fault.path("recorddetail").asText().contains("java.lang.NullPointerException: adapter was null"));
		// occurtime must look like yyyy-MM-dd HH:mm:ss, for example 2000-01-02 03:04:05.
		assertTrue(fault.path("occurtime").asText().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertTrue(fault.path("curversion").asText().startsWith("V"));
		// The table is empty because the server answered success.
		assertEquals(0, table.getRecNum(context));
	}

	/** When the upload fails, the record stays for a later upload. */
	@Test
	public void faultIsKeptWhenUploadFails() throws Exception {
		// With the server stopped, the upload cannot connect and the record must stay.
		server.stop();
		FaultCollectUtil.regAndSendErrRec(context, new IllegalArgumentException("bad index"));

		assertEquals(1, table.getRecNum(context));
		// Column 1 of a queryData row holds the stored trace text.
		assertTrue(table.queryData().get(0)[1].contains("java.lang.IllegalArgumentException: bad index"));
	}

	/** Over 100 stored records the new one is dropped; at 100 it is still kept. */
	@Test
	public void capDropsNewRecordOverHundred() throws Exception {
		server.stop();
		// registerErrorRecord stores directly, skipping both the filter and the upload, which
		// fills the table to exactly 100.
		for (int i = 0; i < 100; i++) {
			table.registerErrorRecord("old fault " + i, context);
		}
		// At 100 stored, the new fault is still kept, which gives 101.
		FaultCollectUtil.regAndSendErrRec(context, new IllegalStateException("fault 101"));
		assertEquals(101, table.getRecNum(context));

		// At 101 stored, the count is over 100, so this fault is dropped and the count stays 101.
		FaultCollectUtil.regAndSendErrRec(context, new IllegalStateException("fault 102"));
		assertEquals(101, table.getRecNum(context));
		for (String[] row : table.queryData()) {
			assertTrue(!row[1].contains("fault 102"));
		}
	}

	/** LaunchInit (run when the main screen opens) uploads what earlier sends left behind. */
	@Test
	public void launchInitUploadsPendingRecords() throws Exception {
		table.registerErrorRecord("java.lang.IllegalStateException: left from last run", context);
		table.registerErrorRecord("java.lang.ArithmeticException: divide by zero", context);

		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		new LaunchInit(activity);

		// LaunchInit's upload is awaited by polling every 50 ms for up to 10 seconds; the
		// assertions below then fail if the table never emptied.
		long end = System.currentTimeMillis() + 10000;
		while (table.getRecNum(context) > 0 && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertEquals(0, table.getRecNum(context));
		// Both pending records travel in a single report, in the order they were registered.
		assertEquals(1, reportsOnServer());
		JsonNode list = server.getData().path("faults").get(0).path("faultlist");
		assertEquals(2, list.size());
		assertEquals("java.lang.IllegalStateException: left from last run", list.get(0).path("recorddetail").asText());
	}
}
