/*
 * Plays the diner stage through the GameTest helpers to check quests, the opening dialogues,
 * consumable items, reward commands, the one-time update gift and card unlocks. play() enters the
 * stage from the menu and caches the running stage and its top menu bar, which every later helper
 * reads. gift(), startDay() and endDay() chain taps on top of it. run() polls a condition while
 * closing dialogues, appending their text to dlg and the challenge banners seen to ban, and the
 * tests assert on those two strings afterwards.
 */
package com.dalmevia.GarfieldDiner;

import static com.velvovan.prettytemplate.PrettyConsumableItemController.*;
import static org.junit.Assert.*;

import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.dcgt.STAGE_STATE;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.iPhoneToAndroid.*;
import com.velvovan.prettytemplate.*;
import com.velvovan.prettytemplate.CardCollection.PrettyCardCollectionView;
import java.util.function.BooleanSupplier;
import org.cocos2d.nodes.CCLabel;
import org.junit.Test;

public class ExtrasTest extends GameTest {
	/**
	 * Set by play(); tests read the bar's item buttons and the stage's state fields directly.
	 */
	PrettyStage st;
	FruitCCStageMenuBar bar;
	/**
	 * Accumulate over every run() call in one test; JUnit makes a new instance per test, so each
	 * test starts with both empty.
	 */
	String dlg = "", ban = "";

	void play() throws Exception {
		// Builds the menu only when no activity exists yet, so a second play() after back() reuses
		// the running program.
		if (activity == null) menu();
		tap(sprite("title_resume.png"));
		st = runningStage();
		bar = (FruitCCStageMenuBar) st.topMenuBar;
	}

	void back() {
		tap(sprite("btn_map.png"));
		// Returning to the map can land on the title screen; touching it reaches the menu, which
		// then gets 3 simulated seconds to settle.
		if (sprite("tap_start.png") != null) tc();
		idle(3);
	}

	// closes the prepare dialogue, waits for the gift's thread
	void gift() throws Exception {
		tc();
		// At most 400 rounds of 5 ms real sleep and 50 ms of looper time, about 20 simulated
		// seconds, until the update message shows and the wild card button reads "1". On timeout
		// it falls through silently and the caller's assertions report it.
		for (int i = 0; i < 400 && !(find(FruitCCGameUpdateMsgView.class) != null && count(bar.mWildCardBtn).equals("1")); i++) {
			Thread.sleep(5);
			idle(.05);
		}
	}

	void startDay() throws Exception {
		play();
		gift();
		ok();
		tap(sprite("btn_start.png"));
		tap(sprite("btn_speed.png"));
	}

	void run(BooleanSupplier c) {
		// At most 1600 quarter-second steps, which is 400 simulated seconds.
		for (int i = 0; i < 1600 && !c.getAsBoolean(); i++) {
			idle(.25);
			DialogueView d = find(DialogueView.class);
			if (d != null) {
				// Takes the dialogue's second child as its text label; the "|" separator lets
				// dialogueShownOnce count entries with split.
				dlg += ((CCLabel) d.getChildren().get(1)).getString() + "|";
				tc();
			}
			// A banner is appended only when ban doesn't already end with it, so one banner seen
			// over many polls is recorded once, while "Complete" followed by "Fail" still yields
			// both.
			for (String l : new String[] { "Challenge Complete", "Challenge Fail" })
				if (label(l) != null && !ban.endsWith(l)) ban += l;
		}
	}

	void endDay() {
		run(() -> st.stageState == STAGE_STATE.STAGE_PREPARE);
		tc();
	}

	void tc() {
		// Centre of the 800x480 screen set by the runner's @Config.
		tapAt(400, 240);
	}

	void ok() {
		tap(sprite("btn_confirm.png"));
	}

	static boolean paused() {
		return DCGraphicEngine.sharedManager().isPausing();
	}

	/**
	 * An item button's first child is taken as its count label.
	 */
	static String count(ItemBtn b) {
		return ((CCLabel) b.getChildren().get(0)).getString();
	}

	static int items(String key) {
		return sharedManager().itemCountForKey(key);
	}

	@Test
	public void questMetAndFailed() throws Exception {
		startDay();
		tap(sprite("btn_pause.png"));
		assertNotNull(label("Serve 5 customers in one day"));
		assertTrue(paused());
		tc();
		assertFalse(paused());
		run(() -> ban.length() > 0);
		assertEquals("Challenge Complete", ban);
		// The challenge completes once exactly 5 customers are served, normal and perfect
		// together.
		assertEquals(5, st.todayNormalFacilityUser + st.todayPerfectFacilityUser);
		// Reads "2", one more than the "1" the update gift leaves, as updateGiftOnce checks.
		assertEquals("2", count(bar.mSpawnBoostBtn));
		idle(3);
		assertNull(label("Challenge Complete"));
		NSMutableDictionary done = (NSMutableDictionary) DCProfileManager.sharedManager().getCurrentProfile().dict().objectForKey("CompletedQuests");
		// Marks four more quest keys done in the live profile dictionary before this day ends.
		for (String q : "perfect3 money100 serve15 perfect10".split(" ")) done.setObject(NSNumber.numberWithBoolean(true), q);
		endDay();
		ok();
		run(() -> !st.isPlayingAnimation);
		tap(sprite("btn_start.png"));
		endDay();
		// The second day's challenge fails, so ban holds both banners in order, and money500 stays
		// unmarked.
		assertEquals("Challenge CompleteChallenge Fail", ban);
		assertNull(done.objectForKey("money500"));
	}

	@Test
	public void dialogueShownOnce() throws Exception {
		play();
		assertNotNull(label("to open the diner."));
		assertTrue(paused());
		gift();
		assertNull(find(DialogueView.class));
		// After the gift is closed, the stage no longer holds a "prepare" dialogue.
		assertFalse(st.hasDialogue("prepare"));
		ok();
		tap(sprite("btn_start.png"));
		run(() -> st.stageTime > 60);
		// Three entries means three dialogues were closed; split drops the trailing empty string,
		// so "a|b|c|" gives 3.
		assertEquals(3, dlg.split("\\|").length);
		assertTrue(st.todayNormalFacilityUser + st.todayPerfectFacilityUser > 1);
		assertFalse(paused());
	}

	@Test
	public void itemUsedAndEnded() throws Exception {
		play();
		gift();
		ok();
		tap(bar.mSpawnBoostBtn);
		assertEquals("1", count(bar.mSpawnBoostBtn));
		tap(sprite("btn_start.png"));
		// The second tap on spawn boost takes its count from 1 to 0; staff boost and wild card are
		// used once each.
		for (ItemBtn b : new ItemBtn[] { bar.mSpawnBoostBtn, bar.mStaffBoostBtn, bar.mWildCardBtn, bar.mSpawnBoostBtn }) tap(b);
		assertEquals("0", count(bar.mSpawnBoostBtn));
		assertEquals(0, items(STAFF_BOOST_KEY) + items(WILD_CARD_KEY));
		assertTrue(st.isSpawnBoostActive && st.isStaffBoostActive && st.isWildCardActive);
		// Boosts last 30 seconds of stage time: still on half a second before the end, all off
		// after it.
		float end = st.stageTime + 30;
		run(() -> st.stageTime > end - .5f);
		assertTrue(st.isSpawnBoostActive);
		run(() -> st.stageTime > end);
		assertFalse(st.isSpawnBoostActive || st.isStaffBoostActive || st.isWildCardActive);
	}

	@Test
	public void parseRewardCommands() throws Exception {
		play();
		int money = st.mMoney, points = GamePointManager.sharedManager().gamePoint();
		String[] cmds = { "staffboost", "wildcard", "spawn", "money", "gamepoint", "other" };
		// Values 2 to 7 go to the commands in order; the asserted totals equal them, so these item
		// counts start at zero here, and the value for "other" is not checked.
		for (int i = 0; i < cmds.length; i++) st.parseReward(cmds[i], NSNumber.numberWithInt(i + 2));
		assertEquals(2, items(STAFF_BOOST_KEY));
		assertEquals("3", count(bar.mWildCardBtn));
		assertEquals(4, items(SPAWN_BOOST_KEY));
		assertEquals(money + 5, st.mMoney);
		assertEquals(points + 6, GamePointManager.sharedManager().gamePoint());
	}

	@Test
	public void updateGiftOnce() throws Exception {
		play();
		gift();
		for (ItemBtn b : new ItemBtn[] { bar.mSpawnBoostBtn, bar.mStaffBoostBtn, bar.mWildCardBtn }) assertEquals("1", count(b));
		ok();
		assertNull(find(FruitCCGameUpdateMsgView.class));
		back();
		play();
		// After leaving and re-entering, the update message stays away and spawn boost still reads
		// "1", so the gift is given once.
		Thread.sleep(100);
		idle(1);
		assertNull(find(FruitCCGameUpdateMsgView.class));
		assertEquals("1", count(bar.mSpawnBoostBtn));
	}

	@Test
	public void cardUnlocked() throws Exception {
		startDay();
		endDay();
		ok();
		assertNotNull(label("New Card Unlocked"));
		run(() -> !st.isPlayingAnimation);
		tap(bar.mCardBtn);
		// The card button plays an animation showing the first card, and a touch ends it.
		assertTrue(st.isPlayingAnimation);
		assertNotNull(sprite("gd_card_01.png"));
		tc();
		assertFalse(st.isPlayingAnimation);
		back();
		tap(sprite("title_card.png"));
		// The collection shows the unlocked first card, no second card and the locked picture in
		// its place; a touch closes the view.
		assertNotNull(sprite("gd_card_01.png"));
		assertNull(sprite("gd_card_02.png"));
		assertNotNull(sprite(PrettyCardCollectionView.LOCKED_PICTURE));
		tc();
		assertNull(find(PrettyCardCollectionView.class));
	}
}
