/*
 * Checks the stage's day cycle, path finding, customer generation, a single customer's service and
 * payment, and levelling up with saving and resuming. saved() reads an integer from the current
 * profile, or -1 when the key is absent.
 */
package com.velvovan.prettytemplate;

import static org.junit.Assert.*;

import com.dalmevia.GarfieldDiner.*;
import com.velvovan.PathFindingSystem.*;
import com.velvovan.dcgt.STAGE_STATE;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.iPhoneToAndroid.*;
import com.velvovan.sound.SoundEngine;
import java.util.*;
import org.cocos2d.types.CGPoint;
import org.junit.Test;

public class DayTest extends GameTest {
	static int saved(String key) {
		return PrettyStage.num(DCProfileManager.sharedManager().getCurrentProfile().dict(), key, -1);
	}

	@Test
	public void aDayFromPlayToTheNextPreparePhase() throws Exception {
		PrettyStage s = enterStage();
		tap(sprite("btn_start.png"));
		assertEquals("gameplay2.mp3", SoundEngine.sharedManager().currentMusicTrack());
		tap(sprite("btn_speed.png"));
		assertEquals(2, s.mGameSpeed, 0);
		int m = s.mMoney, e = s.mExp;
		// At most 400 half-second steps, 200 simulated seconds, while a day lasts 150.
		for (int i = 0; i < 400 && s.stageState != STAGE_STATE.STAGE_PREPARE; i++) run(.5);
		int n = s.todayNormalFacilityUser + s.todayPerfectFacilityUser;
		assertTrue(n > 3 && s.todayScore > 0 && s.stageTime >= 150 && s.mFacilityUserArray.isEmpty());
		// Money and experience each grow by exactly today's totals.
		assertEquals(m + s.todayMoney, s.mMoney);
		assertEquals(e + s.todayExp, s.mExp);
		// The day's end puts the game speed back to 1.
		assertEquals(1, s.mGameSpeed, 0);
		assertNotNull(label("Customers: " + n));
		assertEquals(n, saved(FruitPrettyStage.TotalCustomersKey));
		tap(sprite("btn_confirm.png"));
		run(1);
		assertEquals(STAGE_STATE.STAGE_PREPARE, s.stageState);
		assertNotNull(label("Day 2"));
		assertNotNull(label("09:00"));
		// The next day's number and the money are saved to the profile.
		assertEquals(2, saved("Stage1/day"));
		assertEquals(s.mMoney, saved("Stage1/money"));
	}

	@Test
	public void pathsGoRoundTheWall() throws Exception {
		startApp();
		PathMap map = new PathMap("Map.map");
		PathFindingManager pf = PathFindingManager.sharedManager();
		Vector<Waypoint> p = pf.findPathForMap(map, CGPoint.make(40, 20), CGPoint.make(20, 20));
		// The straight line is 20 steps long, so 44 steps means a detour.
		assertEquals(44, p.size()); // via the door's gap
		int x = 40, y = 20;
		for (Waypoint w : p) {
			// Each waypoint is one step from the last in four directions and walkable; the last
			// one has x + y = 40, as the goal does.
			assertEquals(1, Math.abs(w.x - x) + Math.abs(w.y - y));
			assertTrue(map.isWalkable(x = w.x, y = w.y));
		}
		assertEquals(40, x + y);
		// No path to (20, 30) comes back empty.
		assertTrue(pf.findPathForMap(map, CGPoint.make(20, 20), CGPoint.make(20, 30)).isEmpty());
	}

	@Test
	public void generatorTiming() throws Exception {
		startApp();
		NSDictionary d = (NSDictionary) PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData("DNADict/1");
		PrettyFacilityUserGenerator g = new PrettyFacilityUserGenerator((NSDictionary) d.getData("generators/1"));
		// The first argument gates at 30: false at 29 and true at 30. With it at 30, a second
		// argument of 19, a third of 8 or passing true each blocks.
		assertFalse(g.canGenerateFacilityUser(29, 20, 0, false));
		assertTrue(g.canGenerateFacilityUser(30, 20, 7, false));
		assertFalse(g.canGenerateFacilityUser(30, 19, 0, false) || g.canGenerateFacilityUser(30, 20, 8, false) || g.canGenerateFacilityUser(30, 20, 0, true));
		g.generateFacilityUser(30);
		float t = g.getSpawnTimer();
		// Generating at 30 sets the next spawn time between 55 and 65, and the check switches
		// exactly at that time.
		assertTrue(t >= 55 && t <= 65 && !g.canGenerateFacilityUser(t - .1f, 20, 0, false) && g.canGenerateFacilityUser(t, 20, 0, false));
		assertFalse(g.canGenerateFacilityUser(120, 20, 0, false));
		g.spawnFactor = .5f;
		g.generateFacilityUser(60);
		// With spawnFactor at 0.5, generating at 60 puts the next spawn at 75, within 2.5.
		assertEquals(75, g.getSpawnTimer(), 2.5);
		g = new PrettyFacilityUserGenerator((NSDictionary) d.getData("generators/0"));
		// The second VIP call the same day returns a different id; resetDay sets the timer back to
		// 2 and allows the VIP again.
		assertEquals(11, g.generateVIPFacilityUser(2)); // one VIP a day
		assertNotEquals(11, g.generateVIPFacilityUser(20));
		g.resetDay();
		assertEquals(2, g.getSpawnTimer(), 0);
		assertEquals(11, g.generateVIPFacilityUser(2));
	}

	@Test
	public void aUsersCycleAndPaymentAndTheDaysEnd() throws Exception {
		PrettyStage s = enterStage();
		tap(sprite("btn_start.png"));
		assertTrue(s.isStageEndable());
		PrettyFacilityUser u = s.addFacilityUser(2, CGPoint.make(47, 7));
		assertEquals(Arrays.asList(9, 1, 3, 2), u.mCycle);
		assertFalse(s.isStageEndable());
		u.setProfit(21);
		u.setScore(4);
		int m = s.mMoney, e = s.mExp;
		s.facilityUserOnFinishedAllService(u); // money factor 1.5, exp 2
		// A profit of 21 at factor 1.5 gives 31.5, paid as 32.
		assertEquals(m + 32, s.mMoney);
		assertEquals(e + 2, s.mExp);
		assertNotNull(label("+32"));
		u.disappear();
		// Once the user has gone, the day can end again.
		assertTrue(s.isStageEndable());
		s.findStaffByID(39).setStaffState(STAFF_STATE.STAFF_WALKING); // not hired
		assertTrue(s.isStageEndable());
		s.findStaffByID(31).setStaffState(STAFF_STATE.STAFF_WALKING);
		assertFalse(s.isStageEndable());
		s.findStaffByID(31).setStaffState(STAFF_STATE.STAFF_AVAILABLE);
		s.findFacilityByID(11).startService(0, 5);
		// A working staff member or a facility in service each keep the day from ending.
		assertFalse(s.isStageEndable());
		s.obstacleUpgradeToFacility(s.findObstacleByID(13));
		Set<String> c = new TreeSet<String>();
		for (int i = 0; i < 60; i++)
			c.add(s.generateFacilityCycle2().toString());
		// After the upgrade, 60 samples produce both cycles, with and without facility 4.
		assertEquals("[[9, 1, 3, 2], [9, 1, 3, 4, 2]]", c.toString());
	}

	@Test
	public void levelUpThenQuitAndResume() throws Exception {
		PrettyStage s = enterStage();
		s.setExp(29);
		// 29 experience is one short of level 2, and 30 reaches it.
		assertFalse(s.checkLevelUp());
		s.setExp(30);
		s.stageEnd();
		tapAt(400, 240);
		assertNotNull(label("Level 2"));
		run(1);
		assertNull(find(FruitCCStageLevelUpView.class));
		assertEquals(2, s.mLevel);
		// Level 2 leaves experience at 0 and makes facility 4 present.
		assertEquals(0, s.mExp);
		assertNotNull(s.findFacilityByID(4));
		s.facilityUpgrade(s.findFacilityByID(2));
		tap(sprite("btn_map.png"));
		assertNotNull(find(FruitCCMenuView.class));
		// Writes an older version into the stage dictionary so the resumed stage's version can be
		// checked.
		s.mStageDict.setObject("1.0.0", "version");
		tapAt(400, 240);
		idle(1);
		tap(sprite("title_resume.png"));
		PrettyStage r = PrettyConsumableItemController.runningStage();
		assertEquals(2, r.mDay);
		assertEquals(2, r.mLevel);
		assertEquals(s.mMoney, r.mMoney);
		assertEquals(2, r.findFacilityByID(2).getLevel());
		assertNotNull(r.findFacilityByID(4));
		// The resumed stage keeps its day, level, money and facility levels, and its version reads
		// "1.1.0".
		assertEquals("1.1.0", r.mStageDict.objectForKey("version"));
		r.setExp(9999);
		r.setLevel(5);
		// At level 5 even 9999 experience gives no level-up.
		assertFalse(r.checkLevelUp());
	}
}
