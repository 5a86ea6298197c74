/*
 * Checks service messages and social sign-in against the game activity. Credit messages come as
 * CreditsMessage objects with a count, the title "R" and a JSON body; their alert text starts with
 * G, the title and a blank line. A userLoyalty value in the cargo brings the localized loyalty
 * welcome on first sight. Alerts are read through the shadow of the latest dialog, or the list of
 * all shown dialogs when order matters.
 */
package com.dalmevia.GarfieldDiner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import com.tapjoy.TapjoyConnect;
import com.velvovan.dcgt.*;
import com.velvovan.gamepointmanager.GamePointManager;
import java.util.*;
import muneris.android.core.Muneris;
import muneris.android.core.messages.*;
import muneris.android.social.Social;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.*;

public class ServicesTest extends GameTest {
	static final String G = "R\n\nYou have gained ", W = "LOYALTY_WELCOME_DESCRIPTION";

	static CreditsMessage cm(int n, String b) throws Exception {
		return new CreditsMessage(n, "R", new JSONObject(b));
	}

	static String t(String k) {
		return Localization.localizingLabel(k);
	}

	static String last() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void click(int b) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(b).performClick();
		idle(0.1);
	}

	static int points() {
		return GamePointManager.sharedManager().gamePoint();
	}

	@Test
	public void messagesOnResume() throws Exception {
		startApp();
		// Messages are only queued here; the pause and resume below make the activity fetch them.
		Muneris.queueMessage(cm(5, "{cargo:{userLoyalty:3}}"));
		Muneris.queueMessage(new TextMessage(""));
		Muneris.queueMessage(new TextMessage("Hi"));
		var i = new Instrumentation();
		i.callActivityOnPause(activity);
		i.callActivityOnResume(activity);
		// The fetch stays in progress until the looper runs.
		assertTrue(activity.callingAPI.get());
		idle(1);
		assertFalse(activity.callingAPI.get());
		var shown = new ArrayList<String>();
		for (Dialog d : ShadowDialog.getShownDialogs()) shown.add(shadowOf((AlertDialog) d).getMessage().toString());
		// The empty text message shows no alert; the others show in queue order.
		assertEquals(Arrays.asList(G + "5 Garfield Points", t(W), "Hi"), shown);
		assertEquals(5, points());
	}

	@Test
	public void creditsRules() throws Exception {
		startApp();
		// Rows of credits, JSON body and expected key or text: no cargo shows only the title,
		// cargo without loyalty adds points, the first loyalty value brings the welcome and a
		// repeat shows the gain.
		String l = "{cargo:{userLoyalty:4}}", c[][] = { { "0", "{}", "R" }, { "2", "{cargo:{}}", G + "2 Garfield Points" }, { "1", l, W },
				{ "1", l, G + "1 Garfield Points" } };
		for (String[] k : c) {
			activity.onMessagesReceived(Arrays.<Message>asList(cm(Integer.parseInt(k[0]), k[1])));
			assertEquals(t(k[2]), last());
		}
		assertTrue(FruitPrettyManager.played_other_version());
		FruitPrettyManager.setLoyaltyDailyBonusEarned();
		activity.onMessagesReceived(Arrays.<Message>asList(cm(1, "{cargo:{userLoyalty:5}}")));
		assertEquals(4, FruitPrettyManager.getPlayerLoyalty());
		// Points run 0, 2, 3, 4 and 5 with the last message, which still adds its credit but
		// leaves loyalty at 4 once the loyalty bonus is earned.
		assertEquals(5, points());
	}

	@Test
	public void signInGivesTheBonusOnce() throws Exception {
		startApp();
		activity.FBbuttonOnClick(); // no menu button: mFBBtnPath is unset
		assertEquals(t("FACEBOOK_WELCOME"), last());
		click(AlertDialog.BUTTON_NEUTRAL);
		// Confirming the welcome gives 30 points and posts to the user's feed first.
		assertEquals(30, points());
		assertEquals("me/feed", RootActivity.facebook.requests().get(0).graphPath);
		assertEquals(Arrays.asList("TJ_FB_LOGIN", "YOUR_TAPJOY_FB_LOGIN_ACTION_ID"), TapjoyConnect.getTapjoyConnectInstance().completedActions());
		activity.FBbuttonOnClick();
		assertEquals(t("FB_LOGOUT_CONFIRM"), last());
		click(AlertDialog.BUTTON_POSITIVE);
		assertNull(RootActivity.facebook);
		int n = ShadowDialog.getShownDialogs().size();
		// A third click signs in again without any new alert or points, so the bonus is given
		// once.
		activity.FBbuttonOnClick();
		assertTrue(Social.isFbLoggedIn());
		assertEquals(n, ShadowDialog.getShownDialogs().size());
		assertEquals(30, points());
	}

	@Test
	public void dailyBonusPostsOpenGraph() throws Exception {
		startApp();
		Social.fbAccess(activity, activity);
		tap(sprite("tap_start.png"));
		idle(2);
		tap(sprite("gd_title_bonus_board.png"));
		idle(1);
		tap(sprite("gd_get_bonus_btn.png"));
		String s = "";
		// Polls the logged events up to 100 times, 20 ms apart, since the post happens off the
		// main looper.
		for (int i = 0; i < 100 && !s.contains("Open Graph"); i++, s = Muneris.loggedEvents().toString()) Thread.sleep(20);
		assertTrue(s.contains("Facebook Open Graph={og action=earn, og object=daily_bonus}"));
		// The third recorded request is the earn action for the daily bonus.
		var r = RootActivity.facebook.requests().get(2);
		assertEquals("me/garfielddinerhawaii:earn", r.graphPath);
		assertTrue(r.params.getString("daily_bonus").contains("daily_bonus"));
	}
}
