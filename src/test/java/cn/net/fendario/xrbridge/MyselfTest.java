package cn.net.fendario.xrbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import cn.net.fendario.xrbridge.bridgemsg.BridgeMsgWebActivity;
import cn.net.fendario.xrbridge.match.ChampionshipMatchActivity;
import cn.net.fendario.xrbridge.match.OffLineResultFinalActivity;
import cn.net.fendario.xrbridge.match.RaceRankMoreActivity;
import cn.net.fendario.xrbridge.myself.AboutActivity;
import cn.net.fendario.xrbridge.myself.BestPbnActivity;
import cn.net.fendario.xrbridge.myself.ChangePwdActivity;
import cn.net.fendario.xrbridge.myself.CommentActivity;
import cn.net.fendario.xrbridge.myself.FeedBackActivity;
import cn.net.fendario.xrbridge.myself.MyCardCollectActivity;
import cn.net.fendario.xrbridge.myself.MyselfCenterActivity;
import cn.net.fendario.xrbridge.myself.PlaySettingActivity;
import cn.net.fendario.xrbridge.myself.QRCodeActivity;
import cn.net.fendario.xrbridge.myself.ScoreRankActivity;
import cn.net.fendario.xrbridge.myself.SettingActivity;
import cn.net.fendario.xrbridge.myself.UpdateUnameActivity;
import cn.net.fendario.xrbridge.myself.UpdateUserImgActivity;
import cn.net.fendario.xrbridge.util.Md5Util;

/** The me tab, the bid system, deal archive, comments, best play, feedback and the update. */
@RunWith(RobolectricTestRunner.class)
public class MyselfTest extends MyselfScreenTest {

	/** the summary shows the profile, the VIP grade and only the badges the user has. */
	@Test
	public void profileShowsSummaryVipAndBadges() {
		toMe("alice", "alice123");
		assertEquals("alice", screen.text("tv_name"));
		assertEquals("我的约定卡-SAYC标准美式", screen.text("tv_yuedingka"));
		assertEquals("5胜3负", screen.text("tv_pk_win"));
		assertEquals(View.VISIBLE, screen.view("rl_vip").getVisibility());
		assertEquals("VIP1", screen.text("tv_vip"));
		assertEquals("×2", screen.text("thtxt"));
		assertEquals(View.GONE, screen.view("bylayout").getVisibility());
		assertEquals(View.GONE, screen.view("btn_score_reset").getVisibility());
		assertEquals(View.GONE, screen.view("unread").getVisibility());

		screen.run("tap rl_vip");
		untilScreen(BridgeMsgWebActivity.class);
		assertEquals("VIP会员信息", screen.text("tv_headTitle"));
		assertTrue(((android.webkit.WebView) screen.view("webView")).getUrl().endsWith("/web/vip.jsp?id=1001"));
	}

	/** with no reset card, one is bought with coins and used; a second use that month is refused. */
	@Test
	public void resetCardBoughtWithCoinsThenUsedOncePerMonth() {
		toMe("carol", "carol123");
		screen.run("tap btn_score_reset");
		untilShown("无法重置！您没有重置卡，是否去购买？");
		screen.run("tap confirm_btn");
		untilShown("扣除100桥币");
		screen.run("tap confirm_btn");
		untilShown("购买成功！");
		screen.run("tap confirm_btn");
		until("the reset", new Until() {
			boolean done() {
				return "1500.0分".equals(screen.text("tv_level_score"));
			}
		});
		JsonNode carol = user(1003);
		assertEquals(100, carol.path("coin").asInt());
		assertEquals(0, carol.path("resetcardnum").asInt());
		assertEquals("1500", carol.path("levelscore").asText());

		screen.run("tap radio_button0");
		screen.run("tap radio_button3");
		until("the reset button again", new Until() {
			boolean done() {
				return screen.view("btn_score_reset").getVisibility() == View.VISIBLE;
			}
		});
		screen.run("tap btn_score_reset");
		assertEquals("每月只能使用一次哦", screen.lastToast());
	}

	/** a quick second tap on the reset button opens no second dialog. */
	@Test
	public void resetButtonDoubleTapOpensOneDialog() {
		toMe("carol", "carol123");
		screen.run("tap btn_score_reset");
		screen.run("tap btn_score_reset");
		untilShown("无法重置！您没有重置卡，是否去购买？");
		assertEquals(1, screen.dialogs().size());
	}

	/** a nickname change spends the rename card; with none left the server refuses the next. */
	@Test
	public void nicknameChangeSpendsRenameCard() {
		toMe("alice", "alice123");
		screen.run("tap layout_portrait");
		untilScreen(UpdateUserImgActivity.class);
		assertEquals("13800000001", screen.text("tv_msisdn"));
		screen.run("tap rl_uname");
		screen.run("tap confirm_btn");
		untilScreen(UpdateUnameActivity.class);
		screen.run("type et_send_msg alice2");
		screen.run("tap btn_right");
		untilScreen(UpdateUserImgActivity.class);
		assertEquals("alice2", screen.text("tv_userName"));
		assertEquals("alice2", user(1001).path("uname").asText());
		assertEquals(0, user(1001).path("modnamecardnum").asInt());

		screen.run("tap rl_uname");
		screen.run("tap confirm_btn");
		untilScreen(UpdateUnameActivity.class);
		screen.run("type et_send_msg alice3");
		screen.run("tap btn_right");
		untilToast("您没有改名卡，请先到商城购买！");
		assertEquals("alice2", user(1001).path("uname").asText());
	}

	/** carol sets her first birthday, and a picture from the phone's gallery is her new one. */
	@Test
	public void firstBirthdayAndPictureFromGallery() {
		toMe("carol", "carol123");
		screen.run("tap layout_portrait");
		untilScreen(UpdateUserImgActivity.class);
		assertEquals("", screen.text("tv_birthday"));
		screen.run("tap layout_date");
		screen.run("tap android:button1");
		untilToast("设置成功!");
		assertEquals(screen.text("tv_birthday"), user(1003).path("birthday").asText());

		screen.run("tap face");
		screen.run("item listView 0");
		untilToast("上传头像成功");
		assertTrue(user(1003).path("lut").asInt() > 0);
	}

	/** the group switch is stored on the server; log out goes back to the login screen. */
	@Test
	public void settingsStoreGroupSwitchAndLogOut() {
		toMe("alice", "alice123");
		screen.run("tap btn_right");
		untilScreen(SettingActivity.class);
		screen.run("check setgroup");
		untilToast("设置成功！");
		assertEquals(0, user(1001).path("agreeaddgroup").asInt());
		screen.run("tap btn_loginout");
		untilScreen(LoginActivity.class);
	}

	/** a play setting switch is stored on the server. */
	@Test
	public void playSettingSwitchIsStored() {
		toMe("alice", "alice123");
		screen.run("tap btn_right");
		untilScreen(SettingActivity.class);
		// the settings screen fetches the profile the play settings start from
		screen.run("wait 1");
		screen.run("tap tv_play_setting");
		untilScreen(PlaySettingActivity.class);
		screen.run("check setcardsound");
		untilToast("设置成功！");
		assertEquals(0, user(1001).path("cardsound").asInt());
	}

	/** a wrong confirmation and a wrong old password are refused; then the new one logs in. */
	@Test
	public void changePasswordChecksConfirmationAndOldPassword() {
		toMe("alice", "alice123");
		screen.run("tap btn_right");
		screen.run("tap tv_update_pwd");
		untilScreen(ChangePwdActivity.class);
		screen.run("type oldpwd alice123");
		screen.run("type newpwd alice999");
		screen.run("type confirmpwd alice998");
		screen.run("tap btn_sure");
		assertEquals("新密码与确认密码不一致！", screen.lastToast());
		screen.run("type oldpwd wrong123");
		screen.run("type confirmpwd alice999");
		screen.run("tap btn_sure");
		untilToast("原密码错误！");
		screen.run("type oldpwd alice123");
		screen.run("tap btn_sure");
		untilShown("密码修改成功！");
		screen.run("tap android:button2");
		untilScreen(SettingActivity.class);
		assertEquals(Md5Util.md5("alice999".getBytes()).toLowerCase(), user(1001).path("pwdmd5").asText());
	}

	/** about shows the version and opens the agreement; the QR code page opens. */
	@Test
	public void aboutOpensAgreementAndQrCode() {
		toMe("alice", "alice123");
		screen.run("tap btn_right");
		screen.run("tap introduction");
		untilScreen(AboutActivity.class);
		assertTrue(screen.text("tv_version").length() > 0);
		screen.run("tap tv_usetip");
		untilScreen(WebActivity.class);
		assertEquals("服务协议", screen.text("tv_headTitle"));
		screen.run("back");
		screen.run("back");
		screen.run("tap tv_qrcode");
		untilScreen(QRCodeActivity.class);
	}

	/** the ranking lists the users by level score, highest first. */
	@Test
	public void levelScoreRankingHighestFirst() {
		toMe("alice", "alice123");
		screen.run("tap score");
		untilScreen(ScoreRankActivity.class);
		untilShown("carol");
		ListView list = (ListView) screen.view("listView");
		assertEquals(4, list.getAdapter().getCount());
		String s = screen.show();
		assertTrue(s, s.indexOf("carol") < s.indexOf("alice") && s.indexOf("alice") < s.indexOf("\"bob\""));
	}

	/** another bid system chosen from the profile is stored and shown on the profile. */
	@Test
	public void bidSystemChangedFromProfile() {
		toMe("alice", "alice123");
		screen.run("tap tv_bidsystem");
		untilScreen(CardActivity.class);
		untilShown("精确叫牌");
		screen.run("item listBs 2");
		until("the new bid system", new Until() {
			boolean done() {
				return "precision".equals(user(1001).path("bs").asText());
			}
		});
		screen.run("back");
		untilScreen(MyselfCenterActivity.class);
		until("the profile's bid system", new Until() {
			boolean done() {
				return "我的约定卡-精确叫牌".equals(screen.text("tv_yuedingka"));
			}
		});
	}

	/**
	 * each of the archive's ten tabs lists alice's two records, and the first opens what it
	 * points at: the deal, PK, practice, group match or day in the game, the championship's
	 * bracket, the offline match's result, the arena's ranking.
	 */
	@Test
	public void dealArchiveTabsListRecordsAndOpenThem() {
		toMe("alice", "alice123");
		screen.run("tap tv_pbn");
		untilScreen(MyCardCollectActivity.class);
		String[] lists = { "lv_store", "lv_cm", "lv_pk", "lv_p", "lv_gm", "lv_om", "lv_pkr", "lv_mp", "lv_imp", "lv_sayc" };
		Class<?>[] opens = { XRBridge.class, ChampionshipMatchActivity.class, XRBridge.class, XRBridge.class,
				XRBridge.class, OffLineResultFinalActivity.class, RaceRankMoreActivity.class, XRBridge.class,
				XRBridge.class, XRBridge.class };
		for (int i = 0; i < lists.length; i++) {
			screen.run("tap btn" + i);
			final ListView l = ReflectionHelpers.getField(screen.current(), lists[i]);
			until(lists[i] + "'s two records", new Until() {
				boolean done() {
					return l.getAdapter() != null && ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getCount() == 2;
				}
			});
			l.performItemClick(null, 0, 0);
			screen.settle();
			untilScreen((Class<? extends android.app.Activity>) opens[i]);
			screen.run("back");
			untilScreen(MyCardCollectActivity.class);
		}
		Intent cm = lastStarted(ChampionshipMatchActivity.class);
		assertEquals(320, cm.getIntExtra("cmid", 0));
		assertEquals(652, lastStarted(OffLineResultFinalActivity.class).getIntExtra("matchid", 0));
		assertEquals(32, lastStarted(RaceRankMoreActivity.class).getIntExtra("raceid", 0));
	}

	/** a tab left while its records load keeps them; the next tab lists only its own. */
	@Test
	public void archiveTabLeftWhileLoadingKeepsItsRecords() {
		toMe("alice", "alice123");
		screen.run("tap tv_pbn");
		untilScreen(MyCardCollectActivity.class);
		untilShown("3NT");
		synchronized (screen.server()) {
			screen.run("tap btn7");
			screen.run("wait 0.3");
			screen.run("tap btn8");
			screen.run("wait 0.3");
		}
		final ListView mp = ReflectionHelpers.getField(screen.current(), "lv_mp");
		final ListView imp = ReflectionHelpers.getField(screen.current(), "lv_imp");
		until("each list's two records", new Until() {
			boolean done() {
				return mp.getAdapter() != null && ((HeaderViewListAdapter) mp.getAdapter()).getWrappedAdapter().getCount() == 2
						&& imp.getAdapter() != null && ((HeaderViewListAdapter) imp.getAdapter()).getWrappedAdapter().getCount() == 2;
			}
		});
	}

	/** a comment sent on a deal from the game is listed with its author. */
	@Test
	public void commentOnDealIsListed() {
		toMe("alice", "alice123");
		screen.run("start XRBridge");
		untilScreen(XRBridge.class);
		screen.run("call XRBridge.openCommentView 1001 x 501");
		untilScreen(CommentActivity.class);
		screen.run("type msgContent 这手牌首攻很关键");
		screen.run("tap sendbtn");
		untilShown("comment TextView \"这手牌首攻很关键\"");
		assertEquals(1, screen.server().getData().path("comments").size());
		assertEquals(1001, screen.server().getData().path("comments").get(0).path("uid").asInt());
	}

	/** the best play of a deal shows the four hands and the trick table. */
	@Test
	public void bestPlayShowsHandsAndTricks() {
		toMe("alice", "alice123");
		screen.run("start XRBridge");
		untilScreen(XRBridge.class);
		screen.run("call XRBridge.openCardType 1001 x 501");
		untilScreen(BestPbnActivity.class);
		untilShown("txt_n_s TextView \"AKQ2\"");
		assertEquals("Dlr:N", screen.text("dealer"));
		assertEquals("18", screen.text("txt_n_p"));
		assertEquals(30, ((android.widget.GridView) screen.view("dealView")).getAdapter().getCount());
	}

	/** empty feedback is refused; feedback with its category reaches the server. */
	@Test
	public void feedbackSentWithCategory() {
		toMe("alice", "alice123");
		screen.run("tap btn_right");
		screen.run("tap introduction");
		screen.run("tap tv_feedback");
		untilScreen(FeedBackActivity.class);
		screen.run("tap btn_right");
		assertEquals("请输入反馈信息！", screen.lastToast());
		screen.run("type et_send_msg 叫牌提示不清楚");
		screen.run("tap btn_type");
		screen.run("tap ll_fs");
		screen.run("tap btn_sure");
		assertEquals("防守", screen.text("btn_type"));
		screen.run("tap btn_right");
		untilScreen(AboutActivity.class);
		JsonNode f = screen.server().getData().path("feedbacks").get(0);
		assertEquals("叫牌提示不清楚", f.path("msg").asText());
		assertEquals(3, f.path("type").asInt());
	}

	/** a user with an update sees it in settings; the download ends in the install screen. */
	@Test
	public void updateDownloadedAndInstallOffered() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		toMe("carol", "carol123");
		assertEquals(View.VISIBLE, screen.view("unread").getVisibility());
		screen.run("tap btn_right");
		untilScreen(SettingActivity.class);
		assertEquals("有新版本", screen.text("updatetip"));
		screen.run("tap updVersion");
		assertEquals("开始下载！", screen.lastToast());
		until("the install screen", new Until() {
			boolean done() {
				for (Intent i : screen.startedIntents()) {
					if ("application/vnd.android.package-archive".equals(i.getType())) {
						return true;
					}
				}
				return false;
			}
		});
	}
}
