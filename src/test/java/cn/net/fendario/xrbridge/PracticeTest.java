package cn.net.fendario.xrbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.net.fendario.xrbridge.match.ChooseFriendPkActivity;
import cn.net.fendario.xrbridge.match.ChoosePartnerActivity;
import cn.net.fendario.xrbridge.match.ChoosePeopleActivity;
import cn.net.fendario.xrbridge.match.FriendPkListActivity;
import cn.net.fendario.xrbridge.match.MatchActivity;
import cn.net.fendario.xrbridge.match.PKMatchActivity;
import cn.net.fendario.xrbridge.match.PeopleFourActivity;
import cn.net.fendario.xrbridge.match.PeopleListActivity;
import cn.net.fendario.xrbridge.match.RaceRankActivity;
import cn.net.fendario.xrbridge.match.RaceRankSearchActivity;
import cn.net.fendario.xrbridge.push.PeopleMatchMsgActivity;
import cn.net.fendario.xrbridge.push.PeopleRefuseActivity;
import cn.net.fendario.xrbridge.view.PeopleTalkActivity;

/**
 * alice uses this phone; bob and carol use their own (their requests go straight
 * to the server stand-in, and the push socket brings what they do to alice's screens).
 */
@RunWith(RobolectricTestRunner.class)
public class PracticeTest extends PracticeScreens {

	void aliceAtHub() {
		toLogin();
		login("alice", "alice123", MatchActivity.class);
		// as the portal's people-practice entry opens it
		screen.run("start match.PeopleListActivity");
		untilScreen(PeopleListActivity.class);
	}

	void untilRows(final String list, final int n) {
		until(list + " rows=" + n, new Until() {
			boolean done() {
				return screen.show().contains(list + " ListView rows=" + n) || screen.show().contains(list + " SliderDeleteListView rows=" + n);
			}
		});
	}

	/** the hub's convention page. */
	@Test
	public void hubOpensConvention() {
		aliceAtHub();
		screen.run("tap btn_right");
		untilScreen(WebActivity.class);
		assertEquals("人人练习公约", screen.text("tv_headTitle"));
	}

	/**
	 * the partner list holds the robot and alice's friends; an offline friend cannot be
	 * invited; bob, online, is invited as partner and gets the invitation pushed.
	 */
	@Test
	public void invitePartner() throws Exception {
		phone("bob", "bob12345");
		aliceAtHub();
		screen.run("tap tv_two");
		untilScreen(ChoosePartnerActivity.class);
		untilRows("friend_list_view", 3);
		String s = screen.show();
		assertTrue(s, s.indexOf("新睿小新") < s.indexOf("bob") && s.indexOf("bob") < s.indexOf("卡罗尔"));
		assertTrue(s.contains("[在线]") && s.contains("[离线]"));
		screen.run("item friend_list_view 2");
		assertEquals("您不能邀请离线好友", screen.lastToast());
		screen.run("item friend_list_view 1");
		assertEquals("与bob搭档，对抗两名机器人", screen.text("titleP"));
		screen.run("tap yes");
		untilPushed("1002 101 1001|alice邀请您搭档进行人人练习");
		untilScreen(MatchActivity.class);
		assertEquals("邀请成功！", screen.lastToast());
	}

	/**
	 * with the robot, the start push (102): the match starts at once and the push opens the game;
	 * back on the main screen, the next invitation (101) still reaches alice.
	 */
	@Test
	public void robotPartnerStartsByPushAndLaterInvitationsArrive() throws Exception {
		aliceAtHub();
		screen.run("tap tv_two");
		untilScreen(ChoosePartnerActivity.class);
		untilRows("friend_list_view", 3);
		screen.run("item friend_list_view 0");
		screen.run("tap yes");
		untilScreen(XRBridge.class);
		screen.run("back");
		untilScreen(MatchActivity.class);

		String bob = phone("bob", "bob12345");
		assertEquals("0000", post("people/apply", "{" + bob + ",\"fid\":1001,\"opentype\":2}").path("rcode").asText());
		untilScreen(PeopleMatchMsgActivity.class);
		assertEquals("bob邀请您搭档进行人人练习", screen.text("tv_des"));
	}

	/** The invitation (101): alice accepts bob's invitation and enters the match; bob's app is told (102). */
	@Test
	public void acceptPushedInvitationEntersMatch() throws Exception {
		aliceAtHub();
		screen.run("back");
		untilScreen(MatchActivity.class);
		String bob = phone("bob", "bob12345");
		post("people/apply", "{" + bob + ",\"fid\":1001,\"opentype\":2}");
		untilScreen(PeopleMatchMsgActivity.class);
		screen.run("tap btn_accept");
		untilScreen(XRBridge.class);
		JsonNode m = newest(screen.server().getData().path("people").path("matches"));
		untilPushed("1002 102 " + m.path("matchid").asInt());
	}

	/** bob's invitation to alice while she was away shows once after her login: one refusal answers it. */
	@Test
	public void invitationWhileAwayShowsOnce() throws Exception {
		// alice is signed in on another phone, so she can be invited; this one has no push yet
		phone("alice", "alice123");
		String bob = phone("bob", "bob12345");
		assertEquals("0000", post("people/apply", "{" + bob + ",\"fid\":1001,\"opentype\":2}").path("rcode").asText());
		toLogin();
		login("alice", "alice123", PeopleMatchMsgActivity.class);
		assertEquals("bob邀请您搭档进行人人练习", screen.text("tv_des"));
		screen.run("wait 1");
		screen.run("tap btn_refuse");
		untilPushed("1002 104 alice拒绝了您的人人练习邀请");
		untilScreen(MatchActivity.class);
		screen.run("wait 1");
		assertTrue(screen.current() instanceof MatchActivity);
	}

	/**
	 * alice invites bob to a four-person table and as her partner, then cancels the table; bob
	 * accepts the table's invitation he is shown and is told it is gone; the partner invitation,
	 * shown next, is the one his next tap accepts.
	 */
	@Test
	public void acceptingAnswersTheInvitationShown() throws Exception {
		String alice = phone("alice", "alice123");
		toLogin();
		login("bob", "bob12345", MatchActivity.class);
		screen.run("wait 1");
		post("people/apply4", "{" + alice + ",\"fids\":\"1002,-1,1001,-1\"}");
		untilScreen(PeopleMatchMsgActivity.class);
		assertEquals("0000", post("people/apply", "{" + alice + ",\"fid\":1002,\"opentype\":2}").path("rcode").asText());
		post("people/cancelmatch", "{" + alice + "}");
		untilScreen(PeopleRefuseActivity.class);
		screen.run("tap tv_cancel");
		untilScreen(PeopleMatchMsgActivity.class);
		assertEquals("alice邀请您参加四人练习", screen.text("tv_des"));
		screen.run("tap btn_accept");
		until("the next invitation", new Until() {
			boolean done() {
				return "alice邀请您搭档进行人人练习".equals(screen.text("tv_des"));
			}
		});
		assertEquals("邀请已失效！", screen.lastToast());
		assertEquals(1, screen.server().getData().path("people").path("invites").size());
		screen.run("tap btn_accept");
		untilScreen(XRBridge.class);
		untilPushed("1001 102 ");
	}

	/** The refusal (104): bob refuses alice's invitation; alice refuses his, and he is told. */
	@Test
	public void refusalsArriveBothWays() throws Exception {
		String bob = phone("bob", "bob12345");
		aliceAtHub();
		screen.run("tap tv_two");
		untilScreen(ChoosePartnerActivity.class);
		untilRows("friend_list_view", 3);
		screen.run("item friend_list_view 1");
		screen.run("tap yes");
		untilScreen(MatchActivity.class);
		assertEquals("0000", post("people/accept", "{" + bob + ",\"fid\":1001,\"accept\":0}").path("rcode").asText());
		untilScreen(PeopleRefuseActivity.class);
		assertEquals("bob拒绝了您的人人练习邀请", screen.text("tv_msg"));
		screen.run("tap tv_cancel");
		untilScreen(MatchActivity.class);

		post("people/apply", "{" + bob + ",\"fid\":1001,\"opentype\":2}");
		untilScreen(PeopleMatchMsgActivity.class);
		screen.run("tap btn_refuse");
		untilPushed("1002 104 alice拒绝了您的人人练习邀请");
		untilScreen(MatchActivity.class);
		// a refused invitation is gone: accepting it later is refused
		assertEquals("9931", post("people/accept", "{" + phone("alice", "alice123") + ",\"fid\":1002,\"accept\":1}").path("rcode").asText());
	}

	/**
	 * alice seats bob at a four-person table (robots elsewhere) and invites; when bob accepts
	 * on his phone the match starts and the start push opens alice's game.
	 */
	@Test
	public void fourPersonTableStartsWhenAllAccept() throws Exception {
		String bob = phone("bob", "bob12345");
		aliceAtHub();
		screen.run("tap people");
		untilScreen(ChoosePeopleActivity.class);
		untilRows("friend_list_view", 2);
		screen.run("tap create_group");
		assertEquals("至少选择一个桥友！", screen.lastToast());
		screen.run("item friend_list_view 0");
		screen.run("tap create_group");
		untilScreen(PeopleFourActivity.class);
		assertEquals("bob", screen.text("tv_name_n"));
		assertEquals("alice", screen.text("tv_name_s"));
		assertEquals("新锐小新", screen.text("tv_name_w"));
		screen.run("wait 1");
		screen.run("tap btn");
		untilPushed("1002 101 1001|alice邀请您参加四人练习");
		until("the cancel button", new Until() {
			boolean done() {
				return "取消比赛".equals(screen.text("btn"));
			}
		});
		JsonNode ready = post("people/getready4", "{" + bob + "}");
		assertEquals(0, ready.path("iscreater").asInt());
		assertEquals(1001, ready.path("creater").asInt());
		assertEquals("1001", String.valueOf(ready.path("userinfo").get(2).path("fid").asInt()));
		assertEquals(1, post("people/accept", "{" + bob + ",\"fid\":1001,\"accept\":1}").path("matchid").asInt() > 0 ? 1 : 0);
		untilScreen(XRBridge.class);
	}

	/** the creator cancels the table; the invited friend is told (104). */
	@Test
	public void fourPersonTableCancelled() throws Exception {
		phone("bob", "bob12345");
		aliceAtHub();
		screen.run("tap people");
		untilScreen(ChoosePeopleActivity.class);
		untilRows("friend_list_view", 2);
		screen.run("item friend_list_view 0");
		screen.run("tap create_group");
		untilScreen(PeopleFourActivity.class);
		screen.run("wait 1");
		screen.run("tap btn");
		until("the cancel button", new Until() {
			boolean done() {
				return "取消比赛".equals(screen.text("btn"));
			}
		});
		screen.run("wait 1");
		screen.run("tap btn");
		untilPushed("1002 104 alice取消了四人练习");
		untilScreen(MatchActivity.class);
		assertEquals("取消成功！", screen.lastToast());
	}

	/**
	 * in a people match alice and bob talk: hers is pushed to bob (103), his shows on her
	 * screen; 常用语 adds a phrase to hers.
	 */
	@Test
	public void chatDuringPeopleMatch() throws Exception {
		aliceAtHub();
		screen.run("back");
		untilScreen(MatchActivity.class);
		String bob = phone("bob", "bob12345");
		post("people/apply", "{" + bob + ",\"fid\":1001,\"opentype\":2}");
		untilScreen(PeopleMatchMsgActivity.class);
		screen.run("tap btn_accept");
		untilScreen(XRBridge.class);
		int matchid = newest(screen.server().getData().path("people").path("matches")).path("matchid").asInt();
		screen.run("call XRBridge.openDealMsg " + matchid);
		untilScreen(PeopleTalkActivity.class);
		screen.run("type msgContent 打得好");
		screen.run("tap sendbtn");
		untilPushed("1002 103 " + matchid + "|alice|");
		String sent = null;
		for (String p : screen.server().getPush().getSent()) {
			if (p.startsWith("1002 103")) {
				sent = p.substring(p.lastIndexOf('|') + 1);
			}
		}
		assertEquals("打得好", new String(android.util.Base64.decode(sent, 0), "UTF-8"));
		until("her line", new Until() {
			boolean done() {
				return screen.show().contains("打得好");
			}
		});
		String hello = android.util.Base64.encodeToString("谢谢".getBytes("UTF-8"), android.util.Base64.NO_WRAP);
		assertEquals("0000", post("people/msg", "{" + bob + ",\"matchid\":" + matchid + ",\"msg\":\"" + hello + "\"}").path("rcode").asText());
		until("bob's line", new Until() {
			boolean done() {
				return screen.show().contains("bob:谢谢") || screen.show().contains("bob：谢谢");
			}
		});

		// 常用语: a phrase tapped joins what she is typing
		screen.run("type msgContent 请问");
		screen.run("tap more");
		until("the phrases", new Until() {
			boolean done() {
				return screen.view("usefulListView").isShown();
			}
		});
		screen.run("item usefulListView 2");
		assertEquals("请问这个叫品什么含义?", screen.text("msgContent"));
	}

	/** alice challenges bob with the free 8-board PK; bob then leaves her list for today. */
	@Test
	public void createFriendPk() {
		toLogin();
		login("alice", "alice123", MatchActivity.class);
		// as the "start a match" menu opens it
		screen.run("start match.ChooseFriendPkActivity");
		untilScreen(ChooseFriendPkActivity.class);
		// bob, carol and the list's footer
		untilRows("friend_list_view", 3);
		screen.run("item friend_list_view 0");
		untilScreen(PKMatchActivity.class);
		until("the options", new Until() {
			boolean done() {
				return screen.show().contains("8副快速PK");
			}
		});
		screen.run("wait 1");
		screen.run("tap btn_pk");
		untilScreen(ChooseFriendPkActivity.class);
		assertEquals("好友PK申请发送成功，等待对方同意！", screen.lastToast());
		JsonNode pk = newest(screen.server().getData().path("pks"));
		assertEquals(1002, pk.path("to").asInt());
		assertEquals(8, pk.path("pbnnums").asInt());
		// bob leaves the list of friends to challenge today
		until("bob gone", new Until() {
			boolean done() {
				return !screen.show().contains("\"bob\"");
			}
		});
	}

	/** bob's PK invitation is listed for alice; she accepts and the game opens. */
	@Test
	public void acceptIncomingFriendPk() throws Exception {
		String bob = phone("bob", "bob12345");
		JsonNode pk = post("pkmatch/create", "{" + bob + ",\"fid\":1001,\"pbnnums\":8}");
		assertEquals("0000", pk.path("rcode").asText());
		toLogin();
		login("alice", "alice123", MatchActivity.class);
		// as the portal's friend-PK entry opens it
		screen.run("start match.FriendPkListActivity url=\"http://127.0.0.1:" + screen.getPort() + "/pic/portrait?uid=%d&lut=%d\"");
		untilScreen(FriendPkListActivity.class);
		untilRows("listView", 1);
		screen.run("item listView 0");
		assertEquals("桥友bob向您发起PK，是否接受邀请？", screen.text("message"));
		assertEquals("接受", screen.text("cancel"));
		screen.run("tap cancel");
		untilScreen(XRBridge.class);
		assertEquals(1, newest(screen.server().getData().path("pks")).path("state").asInt());
	}

	/**
	 * the arena's ranking; alice applies and waits, bob applies on his phone and is paired
	 * with her; her poll enters the game. The search finds carol.
	 */
	@Test
	public void arenaRankingApplyEnterAndSearch() throws Exception {
		alicePairedWithBob();

		screen.run("tap btn_right_right");
		untilScreen(RaceRankSearchActivity.class);
		screen.run("wait 1");
		screen.run("tap setSearchBtn");
		assertEquals("请输入昵称！", screen.lastToast());
		screen.run("type et_search CAR");
		// the search ignores a second tap within a second
		screen.run("wait 1");
		screen.run("tap setSearchBtn");
		untilRows("listView", 1);
		assertTrue(screen.show().contains("carol"));
	}

	/**
	 * alice, paired with bob in the 初级场, applies in the 高级场: she is asked whether to give
	 * that PK up; continuing gives it up (bob may apply again there) and she waits in the 高级场.
	 */
	@Test
	public void arenaApplyElsewhereGivesUpPairing() throws Exception {
		String bob = alicePairedWithBob();
		screen.run("tap type_label_2");
		until("the 高级场", new Until() {
			boolean done() {
				return screen.view("btn_pk_h").isShown();
			}
		});
		screen.run("wait 1");
		screen.run("tap btn_pk_h");
		until("the question", new Until() {
			boolean done() {
				return !screen.dialogs().isEmpty();
			}
		});
		assertEquals("您在初级场还有一场PK未进行，继续PK将放弃该场PK。", screen.text("message"));
		assertEquals("继续PK", screen.text("confirm"));
		screen.run("tap confirm");
		final String bobs = bob;
		until("the PK given up", new Until() {
			boolean done() {
				try {
					return post("pkrace/racerank", "{" + bobs + ",\"racetype\":1,\"page\":0}").path("status").asInt() == 1;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		// she waits in the 高级场: bob's application there pairs them and her poll enters the game
		assertEquals("9936", post("pkrace/raceapply", "{" + bob + ",\"type\":3,\"racetype\":2}").path("rcode").asText());
		untilScreen(XRBridge.class);
	}

	/** alice applies in the 初级场 and waits; bob applies on his phone, is paired with her and her poll enters the game. */
	String alicePairedWithBob() throws Exception {
		toLogin();
		login("alice", "alice123", MatchActivity.class);
		// as the portal's PK-arena entry opens it
		screen.run("start match.RaceRankActivity racetype=1");
		untilScreen(RaceRankActivity.class);
		untilRows("listView", 4);
		assertTrue(screen.show().contains("我要PK"));
		screen.run("wait 1");
		screen.run("tap btn_pk");
		until("matching", new Until() {
			boolean done() {
				return "努力匹配中...".equals(screen.lastToast());
			}
		});
		String bob = phone("bob", "bob12345");
		assertEquals("9936", post("pkrace/raceapply", "{" + bob + ",\"type\":3,\"racetype\":1}").path("rcode").asText());
		// her poll sees the pairing and enters the game
		untilScreen(XRBridge.class);
		screen.run("back");
		untilScreen(RaceRankActivity.class);
		assertEquals("进入PK", screen.text("btn_pk"));
		return bob;
	}
}
