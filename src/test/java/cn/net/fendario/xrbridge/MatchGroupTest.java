package cn.net.fendario.xrbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.net.fendario.xrbridge.match.ChooseGroupMatchActivity;
import cn.net.fendario.xrbridge.match.GroupMatchActivity;
import cn.net.fendario.xrbridge.match.MatchActivity;
import cn.net.fendario.xrbridge.match.OffLineEnterActivity;
import cn.net.fendario.xrbridge.match.OffLineMatchActivity;

/** group pair matches, from the start menu and from the portal; the start menu's offline entry. */
@RunWith(RobolectricTestRunner.class)
public class MatchGroupTest extends MatchScreens {

	/** Opens the start menu's group pair match and waits for the groups listed. */
	private void chooseGroup() {
		screen.run("tap btn_right");
		screen.run("tap group_match");
		untilScreen(ChooseGroupMatchActivity.class);
		screen.run("wait 1");
	}

	/** alice picks her group, IMP, and plays; the server has the new match and the game opens. */
	@Test
	public void createGroupMatchAndPlay() {
		portalAs("alice", "alice123");
		chooseGroup();
		tapRow("listView", "周末桥牌群");
		until("the scoring dialog", new Until() {
			boolean done() {
				return !screen.dialogs().isEmpty() && screen.dialogs().get(0).findViewById(R.id.pbnNum) != null;
			}
		});
		assertEquals("牌数：8", screen.text("pbnNum"));
		screen.run("check radio_imp");
		screen.run("tap play");
		untilScreen(XRBridge.class);
		JsonNode gm = screen.server().getData().path("gmatches").get(2);
		assertEquals(201, gm.path("gid").asInt());
		assertEquals(2, gm.path("st").asInt());
		assertEquals("play", gm.path("state").asText());

		screen.run("back");
		until("the group no longer offered", new Until() {
			boolean done() {
				return screen.view("msg").isShown();
			}
		});
	}

	/** rule: a group that has an ongoing match (202 for bob) is not offered. */
	@Test
	public void groupWithOngoingMatchNotOffered() {
		portalAs("bob", "bob12345");
		chooseGroup();
		assertTrue(rowOf("listView", "周末桥牌群") >= 0);
		assertEquals(-1, rowOf("listView", "新手练习群"));
	}

	/** refusals: a match started meanwhile in the group (9984), a banned player (9963). */
	@Test
	public void createRefusedWhenGroupBusyOrPlayerBanned() {
		portalAs("alice", "alice123");
		chooseGroup();
		tapRow("listView", "周末桥牌群");
		until("the scoring dialog", new Until() {
			boolean done() {
				return !screen.dialogs().isEmpty() && screen.dialogs().get(0).findViewById(R.id.pbnNum) != null;
			}
		});
		synchronized (screen.server()) {
			ObjectNode other = screen.server().getData().withArray("gmatches").addObject();
			other.put("gmid", 700).put("gid", 201).put("uid", 1002).put("st", 1).put("state", "play");
		}
		screen.run("tap play");
		untilToast("当前群组已经有比赛了！");
		assertTrue(screen.current() instanceof ChooseGroupMatchActivity);

		synchronized (screen.server()) {
			screen.server().getData().withArray("gmatches").remove(2);
			((ObjectNode) user(1001)).put("matchban", true);
		}
		tapRow("listView", "周末桥牌群");
		untilToast("您已被禁赛，不能发起群组比赛！");
		assertTrue(screen.dialogs().isEmpty());
	}

	/**
	 * M4's offline entry: the group chooser opens the offline match form for the group; once the
	 * match is made and its sign-in screen left, the chooser closes too and the portal lists it.
	 */
	@Test
	public void offlineEntryReturnsToPortalAfterCreating() {
		portalAs("alice", "alice123");
		screen.run("tap btn_right");
		screen.run("tap offline_match");
		untilScreen(ChooseGroupMatchActivity.class);
		untilRow("listView", "周末桥牌群");
		tapRow("listView", "周末桥牌群");
		untilScreen(OffLineMatchActivity.class);
		assertEquals(201, lastStarted(OffLineMatchActivity.class).getIntExtra("gid", 0));
		screen.run("tap tv_matchcode");
		screen.run("type et_send_msg 2468");
		screen.run("tap btn_right");
		screen.run("tap btn_next");
		screen.run("tap tv_master");
		screen.run("type et_send_msg 红队");
		screen.run("tap btn_right");
		screen.run("wait 1");
		screen.run("tap btn_submit");
		untilScreen(OffLineEnterActivity.class);
		screen.run("back");
		untilScreen(MatchActivity.class);
		JsonNode offline = screen.server().getData().path("offline");
		final String name = offline.get(offline.size() - 1).path("name").asText();
		until("the new offline match on the portal", new Until() {
			boolean done() {
				return rowOf("list_ed", name) > rowOf("list_ed", "正在进行的比赛");
			}
		});
	}

	/**
	 * bob's ongoing matches of his groups, handed over once however often the portal was
	 * refreshed; a tap enters that match's game.
	 */
	@Test
	public void ongoingGroupMatchesListedAndEntered() {
		portalAs("bob", "bob12345");
		screen.run("tap radio_button1");
		screen.run("tap radio_button0");
		screen.run("wait 1");
		tapRow("list_ed", "1场比赛进行中");
		untilScreen(GroupMatchActivity.class);
		assertEquals(1, ((java.util.List<?>) lastStarted(GroupMatchActivity.class).getSerializableExtra("gdatasIng")).size());
		untilRow("listView", "MP 由carol发起");
		tapRow("listView", "新手练习群");
		assertTrue(screen.current() instanceof XRBridge);
	}
}
