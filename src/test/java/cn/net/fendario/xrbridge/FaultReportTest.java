package cn.net.fendario.xrbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.net.fendario.xrbridge.view.StartMatchDialog;

/**
 * a crash reaches the server's fault endpoint. (A caught exception reported with
 * FaultCollectUtil.regAndSendErrRec is sent by the same upload: faultrecord.FaultCollectUtilTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class FaultReportTest extends AppScreenTest {

	/** A crash (an exception escaping a screen's handler) is reported with the crash prefix. */
	@Test
	public void crashIsReportedToFaultEndpoint() {
		toLogin();
		screen.run("start view.StartMatchDialog idstr=x1");
		untilScreen(StartMatchDialog.class);
		String out = screen.run("tap group_match");
		assertTrue(out, out.contains("the app crashed: java.lang.NumberFormatException"));
		assertNull("the app is gone", screen.top());
		until("the crash report", new Until() {
			boolean done() {
				return !details().isEmpty();
			}
		});
		List<String> d = details();
		assertEquals(d.toString(), 1, d.size());
		assertTrue(d.get(0), d.get(0).startsWith("闪退异常：java.lang.NumberFormatException"));
		assertTrue(d.get(0), d.get(0).contains("StartMatchDialog"));
		JsonNode report = screen.server().getData().path("faults").get(0);
		assertEquals(2, report.path("systype").asInt());
		assertTrue(report.path("deviceinfo").asText().length() > 0);
	}

	/** The recorddetail of every fault the server stand-in received. */
	private List<String> details() {
		List<String> l = new ArrayList<String>();
		for (JsonNode report : screen.server().getData().path("faults")) {
			for (JsonNode f : report.path("faultlist")) {
				l.add(f.path("recorddetail").asText());
			}
		}
		return l;
	}
}
