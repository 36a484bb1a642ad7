package cn.net.fendario.xrbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltario.file.SharedPreferencesUtil;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.net.fendario.xrbridge.friend.FriendsInfoActivity;
import cn.net.fendario.xrbridge.match.AddMatchMemActivity;
import cn.net.fendario.xrbridge.match.ChampionshipMatchActivity;
import cn.net.fendario.xrbridge.match.ChampionshipMatchListActivity;
import cn.net.fendario.xrbridge.match.ChampionshipMatchPersonActivity;
import cn.net.fendario.xrbridge.match.ChampionshipMatchPersonManagerActivity;
import cn.net.fendario.xrbridge.match.LookActivity;
import cn.net.fendario.xrbridge.match.MatchActivity;
import cn.net.fendario.xrbridge.match.ScoreActivity;
import cn.net.fendario.xrbridge.match.ScoreSearchActivity;
import cn.net.fendario.xrbridge.match.SignUpActivity;
import cn.net.fendario.xrbridge.match.SignUpDetailActivity;

/** personal championships, sign-up and quitting, organising, brackets, level matches, standings. */
@RunWith(RobolectricTestRunner.class)
public class ChampionshipTest extends MatchScreens {

	/** Opens the start menu's personal championship form. */
	private void createForm() {
		screen.run("tap btn_right");
		screen.run("tap cp_match");
		untilScreen(ChampionshipMatchPersonActivity.class);
	}

	/** alice creates a 10-player championship with a 5-coin reward, paying 29 coins, then views it under review. */
	@Test
	public void createPersonalChampionshipThenViewIt() {
		portalAs("alice", "alice123");
		createForm();
		assertEquals("（可用50桥币）", screen.text("tv_coin_left"));
		screen.run("type et_cpname 爱丽丝杯");
		screen.run("type et_name Alice");
		screen.run("type et_msisdn 13800000001");
		screen.run("type et_bonus 5");
		screen.run("tap tv_add");
		screen.run("tap tv_add");
		assertEquals("29桥币", screen.text("tv_coin_right"));
		screen.run("tap btn_submit");
		untilScreen(MatchActivity.class);
		assertEquals(21, user(1001).path("coin").asInt());

		untilRow("list_ed", "爱丽丝杯");
		tapRow("list_ed", "爱丽丝杯");
		until("its form", new Until() {
			boolean done() {
				return "10人".equals(screen.text("tv_num_right"));
			}
		});
		assertEquals("爱丽丝杯", screen.text("et_cpname"));
		assertEquals("审核中", screen.text("btn_submit"));
		assertEquals("29桥币", screen.text("tv_coin_right"));
		assertFalse(screen.view("et_cpname").isFocusable());
	}

	/** rules: the form's checks, the player cap, too few coins, and one championship per organiser. */
	@Test
	public void createFormChecksAndRefusals() {
		portalAs("alice", "alice123");
		createForm();
		screen.run("tap btn_submit");
		assertEquals("锦标赛名称不能为空！", screen.lastToast());
		screen.run("type et_cpname 爱丽丝杯");
		screen.run("tap btn_submit");
		assertEquals("姓名不能为空！", screen.lastToast());
		screen.run("type et_name Alice");
		screen.run("type et_msisdn 1380000");
		screen.run("tap btn_submit");
		assertEquals("手机号不能少于11位！", screen.lastToast());
		screen.run("type et_num 100");
		assertEquals("人数规模不能超过64个人!", screen.lastToast());
		assertEquals("64", screen.text("et_num"));
		screen.run("type et_msisdn 13800000001");
		screen.run("tap btn_submit");
		assertEquals("桥币不足！", screen.lastToast());
		assertTrue(screen.current() instanceof ChampionshipMatchPersonActivity);
		assertEquals(50, user(1001).path("coin").asInt());
	}

	/** rule: bob's 10 coins are below the base cost, so the form cannot be sent. */
	@Test
	public void createFormDisabledWithoutEnoughCoins() {
		portalAs("bob", "bob12345");
		createForm();
		until("the costs", new Until() {
			boolean done() {
				return "桥币不足".equals(screen.text("btn_submit"));
			}
		});
		screen.run("type et_cpname 鲍勃杯");
		screen.run("type et_name Bob");
		screen.run("type et_msisdn 13800000002");
		screen.run("tap btn_submit");
		screen.run("wait 1");
		assertTrue(screen.current() instanceof ChampionshipMatchPersonActivity);
		for (JsonNode c : screen.server().getData().path("championships")) {
			assertFalse(c.path("owner").asInt() == 1002);
		}
	}

	/** rule: carol, who organises 卡罗尔杯 already, is told so and the form does not open. */
	@Test
	public void secondPersonalChampionshipRefused() {
		portalAs("carol", "carol123");
		screen.run("tap btn_right");
		screen.run("tap cp_match");
		untilToast("您已创建了一场个人锦标赛，结束后才能再建！");
		assertEquals(null, lastStarted(ChampionshipMatchPersonActivity.class));
	}

	/** alice signs up for 春季冠军赛: her name is filled in, the fee is 5 coins; the page then says signed up. */
	@Test
	public void signUpWithFee() {
		portalAs("alice", "alice123");
		tapRow("list_ed", "春季冠军赛");
		assertEquals("我要报名", screen.text("btn_signup"));
		screen.run("tap btn_signup");
		untilScreen(SignUpDetailActivity.class);
		assertEquals("5桥币", screen.text("tv_match_coin"));
		ViewGroup eds = (ViewGroup) screen.view("eds");
		assertEquals(2, eds.getChildCount());
		assertEquals("Alice", ((EditText) eds.getChildAt(0)).getText().toString());
		screen.run("tap btn_signup");
		untilScreen(SignUpActivity.class);
		assertEquals("报名成功", screen.text("btn_signup"));
		assertTrue(has(championship(301).path("signers"), 1001));
		assertEquals(45, user(1001).path("coin").asInt());
		assertEquals("Alice|", championship(301).path("realinfos").get(0).path("realinfo").asText());
	}

	/** 参赛点杯 takes match points: alice turns the choice on and her points pay the 3-coin fee. */
	@Test
	public void signUpPayingWithMatchPoints() {
		portalAs("alice", "alice123");
		tapRow("list_ed", "参赛点杯");
		screen.run("tap btn_signup");
		untilScreen(SignUpDetailActivity.class);
		assertEquals("桥豆（可用5个）", screen.text("tv_csd"));
		assertEquals("3桥币", screen.text("tv_match_coin"));
		screen.run("check setcsd");
		assertEquals("0桥币", screen.text("tv_match_coin"));
		screen.run("tap btn_signup");
		untilScreen(SignUpActivity.class);
		assertEquals("报名成功", screen.text("btn_signup"));
		assertTrue(has(championship(303).path("signers"), 1001));
		assertEquals(50, user(1001).path("coin").asInt());
		assertEquals(2, user(1001).path("card6").asInt());
	}

	/**
	 * 桥协认证赛 asks for an ID photo: the form is refused without one; a picture from the
	 * phone's gallery is shown, uploaded with the sign-up, and the photo is then under review.
	 */
	@Test
	public void signUpWithIdPhoto() throws Exception {
		portalAs("alice", "alice123");
		tapRow("list_ed", "桥协认证赛");
		screen.run("tap btn_signup");
		untilScreen(SignUpDetailActivity.class);
		assertEquals("请上传本人身份证正面照片", screen.text("tv_tip"));
		screen.run("tap btn_signup");
		assertEquals("证件照不能为空！", screen.lastToast());
		screen.run("tap ll_img");
		screen.run("item listView 0");
		assertTrue(((ImageView) screen.view("face")).getDrawable() != null);
		screen.run("tap btn_signup");
		untilScreen(SignUpActivity.class);
		assertEquals("证件照审核中", screen.text("btn_signup"));
		assertTrue(has(championship(302).path("signers"), 1001));
		byte[] photo = championship(302).path("realinfos").get(0).get("cardphoto").binaryValue();
		assertEquals(200, BitmapFactory.decodeByteArray(photo, 0, photo.length).getWidth());
	}

	/**
	 * rules: a required field left empty; the match password (level match 秋季等级赛): empty,
	 * wrong, then right; signed up already (9940) shows so at once.
	 */
	@Test
	public void signUpFormChecksAndPassword() {
		portalAs("bob", "bob12345");
		tapRow("list_ed", "秋季等级赛");
		screen.run("tap btn_signup");
		untilScreen(SignUpDetailActivity.class);
		assertEquals(View.VISIBLE, screen.view("rl_way").getVisibility());
		screen.run("tap btn_signup");
		assertEquals("姓名不能为空！", screen.lastToast());
		((EditText) ((ViewGroup) screen.view("eds")).getChildAt(0)).setText("Bob");
		screen.run("tap btn_signup");
		assertEquals("比赛密码不能为空！", screen.lastToast());
		screen.run("type et_code 1234");
		screen.run("tap btn_signup");
		untilToast("比赛密码错误！");
		screen.run("type et_code 8888");
		screen.run("tap btn_signup");
		untilScreen(SignUpActivity.class);
		assertTrue(has(championship(335).path("signers"), 1002));
		assertEquals("the password, no fee", 10, user(1002).path("coin").asInt());

		screen.run("back");
		synchronized (screen.server()) {
			championship(301).withArray("signers").add(1002);
		}
		tapRow("list_ed", "春季冠军赛");
		screen.run("tap btn_signup");
		until("signed up already", new Until() {
			boolean done() {
				return "报名成功".equals(screen.text("btn_signup"));
			}
		});
		assertTrue(screen.current() instanceof SignUpActivity);
	}

	/** carol quits 春季冠军赛 after the server's warning and a second confirmation. */
	@Test
	public void quitChampionshipAfterTwoConfirmations() {
		portalAs("carol", "carol123");
		tapRow("list_ed", "春季冠军赛");
		assertEquals("我要退赛", screen.text("btn_signup"));
		screen.run("tap btn_signup");
		untilMessage();
		assertEquals("退赛后报名费不退还，确定要退出春季冠军赛吗？", screen.text("message"));
		screen.run("tap confirm_btn");
		assertEquals("请再次确认，您确定要退出比赛？", screen.text("message"));
		assertTrue(has(championship(301).path("signers"), 1003));
		screen.run("tap confirm_btn");
		untilToast("退赛成功！");
		assertFalse(has(championship(301).path("signers"), 1003));
		assertTrue(has(championship(301).path("quit"), 1003));
	}

	/**
	 * carol organises 卡罗尔杯: she invites her friend alice (nothing chosen is refused),
	 * sees her in the list, opens her profile, cannot remove herself, and removes alice.
	 */
	@Test
	public void organiserInvitesListsAndRemovesMembers() {
		portalAs("carol", "carol123");
		tapRow("list_ed", "卡罗尔杯");
		assertEquals(View.VISIBLE, screen.view("btn_right").getVisibility());
		screen.run("tap btn_right");
		untilScreen(ChampionshipMatchPersonManagerActivity.class);
		until("the members", new Until() {
			boolean done() {
				return "报名管理（1人)".equals(screen.text("tv_headTitle"));
			}
		});

		screen.run("tap btn_right");
		untilScreen(AddMatchMemActivity.class);
		untilRow("friend_list_view", "alice");
		assertEquals("还有7个参赛名额", screen.text("tv_tip"));
		screen.run("tap btn_add");
		assertEquals("未选择桥友！", screen.lastToast());
		tapInRow("friend_list_view", rowOf("friend_list_view", "alice"), 0);
		assertEquals("还有6个参赛名额", screen.text("tv_tip"));
		// a tap with no network is told so, and once it is back a tap still invites
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		screen.run("tap btn_add");
		assertEquals("您的网络已断开！", screen.lastToast());
		shadowOf(cm).setActiveNetworkInfo(net);
		screen.run("tap btn_add");
		untilScreen(ChampionshipMatchPersonManagerActivity.class);
		assertTrue(has(championship(310).path("signers"), 1001));
		until("alice in the list", new Until() {
			boolean done() {
				return "报名管理（2人)".equals(screen.text("tv_headTitle")) && rowOf("friend_list_view", "alice") >= 0;
			}
		});

		screen.run("item friend_list_view " + rowOf("friend_list_view", "alice"));
		assertEquals(1001, lastStarted(FriendsInfoActivity.class).getIntExtra("fid", 0));
		screen.run("back");

		screen.run("long friend_list_view " + rowOf("friend_list_view", "carol"));
		screen.run("item android:select_dialog_listview 0");
		untilToast("不能删除自己！");
		screen.run("long friend_list_view " + rowOf("friend_list_view", "alice"));
		screen.run("item android:select_dialog_listview 0");
		until("alice removed", new Until() {
			boolean done() {
				return "报名管理（1人)".equals(screen.text("tv_headTitle"));
			}
		});
		assertFalse(has(championship(310).path("signers"), 1001));
	}

	/** alice opens 秋季冠军赛 from her portal and waits for its knock-out side. */
	private void aliceAtKnockOutSide() {
		portalAs("alice", "alice123");
		tapRow("list_ed", "秋季冠军赛");
		untilScreen(ChampionshipMatchActivity.class);
		until("the knock-out side", new Until() {
			boolean done() {
				return screen.view("slidableOut").getVisibility() == View.VISIBLE;
			}
		});
	}

	/** Opens a championship from the portal and waits for its bracket. */
	private void bracket(String row) {
		tapRow("list_ed", row);
		untilScreen(ChampionshipMatchActivity.class);
		until("the bracket", new Until() {
			boolean done() {
				return screen.text("tv_title").startsWith("第");
			}
		});
	}

	/** alice sees round 2 of 周末冠军赛 with her table first, and enters her table. */
	@Test
	public void bracketShowsCurrentRoundAndEntersMyTable() {
		portalAs("alice", "alice123");
		bracket("周末冠军赛");
		assertEquals("第2轮比赛对阵表", screen.text("tv_title"));
		assertEquals("05-02 20:00", screen.text("tv_time"));
		screen.run("tap btn_inmatch");
		assertTrue(screen.current() instanceof XRBridge);
		assertEquals(2, SharedPreferencesUtil.loadInt(screen.current(), "1001,ChampionshipTurn,320"));
	}

	/**
	 * 秋季冠军赛 is in its knock-out rounds: alice, who qualified, sees the knock-out side
	 * (出线对阵) at round 3, her IMP-scored table there, and enters it; the rounds side shows the
	 * others' round 3.
	 */
	@Test
	public void knockOutBracketShowsAndEntersMyTable() {
		aliceAtKnockOutSide();
		assertEquals(View.VISIBLE, screen.view("lay_title").getVisibility());
		assertEquals("05-04 20:00", screen.text("tv_time"));
		String shown = screen.show();
		assertTrue(shown, shown.matches("(?s).*tv_name1 TextView \"alice\".*vm_imp_label TextView \"IMP\".*tv_name2 TextView \"carol\".*"));
		assertEquals(3505, (int) org.robolectric.util.ReflectionHelpers.<Integer>getField(screen.current(), "currcmtid"));

		screen.run("tap arrange_label");
		until("the rounds side's round 3", new Until() {
			boolean done() {
				return "05-04 19:00".equals(screen.text("tv_time"));
			}
		});
		assertEquals(View.VISIBLE, screen.view("slidable").getVisibility());
		screen.run("tap out_label");
		screen.run("tap btn_inmatch");
		assertTrue(screen.current() instanceof XRBridge);
		assertEquals(3, SharedPreferencesUtil.loadInt(screen.current(), "1001,ChampionshipTurn,350"));
	}

	/** on 秋季冠军赛's knock-out side, a tap on its own tab (出线对阵) keeps that side shown. */
	@Test
	public void knockOutTabTappedAgainStaysOnKnockOutSide() {
		aliceAtKnockOutSide();
		screen.run("tap out_label");
		screen.run("wait 2");
		assertEquals(View.VISIBLE, screen.view("slidableOut").getVisibility());
		assertEquals("05-04 20:00", screen.text("tv_time"));
	}

	/**
	 * the level match shows alice's group (A组) and its groups: hers to enter, the other to
	 * watch, where she has no table to enter.
	 */
	@Test
	public void levelMatchGroupsToEnterOrWatch() {
		portalAs("alice", "alice123");
		bracket("社区等级赛");
		assertEquals(View.VISIBLE, screen.view("btn_look").getVisibility());
		screen.run("tap btn_look");
		untilScreen(LookActivity.class);
		untilRow("listView", "B组");
		assertEquals("您在A组比赛", screen.text("tip"));
		assertTrue(rowOf("listView", "进入比赛") == rowOf("listView", "A组"));
		assertTrue(rowOf("listView", "围观") == rowOf("listView", "B组"));

		tapInRow("listView", rowOf("listView", "B组"), R.id.btn_status);
		untilScreen(ChampionshipMatchActivity.class);
		Intent i = lastStarted(ChampionshipMatchActivity.class);
		assertEquals(332, i.getIntExtra("cmid", 0));
		untilRow("listView", "dave");
		screen.run("tap btn_inmatch");
		assertTrue("not a player of group B", screen.current() instanceof ChampionshipMatchActivity);
	}

	/** standings with alice's own row first, her friends' tab, and a search by nickname. */
	@Test
	public void standingsFriendsAndSearch() {
		portalAs("alice", "alice123");
		bracket("周末冠军赛");
		screen.run("tap btn_score");
		untilScreen(ScoreActivity.class);
		until("the ranking", new Until() {
			boolean done() {
				return rowCount("listView") == 5;
			}
		});
		assertTrue(rowOf("listView", "alice") == 0);
		assertEquals("carol", ((TextView) rowView("listView", 1).findViewById(R.id.name)).getText().toString());
		assertEquals("15.0", ((TextView) rowView("listView", 1).findViewById(R.id.tv_score)).getText().toString());
		screen.run("tap friend_label");
		assertEquals(3, rowCount("listView"));
		assertEquals(-1, rowOf("listView", "dave"));

		screen.run("tap btn_right");
		untilScreen(ScoreSearchActivity.class);
		screen.run("tap setSearchBtn");
		assertEquals("请输入昵称！", screen.lastToast());
		screen.run("type et_search CAR");
		screen.run("tap setSearchBtn");
		until("the search result", new Until() {
			boolean done() {
				return rowCount("listView") == 1;
			}
		});
		assertTrue(rowOf("listView", "carol") == 0);
		screen.run("type et_search nobody");
		screen.run("tap setSearchBtn");
		until("nothing found", new Until() {
			boolean done() {
				return screen.view("tv_search_null").getVisibility() == View.VISIBLE;
			}
		});
	}

	/** the championship list (portal type 7) lists the championships and opens one by its state. */
	@Test
	public void championshipListOpensByState() {
		portalAs("alice", "alice123");
		tapRow("list_ed", "冠军赛");
		untilScreen(ChampionshipMatchListActivity.class);
		untilRow("listView", "周末冠军赛");
		assertTrue(rowOf("listView", "春季冠军赛") >= 0);
		tapRow("listView", "周末冠军赛");
		assertEquals(320, lastStarted(ChampionshipMatchActivity.class).getIntExtra("cmid", 0));
		screen.run("back");
		tapRow("listView", "春季冠军赛");
		assertTrue(screen.current() instanceof SignUpActivity);
	}
}
