/*
 * Checks the title screen and its menu: the touch that builds the menu, the HD/SD switch, the
 * one-time HD suggestion and the cross-promotion view. ok() asserts the newest alert's text
 * against its localized key, then presses its neutral button.
 */
package com.dalmevia.GarfieldDiner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import com.velvovan.dcgt.Localization;
import com.velvovan.dcgt.gamesystem.GameUnit;
import muneris.android.core.Muneris;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MenuTest extends GameTest {
	private static AlertDialog ok(String msg) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Localization.localizingLabel(msg), shadowOf(d).getMessage().toString());
		// The neutral button closes the alert; a tenth of a second lets its handler run.
		d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle(.1);
		return d;
	}

	@Test
	public void titleTouchBuildsTheMenu() throws Exception {
		startApp();
		assertTrue(sprite("tap_start.png").getScale() >= .8f);
		tapAt(400, 240);
		idle(1);
		assertNull(sprite("gd_dim.png"));
		// Just after the touch the bonus board is still scaled near zero; two more seconds bring
		// every button to the image scale within 1e-4.
		assertTrue(sprite("gd_title_bonus_board.png").getScale() < .01f);
		idle(2);
		for (String b : new String[] { "title_resume.png", "title_profile_base.png", "title_coin_base.png", "title_setting.png", "title_more_apps.png",
				"title_card.png", "gd_title_bonus_board.png", "title_sd_btn.png", "gd_ad_apps_btn.png" })
			assertEquals(b, GameUnit.getImageScale().width, sprite(b).getScale(), 1e-4);
		assertNotNull(label("Play"));
		assertNotNull(label("Create"));
		assertNotNull(label("0"));
	}

	@Test
	public void hdSdSwitch() throws Exception {
		menu();
		tap(sprite("title_sd_btn.png"));
		// The choice is stored in the system profile before the restart prompt appears.
		assertEquals("SD", sys().objectForKey("RESOLUTION_KEY"));
		ok("RESTART_FOR_RESOLUTION");
		assertTrue(activity.isFinishing());
		restart();
		assertFalse(GameUnit.isUsingHD());
		assertNotNull(sprite("title_hd_btn.png"));
	}

	@Test
	public void hdSuggestionShownOnce() throws Exception {
		startApp();
		tapAt(400, 240);
		idle(2.3);
		// No suggestion at 2.3 seconds after the touch, but one by 3 seconds.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		idle(.7);
		AlertDialog d = ok("MENU_HD_SUGGESTION");
		assertNotNull(sys().objectForKey("MENU_HD_POPUP_KEY"));
		restart();
		// After a restart the latest alert is still the old one, so no new suggestion was shown.
		assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void crossPromotion() throws Exception {
		menu();
		tap(sprite("gd_ad_apps_btn.png"));
		assertNotNull(find(FruitCCCrossPromoteView.class));
		assertEquals("CrossPromoteLog", Muneris.loggedEvents().get(Muneris.loggedEvents().size() - 1).getKey());
		tapAt(400, 240);
		assertNull(find(FruitCCCrossPromoteView.class));
	}
}
