package cn.net.fendario.xrbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Iterator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.net.fendario.xrbridge.match.MatchActivity;
import cn.net.fendario.xrbridge.regist.CheckCodeActivity;
import cn.net.fendario.xrbridge.regist.RegistCardActivity;
import cn.net.fendario.xrbridge.regist.RegistMainActivity;
import cn.net.fendario.xrbridge.regist.RegistMsisdnActivity;
import cn.net.fendario.xrbridge.regist.SetNewPwdActivity;

/** Registering and finding a password, from the login screen's links. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends MyselfScreenTest {

	/** From the login screen's link (register or find password), a number and its SMS code. */
	private void phoneAndCode(String link, String msisdn) {
		toLogin();
		screen.run("tap " + link);
		untilScreen(RegistMsisdnActivity.class);
		screen.run("type msisdn " + msisdn);
		screen.run("tap next");
		untilScreen(CheckCodeActivity.class);
		screen.run("type checkcode " + screen.server().getSmsCode(msisdn));
		screen.run("tap next");
	}

	/** number, code, nickname and password, then a bid system and a group, then the main tabs. */
	@Test
	public void registerChoosesBidSystemJoinsGroupAndOpensMainTabs() {
		phoneAndCode("register_link", "13900000009");
		untilScreen(RegistMainActivity.class);
		screen.run("type username erin");
		screen.run("type password erin1234");
		screen.run("tap btn_regist");
		untilShown("entryLayout");
		screen.run("tap entryLayout");
		untilScreen(RegistCardActivity.class);
		untilShown("二盖一逼局");
		screen.run("item listBs 1");
		screen.run("tap btn_add");
		untilToast("添加成功！");
		screen.run("tap btn_right");
		untilScreen(MatchActivity.class);

		JsonNode erin = user(1005);
		assertEquals("erin", erin.path("uname").asText());
		assertEquals("13900000009", erin.path("msisdn").asText());
		until("the chosen bid system", new Until() {
			boolean done() {
				return "2over1".equals(user(1005).path("bs").asText());
			}
		});
		boolean member = false;
		Iterator<JsonNode> m = screen.server().getData().path("groups").get(0).path("members").elements();
		while (m.hasNext()) {
			member |= m.next().asInt() == 1005;
		}
		assertTrue("erin joined the first recommended group", member);
	}

	/** register tapped while the nickname check that leaving the name field started is still out. */
	@Test
	public void registerTappedDuringNameCheckRegistersOnce() {
		phoneAndCode("register_link", "13900000007");
		untilScreen(RegistMainActivity.class);
		screen.run("type username erin");
		// a slow network: the server answers neither nickname check until both are out
		synchronized (screen.server()) {
			screen.run("type password erin1234");
			screen.run("tap btn_regist");
		}
		untilShown("entryLayout");
		screen.run("wait 1");
		// one registration: no refusal of a second one, no loading dialog left open by it
		String shown = screen.show();
		assertFalse(shown, shown.contains("android:message"));
		assertFalse(shown, shown.contains("tipTextView"));
	}

	/** rules: a bad or registered number, a wrong code and a nickname in use are each refused. */
	@Test
	public void registerRefusesBadNumberWrongCodeAndNameInUse() {
		toLogin();
		screen.run("tap register_link");
		untilScreen(RegistMsisdnActivity.class);
		screen.run("type msisdn 1234");
		screen.run("tap next");
		untilShown("请输入11位有效手机号码！");
		screen.run("tap android:button3");
		screen.run("type msisdn 13800000002");
		screen.run("tap next");
		untilShown("该手机号已被注册！");
		screen.run("tap android:button3");

		screen.run("type msisdn 13900000008");
		screen.run("tap next");
		untilScreen(CheckCodeActivity.class);
		String code = screen.server().getSmsCode("13900000008");
		screen.run("type checkcode " + (code.equals("0000") ? "1111" : "0000"));
		screen.run("tap next");
		untilShown("验证码错误！");
		screen.run("tap android:button3");
		screen.run("type checkcode " + code);
		screen.run("tap next");
		untilScreen(RegistMainActivity.class);
		screen.run("type username Bob");
		screen.run("type password secret99");
		screen.run("tap btn_regist");
		untilShown("昵称已经存在！");
		assertTrue(screen.current() instanceof RegistMainActivity);
	}

	/** number, code and a new password; the new password logs in. */
	@Test
	public void findPasswordSetsNewPasswordThatLogsIn() {
		phoneAndCode("find_password", "13800000002");
		untilScreen(SetNewPwdActivity.class);
		screen.run("type password newpass99");
		screen.run("tap btn_sure");
		untilScreen(LoginActivity.class);
		assertNotNull(user(1002).get("pwdmd5"));
		login("bob", "newpass99", MatchActivity.class);
	}
}
