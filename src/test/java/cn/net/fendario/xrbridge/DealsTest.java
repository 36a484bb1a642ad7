package cn.net.fendario.xrbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.caltario.file.SharedPreferencesUtil;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.net.fendario.xrbridge.match.ChangeBidContentActivity;
import cn.net.fendario.xrbridge.match.MatchActivity;
import cn.net.fendario.xrbridge.match.PbnReviewActivity;
import cn.net.fendario.xrbridge.match.RecoverMatchActivity;
import cn.net.fendario.xrbridge.other.MyLableActivity;
import cn.net.fendario.xrbridge.view.BottomWxShareDialog;

/** board review, the bidding note of a deal, collecting a deal with labels. */
@RunWith(RobolectricTestRunner.class)
public class DealsTest extends PracticeScreens {

	void alice() {
		toLogin();
		login("alice", "alice123", MatchActivity.class);
	}

	/** the boards of review match 41; board 2 is read, marked read, and played from seat S. */
	@Test
	public void reviewBoardAndPlayIt() {
		alice();
		// as the portal's review entry (type 10) opens it
		screen.run("start match.RecoverMatchActivity mname=\"牌例点评第1期\" des=\"第一期|共6副\" txid=41 maxno=6");
		untilScreen(RecoverMatchActivity.class);
		assertEquals("第一期\n共6副", screen.text("tv_des"));
		assertTrue(screen.show().contains("gv NoScrollGridView rows=6"));
		screen.run("item gv 1");
		untilScreen(PbnReviewActivity.class);
		assertTrue(screen.show().contains("/web/txpbn.jsp?txid=41&no=2"));
		assertTrue(SharedPreferencesUtil.loadBoolean(RuntimeEnvironment.getApplication(), "txid:41,2"));
		screen.run("tap btn_play");
		screen.run("tap ll_s");
		// the seat dialog ignores a tap within a second of the last guarded one
		screen.run("wait 1");
		screen.run("tap btn_sure");
		untilScreen(XRBridge.class);
	}

	/** the game opens the note editor for call 3 of 1C P 1H P; the note is saved for 1C_P_1H. */
	@Test
	public void editBiddingNote() {
		alice();
		screen.run("start XRBridge");
		untilScreen(XRBridge.class);
		screen.run("call XRBridge.openChangeBidContent N 1C_P_1H_P \"\" 旧提示 77 3");
		untilScreen(ChangeBidContentActivity.class);
		assertEquals("N", screen.text("tv_first"));
		assertEquals("旧提示", screen.text("et_content"));
		screen.run("type et_content");
		screen.run("tap btn_right");
		assertEquals("请输入叫牌提示信息！", screen.lastToast());
		screen.run("type et_content 5张以上红心");
		screen.run("tap btn_right");
		untilScreen(XRBridge.class);
		assertEquals("编辑成功", screen.lastToast());
		JsonNode n = screen.server().getData().path("bidnotes").get(0);
		assertEquals("1C_P_1H", n.path("bid").asText());
		assertEquals("5张以上红心", n.path("content").asText());
		assertEquals(77, n.path("dealid").asInt());
	}

	/** the game's share sheet (collect state 2: not collected) collects deal 77, then the label editor saves a label; uncollecting removes it. */
	@Test
	public void collectDealWithLabelThenUncollect() {
		alice();
		screen.run("start XRBridge");
		untilScreen(XRBridge.class);
		screen.run("call XRBridge.openShare 牌例 \"\" http://127.0.0.1/deal/77 1 2 1 77");
		untilScreen(BottomWxShareDialog.class);
		assertEquals("收藏", screen.text("tv_store"));
		screen.run("wait 1");
		screen.run("tap ll_store");
		untilScreen(MyLableActivity.class);
		assertEquals("收藏成功", screen.lastToast());
		// the editor takes input once the deal's labels came back
		screen.run("wait 1");
		ViewGroup tags = (ViewGroup) screen.view("tag_layout");
		View first = tags.getChildAt(0);
		assertEquals("坐庄", ((android.widget.TextView) first).getText().toString());
		first.performClick();
		screen.run("wait 0.2");
		screen.run("tap btn_right");
		untilScreen(XRBridge.class);
		JsonNode c = newest(screen.server().getData().path("collects"));
		assertEquals(77, c.path("dealid").asInt());
		assertEquals("坐庄;", c.path("tags").asText());

		screen.run("call XRBridge.openShare 牌例 \"\" http://127.0.0.1/deal/77 1 1 1 77");
		untilScreen(BottomWxShareDialog.class);
		assertEquals("取消收藏", screen.text("tv_store"));
		screen.run("wait 1");
		screen.run("tap ll_store");
		until("uncollected", new Until() {
			boolean done() {
				return "收藏".equals(screen.text("tv_store"));
			}
		});
		assertEquals("已取消收藏", screen.lastToast());
		assertEquals("the seed's two collects stay", 2, screen.server().getData().path("collects").size());
	}

	/** a fetched label that is also a preset, chosen from the presets and then deleted, leaves that preset unchosen. */
	@Test
	public void fetchedPresetLabelDeletedUnchoosesItsPreset() {
		alice();
		screen.run("start XRBridge");
		untilScreen(XRBridge.class);
		screen.run("call XRBridge.openShare 牌例 \"\" http://127.0.0.1/deal/501 1 1 1 501");
		untilScreen(BottomWxShareDialog.class);
		screen.run("tap ll_lable");
		untilScreen(MyLableActivity.class);
		// the editor takes input once the deal's labels came back: 防守, also a preset
		until("the deal's label", new Until() {
			boolean done() {
				return ((ViewGroup) screen.view("addtag_layout")).getChildCount() == 1;
			}
		});
		ViewGroup tags = (ViewGroup) screen.view("tag_layout");
		View preset = tags.getChildAt(1);
		assertEquals("防守", ((android.widget.TextView) preset).getText().toString());
		preset.performClick();
		View chosen = ((ViewGroup) screen.view("addtag_layout")).getChildAt(0);
		chosen.performClick();
		chosen.performClick();
		screen.settle();
		assertEquals(0, ((ViewGroup) screen.view("addtag_layout")).getChildCount());
		assertFalse(preset.isFocusable());
	}
}
