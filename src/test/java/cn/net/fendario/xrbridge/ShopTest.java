package cn.net.fendario.xrbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.net.fendario.xrbridge.alipay.PayDemoActivity;
import cn.net.fendario.xrbridge.alipay.TradeDetailActivity;
import cn.net.fendario.xrbridge.myself.CardBuyActivity;
import cn.net.fendario.xrbridge.myself.CardDetailActivity;
import cn.net.fendario.xrbridge.myself.CardUseActivity;
import cn.net.fendario.xrbridge.myself.GetRewardActivity;
import cn.net.fendario.xrbridge.myself.MyPurseActivity;
import cn.net.fendario.xrbridge.myself.RechargeActivity;
import cn.net.fendario.xrbridge.myself.RemitActivity;
import cn.net.fendario.xrbridge.myself.ShopActivity;
import cn.net.fendario.xrbridge.myself.TradeHistoryActivity;
import cn.net.fendario.xrbridge.myself.WoPayActivity;

/** shop, wallet, rewards, recharge (every payment answers unpaid), remittance, trade history. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest extends MyselfScreenTest {

	private void toShop() {
		toMe("alice", "alice123");
		screen.run("tap tv_shop");
		untilScreen(ShopActivity.class);
		untilShown("余额：50");
	}

	/** From the shop, the recharge screen with row n of list id chosen. */
	private void toRecharge(String id, int n) {
		toShop();
		screen.run("tap rl_qb");
		untilScreen(RechargeActivity.class);
		screen.run("item " + id + " " + n);
	}

	/** a card is bought with coins; a card dearer than the balance cannot be bought. */
	@Test
	public void cardBoughtWithCoinsAndDearCardRefused() {
		toShop();
		screen.run("item listView 0");
		untilScreen(CardBuyActivity.class);
		assertEquals("桥币不足", screen.text("btn_next"));
		assertFalse(screen.view("btn_next").isClickable());
		screen.run("back");

		screen.run("item listView 1");
		untilScreen(CardBuyActivity.class);
		untilShown("唤醒睡觉的机器人君");
		screen.run("tap tv_add");
		assertEquals("40", screen.text("tv_coin_right").replaceAll("[^0-9]", ""));
		screen.run("tap tv_add");
		assertEquals("余额不足！", screen.lastToast());
		screen.run("tap btn_next");
		untilShown("将要扣除40桥币");
		screen.run("tap confirm_btn");
		untilScreen(ShopActivity.class);
		untilShown("余额：10");
		assertEquals(3, user(1001).path("card3").asInt());
	}

	/** the wallet lists the cards; a card is used; the coin row opens its detail. */
	@Test
	public void walletUsesCardAndShowsCoinDetail() {
		toMe("alice", "alice123");
		screen.run("tap tv_my_purse");
		untilScreen(MyPurseActivity.class);
		untilShown("改名卡 数量1张");
		assertEquals(View.VISIBLE, screen.view("rl_csd").getVisibility());
		assertTrue(screen.text("tv_csd").startsWith("余额：5"));
		screen.run("tap rl_qb");
		untilScreen(CardDetailActivity.class);
		assertEquals("余额：50", screen.text("tv_price"));
		screen.run("back");
		untilShown("唤醒卡 数量1张");
		screen.run("item listView 0");
		untilScreen(CardUseActivity.class);
		screen.run("tap btn_next");
		untilShown("您有唤醒卡1张");
		screen.run("tap confirm_btn");
		untilToast("唤醒卡-1，机器人君从被窝里爬起来了，您可以继续打牌了！");
		assertEquals(0, user(1001).path("card3").asInt());
	}

	/** once the match points are spent, the wallet no longer shows their row and balance. */
	@Test
	public void walletHidesSpentMatchPoints() {
		toMe("alice", "alice123");
		screen.run("tap tv_my_purse");
		untilScreen(MyPurseActivity.class);
		untilShown("改名卡 数量1张");
		assertEquals(View.VISIBLE, screen.view("rl_csd").getVisibility());
		synchronized (screen.server()) {
			((ObjectNode) user(1001)).put("card6", 0);
		}
		screen.run("tap rl_qb");
		untilScreen(CardDetailActivity.class);
		screen.run("back");
		untilScreen(MyPurseActivity.class);
		until("the points row hidden", new Until() {
			boolean done() {
				return screen.view("rl_csd").getVisibility() == View.GONE;
			}
		});
	}

	/** a claimable reward is claimed into coins; a claimed one cannot be claimed again. */
	@Test
	public void rewardClaimedOnce() {
		toShop();
		screen.run("tap btn_right");
		untilScreen(GetRewardActivity.class);
		untilShown("周末双人赛第3名");
		screen.run("item listView 0");
		until("the claim", new Until() {
			boolean done() {
				return user(1001).path("coin").asInt() == 70;
			}
		});
		// the server has paid out; the screen shows it once its loading dialog is gone
		untilLoaded();
		screen.run("item listView 0");
		screen.run("wait 1");
		assertEquals(70, user(1001).path("coin").asInt());
		screen.run("back");
		untilShown("余额：70");
	}

	/** Alipay answers unpaid: the order stays pending, no coins; WeChat likewise. */
	@Test
	public void rechargeAnsweredUnpaidByAlipayAndWeChat() {
		toRecharge("listView", 1);
		screen.run("tap pay");
		untilScreen(PayDemoActivity.class);
		assertEquals("300桥币", screen.text("product_subject"));
		screen.run("tap pay");
		untilToast("支付失败：用户中途取消");
		JsonNode order = screen.server().getData().path("orders").get(2);
		assertEquals(2, order.path("status").asInt());
		assertEquals("用户中途取消", order.path("failreason").asText());

		screen.run("check check");
		screen.run("tap pay");
		untilToast("支付已取消");
		assertTrue(screen.current() instanceof PayDemoActivity);
		JsonNode wx = screen.server().getData().path("orders").get(3);
		assertEquals(2, wx.path("paytype").asInt());
		assertEquals(2, wx.path("status").asInt());
		assertEquals(50, user(1001).path("coin").asInt());
	}

	/** carrier billing: the code is sent, a wrong code refused, the right one answered unpaid. */
	@Test
	public void carrierBillingAnsweredUnpaid() {
		toRecharge("listViewWo", 0);
		screen.run("tap pay");
		untilScreen(WoPayActivity.class);
		screen.run("type text_number 13800000001");
		screen.run("tap but_getCode");
		untilToast("验证码已发送");
		String code = screen.server().getData().path("orders").get(2).path("code").asText();
		screen.run("type text_code " + (code.equals("000") ? "111" : "000"));
		screen.run("tap confirm");
		untilToast("验证码错误！");
		screen.run("type text_code " + code);
		screen.run("tap confirm");
		untilToast("话费支付未成功，未扣费。");
		assertTrue(screen.current() instanceof WoPayActivity);
		assertEquals(50, user(1001).path("coin").asInt());
	}

	/** the recharge screen's bank remittance shows the bank's details line by line. */
	@Test
	public void bankRemittanceShowsDetails() {
		toRecharge("listView", 0);
		screen.run("tap pay");
		untilScreen(PayDemoActivity.class);
		screen.run("tap tv_way");
		untilScreen(RemitActivity.class);
		untilShown("户名");
		assertTrue(screen.text("tv_pay_info").contains("北京分行\n户名"));
	}

	/** the history lists orders with their state; a pending one answered unpaid stays pending. */
	@Test
	public void tradeHistoryPendingOrderStaysUnpaid() {
		toMe("alice", "alice123");
		screen.run("tap tv_my_purse");
		untilScreen(MyPurseActivity.class);
		screen.run("tap btn_right");
		untilScreen(TradeHistoryActivity.class);
		untilShown("订单过期");
		assertTrue(screen.show().contains("等待付款"));
		screen.run("item listView 1");
		untilScreen(TradeDetailActivity.class);
		assertEquals(View.GONE, screen.view("btn_pay").getVisibility());
		screen.run("back");
		screen.run("item listView 0");
		untilScreen(TradeDetailActivity.class);
		assertEquals("待付款", screen.text("status"));
		screen.run("tap btn_pay");
		untilToast("支付失败");
		assertEquals("待付款", screen.text("status"));
		assertEquals(2, screen.server().getData().path("orders").get(1).path("status").asInt());
	}
}
