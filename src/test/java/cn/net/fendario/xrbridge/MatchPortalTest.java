package cn.net.fendario.xrbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.caltario.file.SharedPreferencesUtil;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.net.fendario.xrbridge.entity.RespPortalDynamic;
import cn.net.fendario.xrbridge.friend.FriendsInfoActivity;
import cn.net.fendario.xrbridge.match.ChampionshipMatchListActivity;
import cn.net.fendario.xrbridge.match.MatchActivity;
import cn.net.fendario.xrbridge.match.OffLineEnterActivity;
import cn.net.fendario.xrbridge.match.PeopleFourActivity;
import cn.net.fendario.xrbridge.match.PeopleListActivity;
import cn.net.fendario.xrbridge.match.RaceRankActivity;
import cn.net.fendario.xrbridge.match.RecoverMatchActivity;
import cn.net.fendario.xrbridge.match.ScoreActivity;
import cn.net.fendario.xrbridge.match.SignUpActivity;
import cn.net.fendario.xrbridge.match.SwissMatchActivity;
import cn.net.fendario.xrbridge.view.StartMatchDialog;

/** the match portal, its routing, the people-match check, the start menu and the engine. */
@RunWith(RobolectricTestRunner.class)
public class MatchPortalTest extends MatchScreens {

	/** the finished matches, then the separator, then the ongoing ones, with the banner notice. */
	@Test
	public void portalListsFinishedThenOngoingMatches() {
		portalAs("alice", "alice123");
		int separator = rowOf("list_ed", "正在进行的比赛");
		assertEquals("已结束的比赛 header first", 0, rowOf("list_ed", "已结束的比赛"));
		assertTrue("a finished group match above", rowOf("list_ed", "周末桥牌群") < separator);
		assertTrue("an ongoing championship below", rowOf("list_ed", "春季冠军赛") > separator);
		assertTrue(rowOf("list_ed", "暂无进行中的比赛") > separator);
		assertEquals("欢迎来到桥牌比赛大厅！", screen.text("tv_marquee"));
		assertEquals(View.VISIBLE, screen.view("textLayout").getVisibility());
	}

	/**
	 * rule: with no network the portal shows what was cached for this user today; a cache of
	 * another day, or another user's, is not shown.
	 */
	@Test
	public void cachedPortalShownForSameUserAndDayOnly() throws Exception {
		portalAs("alice", "alice123");
		Context app = RuntimeEnvironment.getApplication();
		RespPortalDynamic cached = (RespPortalDynamic) SharedPreferencesUtil.LoadData(app, "1001RespPortalDynamic");
		assertNotNull(cached);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		screen.run("start match.MatchActivity");
		assertTrue(rowOf("list_ed", "春季冠军赛") > 0);

		SharedPreferencesUtil.SaveData(app, "1001RespPortalDynamic",
				new RespPortalDynamic("000101", (ArrayList<RespPortalDynamic.Match>) cached.getData(), null));
		screen.run("start match.MatchActivity");
		assertEquals("only the header", 1, rowCount("list_ed"));

		SharedPreferencesUtil.saveInt(app, "uid", 1002);
		screen.run("start match.MatchActivity");
		assertEquals(1, rowCount("list_ed"));
	}

	/** each kind of portal row opens its screen with the extras that screen reads. */
	@Test
	public void portalRowsRouteByType() {
		synchronized (screen.server()) {
			// a friend PK bob accepted today and an offline match of alice's group (PracticeHandlers' state)
			ObjectNode pk = screen.server().getData().withArray("pks").addObject();
			pk.put("pkid", 801).put("from", 1001).put("to", 1002).put("pbnnums", 8).put("state", 1)
					.put("day", new SimpleDateFormat("yyMMdd").format(new Date()));
			ObjectNode off = screen.server().getData().withArray("offline").addObject();
			off.put("matchid", 701).put("creator", 1002).put("gid", 201).put("name", "周末线下团体赛").put("state", "sign");
		}
		portalAs("alice", "alice123");
		assertTrue("a PK to play, listed with the finished", rowOf("list_ed", "与bob的PK") < rowOf("list_ed", "正在进行的比赛"));
		tapRow("list_ed", "与bob的PK");
		assertTrue(screen.current() instanceof XRBridge);
		screen.run("back");

		tapRow("list_ed", "周末线下团体赛");
		assertEquals(701, lastStarted(OffLineEnterActivity.class).getIntExtra("matchid", 0));
		screen.run("back");

		tapRow("list_ed", "春季冠军赛");
		Intent i = lastStarted(SignUpActivity.class);
		assertTrue(i.getStringExtra("url"), i.getStringExtra("url").contains("cmid=301&btnstatus=1"));
		screen.run("back");

		tapRow("list_ed", "每日双人瑞士赛");
		i = lastStarted(SwissMatchActivity.class);
		assertEquals(340, i.getIntExtra("cmid", 0));
		assertEquals(341, i.getIntExtra("nextcmid", 0));
		assertEquals(2, i.getIntExtra("status", 0));
		screen.run("back");

		tapRow("list_ed", "冠军赛");
		assertTrue(screen.current() instanceof ChampionshipMatchListActivity);
		screen.run("back");

		tapRow("list_ed", "PK竞技场");
		assertEquals(1, lastStarted(RaceRankActivity.class).getIntExtra("racetype", 0));
		screen.run("back");

		tapRow("list_ed", "牌例点评第1期");
		i = lastStarted(RecoverMatchActivity.class);
		assertEquals(41, i.getIntExtra("txid", 0));
		assertEquals(6, i.getIntExtra("maxno", 0));
		screen.run("back");

		tapRow("list_ed", "SAYC练习赛");
		assertTrue("a game row opens the engine", screen.current() instanceof XRBridge);
	}

	/** a PK arena row that names no arena type opens the arena's first type (初级场). */
	@Test
	public void arenaRowWithoutTypeOpensFirstArena() {
		synchronized (screen.server()) {
			((ObjectNode) screen.server().getData().path("portal").path("dracenew").get(0)).remove("racetype");
		}
		portalAs("alice", "alice123");
		tapRow("list_ed", "PK竞技场");
		untilScreen(RaceRankActivity.class);
		until("the 初级场's ranking", new Until() {
			boolean done() {
				return rowCount("listView") == 4 && "我要PK".equals(screen.text("btn_pk"));
			}
		});
	}

	/** a tap on the people-match row enters the people match carol plays, through the main screen. */
	@Test
	public void peopleMatchRowEntersOngoingPeopleMatch() {
		synchronized (screen.server()) {
			// a people match of the practice area's state (PracticeHandlers: data.people.matches)
			ObjectNode m = screen.server().getData().with("people").withArray("matches").addObject();
			m.put("matchid", 501);
			m.putArray("players").add(1003).add(1001).add(1002).add(1004);
		}
		portalAs("carol", "carol123");
		tapRow("list_ed", "万人赛");
		untilScreen(XRBridge.class);
		assertEquals(501, SharedPreferencesUtil.loadInt(RuntimeEnvironment.getApplication(), "peoplematchid1003"));
	}

	/**
	 * a group match row shows its line; the people-practice row follows alice's waiting
	 * four-person table, and a tap opens that table as the server keeps it.
	 */
	@Test
	public void rowsShowTheirLineAndPeopleRowOpensWaitingTable() {
		synchronized (screen.server()) {
			// a waiting table of the practice area's state (PracticeHandlers: data.people.tables)
			ObjectNode t = screen.server().getData().with("people").withArray("tables").addObject();
			t.put("creator", 1001).put("status", 0).put("matchid", 0);
			t.putArray("seats").addObject().put("seat", "N").put("fid", 1002).put("accept", 0);
			t.withArray("seats").addObject().put("seat", "E").put("fid", -1).put("accept", 1);
			t.withArray("seats").addObject().put("seat", "S").put("fid", 1001).put("accept", 1);
			t.withArray("seats").addObject().put("seat", "W").put("fid", -1).put("accept", 1);
		}
		portalAs("alice", "alice123");
		assertEquals(rowOf("list_ed", "周末桥牌群"), rowOf("list_ed", "IMP 已结束"));
		assertEquals(rowOf("list_ed", "万人赛"), rowOf("list_ed", "四人练习等待开始"));
		tapRow("list_ed", "万人赛");
		untilScreen(PeopleFourActivity.class);
		until("the table", new Until() {
			boolean done() {
				return "bob(未接受)".equals(screen.text("tv_name_n")) && "取消比赛".equals(screen.text("btn"));
			}
		});
	}

	/** rule: a user in no people match (9929) is sent to the people-practice hub. */
	@Test
	public void peopleMatchRowWithoutMatchOpensPeopleList() {
		portalAs("alice", "alice123");
		tapRow("list_ed", "万人赛");
		untilScreen(PeopleListActivity.class);
	}

	/** the start menu lists the four kinds, the offline one only when the portal allows it. */
	@Test
	public void startMenuShowsOfflineOnlyWhenAllowed() {
		portalAs("alice", "alice123");
		screen.run("tap btn_right");
		assertTrue(screen.current() instanceof StartMatchDialog);
		assertEquals(View.VISIBLE, screen.view("offline_match").getVisibility());
		assertEquals(View.VISIBLE, screen.view("group_match").getVisibility());
		screen.run("back");

		synchronized (screen.server()) {
			screen.server().getData().with("portal").put("creategoffline", 0);
		}
		screen.run("tap radio_button1");
		screen.run("tap radio_button0");
		screen.run("wait 1");
		screen.run("tap btn_right");
		assertEquals(View.GONE, screen.view("offline_match").getVisibility());
		assertEquals(View.GONE, screen.view("lastline").getVisibility());
	}

	/** tapping a score in the standings opens the engine on that player's record, remembering the tab. */
	@Test
	public void scoreTapOpensEngineReplay() {
		portalAs("alice", "alice123");
		tapRow("list_ed", "周末冠军赛");
		screen.run("wait 1");
		screen.run("tap btn_score");
		until("the standings", new Until() {
			boolean done() {
				return screen.current() instanceof ScoreActivity && rowOf("listView", "carol") >= 0;
			}
		});
		tapInRow("listView", rowOf("listView", "carol"), R.id.lay_right);
		assertTrue(screen.current() instanceof XRBridge);
		assertEquals(0, SharedPreferencesUtil.loadInt(RuntimeEnvironment.getApplication(), "1001,currentLabel"));
	}

	/**
	 * the engine opens a web page and a friend's profile (marked as from the game); asking for
	 * the login screen returns there once the game is left.
	 */
	@Test
	public void engineCallsOpenScreens() {
		portalAs("alice", "alice123");
		tapRow("list_ed", "每日双人赛");
		assertTrue(screen.current() instanceof XRBridge);

		screen.run("call XRBridge.openWEB http://127.0.0.1/web/rule.jsp \"比赛规则\"");
		Intent web = lastStarted(WebActivity.class);
		assertEquals("比赛规则", web.getStringExtra("title"));
		assertEquals("http://127.0.0.1/web/rule.jsp", web.getStringExtra("url"));
		screen.run("back");

		screen.run("call XRBridge.openFriendInfo s1 1001 1002");
		Intent info = lastStarted(FriendsInfoActivity.class);
		assertEquals(1002, info.getIntExtra("fid", 0));
		assertTrue(info.getBooleanExtra("fromcocos2d", false));
		screen.run("back");

		screen.run("call XRBridge.openLoginActivity");
		screen.run("back");
		untilScreen(LoginActivity.class);
		assertEquals("您的登录已超时或帐号已在其他设备登录，请重新登录！", screen.text("android:message"));
		for (android.app.Activity a : screen.activities()) {
			assertTrue("the main tabs are closed", !(a instanceof MatchActivity) && !(a instanceof MainTabActivity));
		}
	}

	/** right after a login, the engine's profile-photo call opens the profile editor with the user's profile. */
	@Test
	public void enginePhotoCallOpensProfileEditor() {
		portalAs("alice", "alice123");
		tapRow("list_ed", "每日双人赛");
		assertTrue(screen.current() instanceof XRBridge);
		screen.run("call XRBridge.openPerData 个人资料 \"\" 1001");
		untilScreen(cn.net.fendario.xrbridge.myself.UpdateUserImgActivity.class);
		assertEquals("alice", screen.text("tv_userName"));
		assertEquals("1990-05-01", screen.text("tv_birthday"));
	}
}
