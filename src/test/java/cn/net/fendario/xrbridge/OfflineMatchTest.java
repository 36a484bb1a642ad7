package cn.net.fendario.xrbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.net.fendario.xrbridge.match.MatchActivity;
import cn.net.fendario.xrbridge.match.OffLineEditActivity;
import cn.net.fendario.xrbridge.match.OffLineEnterActivity;
import cn.net.fendario.xrbridge.match.OffLineEnterEditActivity;
import cn.net.fendario.xrbridge.match.OffLineMatchActivity;
import cn.net.fendario.xrbridge.match.OffLineMatchTeamActivity;
import cn.net.fendario.xrbridge.match.OffLineResultActivity;
import cn.net.fendario.xrbridge.match.OffLineResultAddActivity;
import cn.net.fendario.xrbridge.match.OffLineResultEditActivity;
import cn.net.fendario.xrbridge.match.OffLineResultFinalActivity;

/**
 * the offline team match: alice creates it and keeps table 1; bob, the clerk of table 2,
 * works from his own phone (his requests go straight to the server stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineMatchTest extends PracticeScreens {

	/** Logs bob in on his phone: "uid":1002,"sessionid":"..." for his later requests. */
	String bob() throws Exception {
		return phone("bob", "bob12345");
	}

	JsonNode match() {
		return newest(screen.server().getData().path("offline"));
	}

	/** through the screens: alice, group 201, code 2468, 8 boards, home team 红队. */
	void createMatch() {
		toLogin();
		login("alice", "alice123", MatchActivity.class);
		// as the group chooser of "start a match" opens it
		screen.run("start match.OffLineMatchActivity gid=201");
		untilScreen(OffLineMatchActivity.class);
		screen.run("tap tv_matchcode");
		untilScreen(OffLineEditActivity.class);
		screen.run("type et_send_msg 2468");
		screen.run("tap btn_right");
		untilScreen(OffLineMatchActivity.class);
		screen.run("tap btn_next");
		untilScreen(OffLineMatchTeamActivity.class);
		screen.run("tap tv_master");
		untilScreen(OffLineEditActivity.class);
		screen.run("type et_send_msg 红队");
		screen.run("tap btn_right");
		untilScreen(OffLineMatchTeamActivity.class);
		// the create button ignores a second tap within a second
		screen.run("wait 1");
		screen.run("tap btn_submit");
		untilScreen(OffLineEnterActivity.class);
	}

	/** the match is created with the name, code, board count and team names typed. */
	@Test
	public void createOfflineMatch() {
		createMatch();
		JsonNode m = match();
		assertEquals("2468", m.path("matchcode").asText());
		assertEquals(8, m.path("pbnnums").asInt());
		assertEquals(201, m.path("gid").asInt());
		assertTrue(m.path("name").asText().endsWith("线下赛"));
		assertEquals("红队", m.path("tables").get(0).path("teamname").asText());
		assertEquals("客队", m.path("tables").get(1).path("teamname").asText());
		assertEquals(m.path("name").asText(), screen.text("tv_headTitle"));
		// the creation form closes when it comes back: back leads to the portal
		screen.run("back");
		untilScreen(MatchActivity.class);
	}

	/** fewer than 4 or more than 32 boards are refused before the team screen. */
	@Test
	public void boardCountOutsideFourToThirtyTwoIsRefused() {
		toLogin();
		login("alice", "alice123", MatchActivity.class);
		screen.run("start match.OffLineMatchActivity gid=201");
		untilScreen(OffLineMatchActivity.class);
		screen.run("type et_num 3");
		screen.run("tap btn_next");
		assertEquals("不能少于4副牌！", screen.lastToast());
		screen.run("type et_num 33");
		screen.run("tap btn_next");
		assertEquals("不能多于32副牌！", screen.lastToast());
		screen.run("type et_num");
		screen.run("tap btn_next");
		assertEquals("不能少于4副牌！", screen.lastToast());
		screen.run("type et_num 32");
		screen.run("tap btn_next");
		untilScreen(OffLineMatchTeamActivity.class);
	}

	/** signing in needs the code; a wrong code is refused with the server's message. */
	@Test
	public void clerkSignInNeedsTheRightCode() {
		createMatch();
		screen.run("tap ll_open_bg");
		untilScreen(OffLineEnterEditActivity.class);
		assertEquals("1桌", screen.text("tv_num"));
		assertEquals("alice", screen.text("tv_user"));
		screen.run("tap btn_sure");
		assertEquals("请输入比赛编码！", screen.lastToast());
		screen.run("type et_send_msg 1111");
		screen.run("tap btn_sure");
		until("the refusal", new Until() {
			boolean done() {
				return "比赛编码错误！".equals(screen.lastToast());
			}
		});
		assertTrue(screen.current() instanceof OffLineEnterEditActivity);
		assertEquals(0, match().path("tables").get(0).path("enteruid").asInt());
	}

	/** on the board's entry page, taps these buttons (declarer, contract, lead, result) and saves. */
	void enterBoard(String buttons) {
		for (String b : buttons.split(" ")) {
			screen.run("tap " + b);
		}
		screen.run("tap btn_right");
	}

	/**
	 * alice signs in at the table that view opens, bob on his phone at table bobTable (0
	 * or 1); the board's poll shows him and offers alice the start, which she takes.
	 */
	String signInAndStart(String aliceTable, int bobTable) throws Exception {
		screen.run("tap " + aliceTable);
		untilScreen(OffLineEnterEditActivity.class);
		screen.run("type et_send_msg 2468");
		screen.run("tap btn_sure");
		untilScreen(OffLineEnterActivity.class);
		assertEquals("签到成功！", screen.lastToast());
		String bob = bob();
		int teamid = match().path("tables").get(bobTable).path("teamid").asInt();
		assertEquals("0000", post("offlinematch/setenteruid", "{" + bob + ",\"teamid\":" + teamid + ",\"matchcode\":\"2468\"}")
				.path("rcode").asText());
		final String bobAt = bobTable == 0 ? "tv_one_name" : "tv_two_name";
		until("the start button", new Until() {
			boolean done() {
				return "bob".equals(screen.text(bobAt)) && screen.view("btn_match").isShown();
			}
		});
		assertEquals("开始比赛", screen.text("btn_match"));
		screen.run("tap btn_match");
		until("the match started", new Until() {
			boolean done() {
				return "显示成绩".equals(screen.text("btn_match"));
			}
		});
		return bob;
	}

	/**
	 * both clerks sign in, alice starts the match, enters board 1 at table 1 (S 4S =), bob
	 * enters it at table 2 (N 4S -1); the result shows 10 IMP for the home team and is published;
	 * alice then changes her board to S 4S -1, which levels it.
	 */
	@Test
	public void signInStartEnterAndPublish() throws Exception {
		createMatch();
		String bob = signInAndStart("ll_open_bg", 1);
		int teamid2 = match().path("tables").get(1).path("teamid").asInt();

		// alice's table
		screen.run("tap ll_open_bg");
		untilScreen(OffLineResultAddActivity.class);
		until("the boards", new Until() {
			boolean done() {
				return screen.show().contains("rows=8");
			}
		});
		assertEquals("红队", screen.text("title"));
		screen.run("item listView 0");
		untilScreen(OffLineResultActivity.class);
		enterBoard("btn_dyf2_3 btn_dy1_4 btn_dy2_4 btn_dy3_1 btn_first1_3 btn_first2_13 btn_result1_1");
		untilScreen(OffLineResultAddActivity.class);
		JsonNode b1 = match().path("tables").get(0).path("results").path("1");
		assertEquals("S", b1.path("declarer").asText());
		assertEquals("4S", b1.path("contract").asText());
		assertEquals("HK", b1.path("open").asText());
		assertEquals("=", b1.path("result").asText());
		until("board 1 shown", new Until() {
			boolean done() {
				return "S".equals(screen.text("tv_dyf"));
			}
		});

		assertEquals("0000", post("offlinematch/enterresult", "{" + bob + ",\"teamid\":" + teamid2
				+ ",\"no\":1,\"declarer\":\"N\",\"contract\":\"4S\",\"open\":\"DA\",\"result\":\"-1\"}").path("rcode").asText());

		// from the portal's entry of the match (type 12 once play began); the control board
		// is left first: its poll opens the final page by itself once the results are published
		screen.run("back");
		untilScreen(OffLineEnterActivity.class);
		screen.run("wait 1");
		screen.run("back");
		untilScreen(MatchActivity.class);
		screen.run("start match.OffLineResultFinalActivity matchid=" + match().path("matchid").asInt() + " title=\"线下赛\"");
		untilScreen(OffLineResultFinalActivity.class);
		until("the IMPs", new Until() {
			boolean done() {
				return "10  IMP  0".equals(screen.text("tv_result"));
			}
		});
		assertEquals("红队", screen.text("tv_one_name"));
		assertTrue(screen.view("tv_one_win").isShown());
		assertTrue(!screen.view("tv_two_win").isShown());
		assertEquals("+10", screen.text("tv_compare"));
		assertEquals("发布成绩", screen.text("btn_score"));
		screen.run("tap btn_score");
		until("published", new Until() {
			boolean done() {
				return "更改成绩".equals(screen.text("btn_score"));
			}
		});
		assertEquals("发布成功！", screen.lastToast());
		assertEquals("end", match().path("state").asText());

		// alice changes table 1's board 1 to S 4S -1
		screen.run("tap btn_score");
		untilScreen(OffLineResultEditActivity.class);
		until("table 1", new Until() {
			boolean done() {
				return "第1桌".equals(screen.text("title")) && screen.show().contains("rows=8");
			}
		});
		screen.run("item listView 0");
		untilScreen(OffLineResultActivity.class);
		assertEquals("S", screen.text("tv_dyf"));
		assertEquals("=", screen.text("tv_result"));
		screen.run("tap rl_result");
		screen.run("tap btn_result1_8");
		screen.run("tap btn_right");
		untilScreen(OffLineResultEditActivity.class);
		assertEquals("-1", match().path("tables").get(0).path("results").path("1").path("result").asText());
		assertEquals("-1", screen.text("tv_result"));
		screen.run("back");
		untilScreen(OffLineResultFinalActivity.class);
		until("the new IMPs", new Until() {
			boolean done() {
				return "0  IMP  0".equals(screen.text("tv_result"));
			}
		});
	}

	/** The picture SysUtil.getAssetsBitmap put behind a view: its centre colour, or -1 for none. */
	int picture(String id) {
		android.graphics.drawable.Drawable d = screen.view(id).getBackground();
		if (!(d instanceof android.graphics.drawable.BitmapDrawable)) {
			return -1;
		}
		android.graphics.Bitmap b = ((android.graphics.drawable.BitmapDrawable) d).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xffffff;
	}

	/**
	 * alice, the organiser, clerks table 2 (bob table 1): her entry page shows table 2's
	 * boards; board 1 entered as 3NT doubled shows the NT contract's picture and the double's.
	 */
	@Test
	public void organiserClerkingTableTwoEntersItsBoards() throws Exception {
		createMatch();
		signInAndStart("ll_close_bg", 0);
		screen.run("tap ll_close_bg");
		untilScreen(OffLineResultAddActivity.class);
		until("table 2", new Until() {
			boolean done() {
				return "客队".equals(screen.text("title"));
			}
		});
		screen.run("item listView 0");
		untilScreen(OffLineResultActivity.class);
		enterBoard("btn_dyf2_2 btn_dy1_3 btn_dy2_5 btn_dy3_2 btn_first1_4 btn_first2_1 btn_result1_8");
		untilScreen(OffLineResultAddActivity.class);
		assertEquals("3NTX", match().path("tables").get(1).path("results").path("1").path("contract").asText());
		assertEquals(0, match().path("tables").get(0).path("results").size());
		until("board 1 shown", new Until() {
			boolean done() {
				return "E".equals(screen.text("tv_dyf"));
			}
		});
		int nt = picture("tv_dy");
		int x = picture("tv_dy_img");
		assertTrue(nt != -1 && x != -1 && nt != x);
	}

	/** the entry page of a user who clerks no table (the server lists no table) shows no boards. */
	@Test
	public void entryPageWithoutTableShowsNoBoards() {
		createMatch();
		screen.run("start match.OffLineResultAddActivity matchid=" + match().path("matchid").asInt() + " title=\"线下赛\"");
		untilScreen(OffLineResultAddActivity.class);
		screen.run("wait 1");
		assertTrue(screen.current() instanceof OffLineResultAddActivity);
		assertTrue(screen.show().contains("rows=0"));
	}

	/** after publishing, alice turns the change page to table 2 and changes its board 1. */
	@Test
	public void tableTwoChangedFromItsPage() throws Exception {
		createMatch();
		// alice's requests, sent with the session of her phone
		android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
		String alice = "\"uid\":1001,\"sessionid\":\""
				+ com.caltario.file.SharedPreferencesUtil.loadString(app, "sessionid") + "\"";
		String bob = bob();
		int teamid1 = match().path("tables").get(0).path("teamid").asInt();
		int teamid2 = match().path("tables").get(1).path("teamid").asInt();
		int matchid = match().path("matchid").asInt();
		post("offlinematch/setenteruid", "{" + alice + ",\"teamid\":" + teamid1 + ",\"matchcode\":\"2468\"}");
		post("offlinematch/setenteruid", "{" + bob + ",\"teamid\":" + teamid2 + ",\"matchcode\":\"2468\"}");
		post("offlinematch/beginmatch", "{" + alice + ",\"matchid\":" + matchid + "}");
		post("offlinematch/enterresult", "{" + bob + ",\"teamid\":" + teamid2
				+ ",\"no\":1,\"declarer\":\"N\",\"contract\":\"4S\",\"open\":\"DA\",\"result\":\"-1\"}");
		assertEquals("0000", post("offlinematch/endmatch", "{" + alice + ",\"matchid\":" + matchid + "}").path("rcode").asText());
		screen.run("start match.OffLineResultFinalActivity matchid=" + matchid + " title=\"线下赛\"");
		untilScreen(OffLineResultFinalActivity.class);
		until("published", new Until() {
			boolean done() {
				return "更改成绩".equals(screen.text("btn_score"));
			}
		});
		screen.run("tap btn_score");
		untilScreen(OffLineResultEditActivity.class);
		until("table 1", new Until() {
			boolean done() {
				return "第1桌".equals(screen.text("title")) && screen.show().contains("rows=8");
			}
		});
		screen.run("swipe slidable left");
		until("table 2", new Until() {
			boolean done() {
				return "第2桌".equals(screen.text("title"));
			}
		});
		screen.run("item listView 0");
		untilScreen(OffLineResultActivity.class);
		assertEquals("N", screen.text("tv_dyf"));
		screen.run("tap rl_result");
		screen.run("tap btn_result1_1");
		screen.run("tap btn_right");
		untilScreen(OffLineResultEditActivity.class);
		assertEquals("=", match().path("tables").get(1).path("results").path("1").path("result").asText());
		assertEquals(0, match().path("tables").get(0).path("results").size());
		assertEquals("第2桌", screen.text("title"));
	}

	/** the rules page opens from the control board. */
	@Test
	public void rulesPageOpens() {
		createMatch();
		screen.run("tap btn_right");
		untilScreen(WebActivity.class);
		assertEquals("比赛说明", screen.text("tv_headTitle"));
	}
}
