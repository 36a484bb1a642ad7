package cn.net.fendario.xrbridge.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.caltario.file.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import cn.net.fendario.xrbridge.MainTabActivity;
import cn.net.fendario.xrbridge.XRBridge;

/**
 * the "entered" flag that jumpPeopleMatch writes with SaveData(..., 1) is the int 1 that
 * jumpPeopleMatchBefore (and PushClient) read with loadInt.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchUtilTest {

	/**
	 * After the game of uid 5 is opened, a later "match starts" for uid 5 opens nothing and saves
	 * no match id; for uid 6, with no flag, it saves the id and returns to the main screen with it.
	 */
	@Test
	public void enteredFlagBlocksSecondJumpForThatUserOnly() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowActivity shadow = shadowOf(activity);

		MatchUtil.jumpPeopleMatch(activity, 5, "sess5", 77);
		Intent game = shadow.getNextStartedActivity();
		assertEquals(XRBridge.class.getName(), game.getComponent().getClassName());
		assertEquals(1, SharedPreferencesUtil.loadInt(activity, "jumpPeopleMatch5"));

		MatchUtil.jumpPeopleMatchBefore(activity, 5, 88);
		assertNull(shadow.getNextStartedActivity());
		assertEquals(0, SharedPreferencesUtil.loadInt(activity, "peoplematchid5"));

		MatchUtil.jumpPeopleMatchBefore(activity, 6, 88);
		Intent main = shadow.getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(88, main.getIntExtra("matchid", 0));
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals(88, SharedPreferencesUtil.loadInt(activity, "peoplematchid6"));
	}
}
