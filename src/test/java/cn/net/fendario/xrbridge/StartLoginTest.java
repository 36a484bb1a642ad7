package cn.net.fendario.xrbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ViewFlipper;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.net.fendario.xrbridge.match.MatchActivity;
import cn.net.fendario.xrbridge.regist.RegistMsisdnActivity;
import cn.net.fendario.xrbridge.util.ImageCacheMgr;
import cn.net.fendario.xrbridge.util.SysUtil;

import com.caltario.file.SharedPreferencesUtil;

/** The intro pages, login, the agreement and binding a phone number after login, through the app's start and login screens. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginTest extends AppScreenTest {

	/** With the intro's close button: a first start shows the intro pages; a later start goes straight to login. */
	@Test
	public void firstStartShowsIntroThenLaterStartsGoToLogin() {
		screen.launch();
		untilScreen(StartPageActivity.class);
		screen.run("tap close");
		untilScreen(LoginActivity.class);
		int version = SysUtil.getVersionCode(RuntimeEnvironment.getApplication());
		assertEquals(version, SharedPreferencesUtil.loadInt(RuntimeEnvironment.getApplication(), "install_version"));

		int started = screen.startedIntents().size();
		screen.launch();
		untilScreen(LoginActivity.class);
		for (Intent i : screen.startedIntents().subList(started, screen.startedIntents().size())) {
			assertFalse("no intro pages on a later start", i.getComponent().getClassName().endsWith("StartPageActivity"));
		}
		assertEquals(version, SharedPreferencesUtil.loadInt(RuntimeEnvironment.getApplication(), "install_version"));
	}

	/** swiping page by page past the last intro page goes on to login (for the close button, see above). */
	@Test
	public void swipingThroughIntroGoesToLogin() {
		screen.launch();
		untilScreen(StartPageActivity.class);
		for (int page = 0; page < 3; page++) {
			screen.run("swipe viewFlipper left");
			assertTrue("page " + (page + 2) + " of the intro", screen.current() instanceof StartPageActivity);
			assertEquals(page + 1, ((ViewFlipper) screen.view("viewFlipper")).getDisplayedChild());
		}
		screen.run("swipe viewFlipper left");
		untilScreen(LoginActivity.class);
	}

	/** a seeded user logs in and the main tabs open on the match tab. */
	@Test
	public void loginOpensMainTabsOnMatchTab() {
		toLogin();
		login("alice", "alice123", MatchActivity.class);
		assertTrue(screen.top() instanceof MainTabActivity);
		assertTrue(((RadioButton) screen.view("radio_button0")).isChecked());
		assertEquals(1001, SharedPreferencesUtil.loadInt(RuntimeEnvironment.getApplication(), "uid"));
	}

	/** rules: empty account, empty password and a wrong password are refused with a message. */
	@Test
	public void loginRefusesEmptyFieldsAndWrongPassword() {
		toLogin();
		screen.run("type username");
		screen.run("type password alice123");
		screen.run("tap loginbtn");
		assertEquals("请输入帐号！", screen.lastToast());
		assertTrue(screen.current() instanceof LoginActivity);

		screen.run("type username alice");
		screen.run("type password");
		screen.run("tap loginbtn");
		assertEquals("请输入密码！", screen.lastToast());
		assertTrue(screen.current() instanceof LoginActivity);

		screen.run("type password wrong999");
		screen.run("tap loginbtn");
		until("the server's refusal", new Until() {
			boolean done() {
				return "密码错误！".equals(screen.lastToast());
			}
		});
		assertTrue(screen.current() instanceof LoginActivity);
	}

	/**
	 * carol, who has an update not installed, is asked at login; 立即更新 starts the download
	 * and the login goes on (稍后更新, which only goes on, is what login() answers for her).
	 */
	@Test
	public void loginOffersUpdateAndDownloadsIt() {
		toLogin();
		screen.run("type username carol");
		screen.run("type password carol123");
		screen.run("tap loginbtn");
		until("the update prompt", new Until() {
			boolean done() {
				return updatePrompt();
			}
		});
		assertEquals("发现新版本1.3.0：新增比赛回放。是否现在更新？", screen.text("message"));
		assertEquals("立即更新", screen.text("cancel_btn"));
		screen.run("tap cancel_btn");
		untilScreen(MatchActivity.class);
		assertEquals("开始下载！", screen.lastToast());
	}

	/** typing a known account shows its avatar from load/imgurl and keeps its url. */
	@Test
	public void typedAccountShowsItsAvatar() throws Exception {
		toLogin();
		final ImageView picture = (ImageView) screen.view("picture");
		final Bitmap before = bitmapOf(picture.getDrawable());
		screen.run("type username alice");
		until("the avatar url", new Until() {
			boolean done() {
				return SharedPreferencesUtil.loadString(RuntimeEnvironment.getApplication(), LoginActivity.PICTURE_KEY) != null;
			}
		});
		String url = SharedPreferencesUtil.loadString(RuntimeEnvironment.getApplication(), LoginActivity.PICTURE_KEY);
		assertTrue(url, url.startsWith(screen.server().getBase() + "/pic/portrait?uid=1001"));
		until("the avatar", new Until() {
			boolean done() {
				return bitmapOf(picture.getDrawable()) != before;
			}
		});
		Bitmap shown = bitmapOf(picture.getDrawable());
		InputStream in = new URL(url).openStream();
		Bitmap served;
		try {
			served = BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
		// the served portrait (64 px) in place of the default one (96 px), rounded to its size
		assertEquals(served.getWidth(), shown.getWidth());
		assertEquals(served.getHeight(), shown.getHeight());
		assertFalse(before.getWidth() == shown.getWidth());
		assertNotNull("kept in the image cache", ImageCacheMgr.getInstance().loadImage(url));
	}

	/** the register link's agreement opens the service agreement page. */
	@Test
	public void registerAgreementOpensWebPage() {
		toLogin();
		screen.run("tap register_link");
		untilScreen(RegistMsisdnActivity.class);
		screen.run("tap agreement");
		untilScreen(WebActivity.class);
		assertEquals("服务协议", screen.text("tv_headTitle"));
		assertEquals("http://www.app-site.example/web/instruction.jsp", ((WebView) screen.view("webView")).getUrl());
	}

	/** An account without a phone number binds one after login, then reaches the main tabs. */
	@Test
	public void accountWithoutPhoneBindsNumberThenMainTabs() {
		toLogin();
		login("dave", "dave1234", SetMsisdnActivity.class);
		final String number = "13900000004";
		screen.run("type msisdn " + number);
		screen.run("tap btn_resend");
		until("the SMS code", new Until() {
			boolean done() {
				return screen.server().getSmsCode(number) != null;
			}
		});
		screen.run("type checkcode " + screen.server().getSmsCode(number));
		screen.run("tap ok");
		untilScreen(MatchActivity.class);
		assertEquals("绑定成功！", screen.lastToast());
		assertEquals(number, user(1004).path("msisdn").asText());
	}

	private JsonNode user(int uid) {
		for (JsonNode u : screen.server().getData().path("users")) {
			if (u.path("uid").asInt() == uid) {
				return u;
			}
		}
		throw new AssertionError("no user " + uid);
	}

	private static Bitmap bitmapOf(Drawable d) {
		assertNotNull(d);
		return ((BitmapDrawable) d).getBitmap();
	}
}
