/*
 * Checks start-up: the splash hands off to the game activity, the game settings are in place and
 * the title screen shows. Also checks the choice of resolution on a device reported with 256 MB.
 */
package com.dalmevia.GarfieldDiner;

import static org.junit.Assert.*;

import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;

import org.junit.Test;

public class StartTest extends GameTest {
	@Test
	public void splashHandsOffAndTheTitleScreenShows() throws Exception {
		startApp();
		assertTrue(splash.isFinishing());
		assertEquals("com.dalmevia.GarfieldDiner.Fruit", GameSetting.CLASS_PREFIX);
		assertEquals(150, (int) GameSetting.TIME_OF_ONE_DAY);
		assertSame(activity, GameSetting.getContext());
		assertNotNull(find(FruitCCMenuView.class));
		assertNotNull(sprite("gd_dim.png"));
		assertNotNull(sprite("tap_start.png"));
		assertNotNull(sprite("title_icon.png"));
	}

	@Test
	public void tooLittleMemoryStartsInSDUnlessTheUserPrefersHD() throws Exception {
		memory(256);
		startApp();
		assertFalse(GameUnit.isUsingHD());
		sys().setObject("HD", "RESOLUTION_KEY");
		DCProfileManager.sharedManager().saveAllProfiles();
		// A fresh program keeps the saved profiles, so the stored HD preference wins over the
		// low-memory default.
		freshProgram();
		memory(256);
		startApp();
		assertTrue(GameUnit.isUsingHD());
	}
}
