/*
 * Checks daily rewards: collecting from the menu board, the schedule of rewards by day and
 * loyalty, and the 23-hour wait between collections. Elapsed time is simulated by moving the
 * stored last-collection time back rather than by waiting.
 */
package com.dalmevia.GarfieldDiner;

import static com.velvovan.dcgt.dailyRewards.DailyRewardsManager.*;
import static org.junit.Assert.*;

import com.velvovan.dcgt.dailyRewards.DAILY_REWARDS;
import com.velvovan.dcgt.dailyRewards.DAILY_REWARDS_TYPE;
import com.velvovan.dcgt.dailyRewards.DailyRewardsManager;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.prettytemplate.PrettyConsumableItemController;
import org.junit.Test;

public class RewardsTest extends GameTest {
	private static int num(String k) {
		return ((NSNumber) sys().objectForKey(k)).intValue();
	}

	/**
	 * Moves the stored last-collection time ms earlier; 23 * 3600000 is 23 hours in milliseconds.
	 */
	private static void back(long ms) {
		sys().setObject(NSNumber.numberWithInt(((NSNumber) sys().objectForKey(LAST_TIME_KEY)).longValue() - ms), LAST_TIME_KEY);
	}

	private static String r(int... days) {
		// Formats each day's reward as "nP " for points or "$n " for money; days 1 and 2 give
		// "$1000 5P ".
		String s = "";
		for (int d : days) {
			DAILY_REWARDS r = sharedManager().dailyRewardsForDay(d);
			s += (r.type == DAILY_REWARDS_TYPE.DAILY_REWARDS_POINT ? r.value + "P " : "$" + r.value + " ");
		}
		return s;
	}

	@Test
	public void collectFromTheMenu() throws Exception {
		menu();
		assertNotNull(sprite("gd_title_bonus1.png"));
		tap(sprite("gd_title_bonus_board.png"));
		idle(1);
		tap(sprite("gd_get_bonus_btn.png"));
		// The first reward, 1000 money, is held as pending until a stage is entered.
		assertEquals(1000, num(PENDING_STAGE_MONEY_KEY));
		assertNotNull(sprite("gd_title_bonus1a.png"));
		tap(sprite("gd_get_bonus_btn_off.png"));
		assertEquals(1, num(LAST_DAY_KEY));
		back(23 * 3600000L);
		idle(1);
		tap(sprite("gd_get_bonus_btn.png"));
		// The second collection gives 5 points and leaves the pending 1000 unchanged, which later
		// lands in the stage's money.
		assertEquals(5, GamePointManager.sharedManager().gamePoint());
		assertEquals(1000, num(PENDING_STAGE_MONEY_KEY));
		tap(sprite("gd_close_btn.png"));
		idle(1);
		tap(sprite("title_resume.png"));
		idle(1);
		assertTrue(PrettyConsumableItemController.runningStage().mMoney >= 1000);
	}

	@Test
	public void schedule() throws Exception {
		startApp();
		assertEquals("$1000 5P $2000 $3000 5P $1000 5P $2000 $3000 7P 9P 10P ", r(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 15, 20));
		FruitPrettyManager.setPlayedOtherVersion();
		String s = "";
		// Once another version has been played, day 3 depends on the loyalty level 0 to 6; after
		// the loyalty bonus is earned it returns to $2000.
		for (int l = 0; l < 7; l++) {
			FruitPrettyManager.setPlayerLoyalty(l);
			s += r(3);
		}
		assertEquals("0P 50P 150P 300P 500P 700P 0P ", s);
		FruitPrettyManager.setLoyaltyDailyBonusEarned();
		assertEquals("$2000 ", r(3));
	}

	@Test
	public void twentyThreeHours() throws Exception {
		menu();
		DailyRewardsManager m = sharedManager();
		assertTrue(m.collectDailyRewardsWithPrettyStage(null));
		assertFalse(m.collectDailyRewardsWithPrettyStage(null));
		// One minute short of 23 hours is not enough; adding that minute is.
		back(23 * 3600000L - 60000);
		assertFalse(m.canCollectDailyRewards());
		back(60000);
		assertTrue(m.collectDailyRewardsWithPrettyStage(null));
		restart();
		// The second collection survives the restart, and the wait starts again.
		assertEquals(2, num(LAST_DAY_KEY));
		assertFalse(sharedManager().canCollectDailyRewards());
		back(23 * 3600000L);
		assertTrue(sharedManager().canCollectDailyRewards());
	}
}
