/*
 * Runs one stage of the game: it loads the stage from its DNA and the saved profile, builds
 * facilities, staff, obstacles and customer generators, and drives the day from the graphics
 * engine's update notification. Each tick advances stageTime, moves every object, lets facilities
 * take queued users, summon staff and start or finish service, and lets generators spawn facility
 * users that walk facility to facility along paths on the PathMap. A day runs stagePrepare,
 * stageStart, then STAGE_ENDING after the day length, then stageEnd once everything is idle.
 * Objects report back through signals whose listeners are public methods here, looked up by name
 * through reflection.
 */
package com.velvovan.prettytemplate;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Random;
import java.util.Vector;

import android.util.Log;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

import com.velvovan.PathFindingSystem.PathFindingManager;
import com.velvovan.PathFindingSystem.PathMap;
import com.velvovan.PathFindingSystem.Waypoint;
import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.FACILITY_USER_STATE;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.STAGE_STATE;
import com.velvovan.dcgt.gamesystem.GameObject;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.stage.CCStageMenuBar;
import com.velvovan.dcgt.stage.CCStagePurchaseView;
import com.velvovan.dcgt.stage.StageViewController;
import com.velvovan.dcgt.storage.dcprofile.DCProfile;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSMutableArray;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNotificationCenter;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.prettytemplate.CardCollection.PrettyCardCollectionView;
import com.velvovan.prettytemplate.QuestSystem.QuestController;
import com.velvovan.prettytemplate.QuestSystem.QuestItem;
import com.velvovan.prettytemplate.QuestSystem.QuestReportView;
import com.velvovan.sound.SoundEngine;
import com.velvovan.text.TextFormatManager;

public class PrettyStage {
	public static final String STAGE_DNA_FILE = "StageDNA.plist";
	/**
	 * Layer child tag that removeVIP and releaseStage look up and remove.
	 */
	public static final int VIP_TAG = 102;
	/**
	 * Shared random source for background car timing and the cycle-chance rolls in
	 * generateFacilityCycle2.
	 */
	protected static final Random sRandom = new Random();

	public CCStageMenuBar topMenuBar;
	public StageViewController stageViewController;
	protected CCStagePurchaseView purchaseView;
	protected DialogueView dialogueView;
	protected QuestController mQuestController;
	protected Vector<PrettyFacility> mFacilityArray;
	protected Vector<PrettyFacilityUser> mFacilityUserArray;
	protected Vector<PrettyStaff> mStaffArray;
	protected Vector<PrettyObstacle> mObstacleArray;
	protected Vector<PrettyFacilityUserGenerator> mFacilityUserGeneratorArray;
	protected Vector<PrettyObject> mStageObjectArray;
	protected Vector<PrettyObject> mMusicNoteArray;
	protected Object selectedObject;
	protected PathMap map;
	protected NSMutableDictionary mStageDict;
	protected DCSprite mBGSprite;
	/**
	 * mLastUpdateTime holds the stageTime of the previous updateStageObjects call, so each tick
	 * gets its own delta; mNextBgCarTime is the stageTime at which the next background car is
	 * shown.
	 */
	protected float mLastUpdateTime, mNextBgCarTime;
	/**
	 * True only while facilityOnClick runs facilityTryToStartService, letting a tap start service
	 * at a staffed facility without a ready staff member.
	 */
	protected boolean mPlayerServing;

	public STAGE_STATE stageState = STAGE_STATE.STAGE_PREPARE;
	/**
	 * mGameSpeed scales each engine delta in updateUserInfo, and itemMoneyFactor multiplies the
	 * profit of every finished service.
	 */
	public float stageTime, mGameSpeed = 1f, mScore, todayScore, itemMoneyFactor = 1f;
	public int mDay = 1, mLevel = 1, mDnaID = 1, mExp, mMoney, todayPerfectFacilityUser, todayNormalFacilityUser, todayMoney, todayExp;
	public int mMusicPlayerUsedCount, mBlockerUsedCount;
	public boolean mIsEntryBlocked, mIsVIPDay, isWildCardActive, isSpawnBoostActive, isStaffBoostActive, isPlayingAnimation, hasLevelUp;

	public PrettyStage() {
		initArrays();
		mQuestController = new QuestController(this);
	}

	/**
	 * Key of a stage's saved dictionary in the profile, e.g. stage DNA 3 maps to "Stage3".
	 */
	public static String profileKey(int stageDnaId) { return "Stage" + stageDnaId; }

	public void initMenuBar() {
		topMenuBar = new CCStageMenuBar();
		topMenuBar.setStageViewController(stageViewController);
		// A z of 1 << 30 keeps the menu bar above every stage sprite and above the music notes
		// drawn at 9000000.
		layer().addChild(topMenuBar, 1 << 30);
	}

	public void initArrays() {
		mFacilityArray = new Vector<PrettyFacility>();
		mFacilityUserArray = new Vector<PrettyFacilityUser>();
		mStaffArray = new Vector<PrettyStaff>();
		mObstacleArray = new Vector<PrettyObstacle>();
		mFacilityUserGeneratorArray = new Vector<PrettyFacilityUserGenerator>();
		mStageObjectArray = new Vector<PrettyObject>();
		mMusicNoteArray = new Vector<PrettyObject>();
	}

	/**
	 * Empties the existing vectors rather than replacing them, so it only drops references;
	 * sprites and signals must be detached first, as releaseStage does.
	 */
	public void cleanArrays() {
		mFacilityArray.clear();
		mFacilityUserArray.clear();
		mStaffArray.clear();
		mObstacleArray.clear();
		mFacilityUserGeneratorArray.clear();
		mStageObjectArray.clear();
		mMusicNoteArray.clear();
	}

	protected NSDictionary stageDNA() {
		// Looks up the DNA entry keyed by mDnaID, so mDnaID must be set before loading starts.
		return (NSDictionary) PrettyManager.sharedManager().getDNADict(STAGE_DNA_FILE).getData("DNADict/" + mDnaID);
	}

	protected static CCNode layer() { return DCGraphicEngine.sharedManager().layer(); }

	public void loadMap(String pMap) {
		map = new PathMap(pMap);
		if (com.bririfen.google.GarfieldsDinerHawii.BuildConfig.DEBUG)
			drawMapPath();
	}

	public void drawMapPath() {
	}

	/**
	 * Order matters: map and generators first, then the saved or freshly built stage dictionary,
	 * then level-by-level changes that recreate objects, then restoreObjects overlays saved levels
	 * and removes cleared obstacles, and setupStage refreshes the display last.
	 */
	public void loadStageFromProfile() {
		NSDictionary dna = stageDNA();
		loadMap(String.valueOf(dna.objectForKey("map", "Map.map")));
		Object gens = dna.getData("generators");
		if (gens instanceof NSMutableArray)
			for (Object g : (NSMutableArray) gens)
				mFacilityUserGeneratorArray.add(new PrettyFacilityUserGenerator((NSDictionary) g));
		DCProfile profile = DCProfileManager.sharedManager().getCurrentProfile();
		// Without a current profile sd stays null, so a fresh dictionary is built but stored
		// nowhere.
		NSMutableDictionary sd = profile == null ? null : (NSMutableDictionary) profile.dict().objectForKey(profileKey(mDnaID));
		String version = PrettyManager.sharedManager().getProfileVersion();
		// First visit: every per-level entry from a fresh read of StageDNA.plist is copied into
		// the stage dictionary under the same keys, which levelDict later reads instead of the DNA
		// path.
		if (sd == null) {
			sd = new NSMutableDictionary();
			NSMutableDictionary fresh = NSDictionary.dictionaryWithContentsOfFile(STAGE_DNA_FILE);
			NSDictionary levels = (NSDictionary) fresh.getData(String.format("DNADict/%d/levels", mDnaID));
			for (String k : levels.allKeys())
				sd.setObject(levels.objectForKey(k), k);
			sd.setObject(version, "version");
			sd.setObject(NSNumber.numberWithInt(num(dna, "initMoney", 0)), "money");
			if (profile != null)
				profile.dict().setObject(sd, profileKey(mDnaID));
		} else {
			// A dictionary without a version counts as 1.0.0, and any mismatch with the current
			// profile version goes through updateStageProfile.
			String old = String.valueOf(sd.objectForKey("version", "1.0.0"));
			if (!old.equals(version))
				updateStageProfile(sd, old, version);
		}
		mStageDict = sd;
		mLevel = num(sd, "level", 1);
		mDay = num(sd, "day", 1);
		mExp = num(sd, "exp", 0);
		// Pending daily-reward money is added here and written back at once, so the stored money
		// already includes it before the next full save.
		mMoney = num(sd, "money", 0) + com.velvovan.dcgt.dailyRewards.DailyRewardsManager.takePendingStageMoney();
		sd.setObject(NSNumber.numberWithInt(mMoney), "money");
		// A missing or non-numeric score gives 0.
		mScore = sd.getData("score") instanceof NSNumber ? ((NSNumber) sd.getData("score")).floatValue() : 0;
		// Replays the changes of each level up to the current one in order, e.g. level 3 applies
		// levels 1, 2 and 3, recreating the objects those levels add.
		for (int lv = 1; lv <= mLevel; lv++)
			applyChangesToStage(lv);
		restoreObjects((NSDictionary) sd.getData("objects"));
		setupStage();
		PrettyConsumableItemController.sharedManager().setStage(this);
		// Removing first keeps a reload from registering the updateUserInfo observer twice.
		NSNotificationCenter.defaultCenter().removeObserver(this);
		NSNotificationCenter.defaultCenter().addObserver(this, DCGraphicEngine.UPDATE_NOTIFICATION, "updateUserInfo", null);
	}

	/**
	 * Returns def when d is null, the key is missing or the value is not an NSNumber.
	 */
	static int num(NSDictionary d, String key, int def) {
		Object o = d == null ? null : d.getData(key);
		return o instanceof NSNumber ? ((NSNumber) o).intValue() : def;
	}

	/**
	 * Overlays saved state on objects already rebuilt by applyChangesToStage: obstacles whose ids
	 * are not in the saved list are removed, facilities are created or set to their saved level
	 * and charge count, and saved levels are applied to staff that already exist.
	 */
	protected void restoreObjects(NSDictionary objs) {
		if (objs == null)
			return;
		Vector<Integer> ids = new Vector<Integer>();
		PrettyFacilityUserGenerator.ints(objs, "obstacles", ids);
		// Iterates over a copy because removeObstacle takes entries out of mObstacleArray.
		for (PrettyObstacle o : new Vector<PrettyObstacle>(mObstacleArray))
			if (!ids.contains(o.getId()))
				removeObstacle(o);
		for (Object o : (NSMutableArray) objs.getData("facilities")) {
			NSDictionary d = (NSDictionary) o;
			PrettyFacility f = findFacilityByID(num(d, "ID", 0));
			// A saved facility that the level changes did not produce, such as one upgraded from
			// an obstacle, is recreated from its saved DNA id, level and position.
			if (f == null)
				f = addFacility(num(d, "dnaID", 0), num(d, "ID", 0), num(d, "level", 1), CGPoint.make(num(d, "x", 0), num(d, "y", 0)));
			else if (f.getLevel() != num(d, "level", 1))
				f.setLevel(num(d, "level", 1));
			// A saved maxUserCount overrides the current value; without one the current count is
			// kept.
			f.setMaxUserCount(num(d, "maxUserCount", f.getMaxUserCount()));
		}
		for (Object o : (NSMutableArray) objs.getData("staffs")) {
			PrettyStaff s = findStaffByID(num((NSDictionary) o, "ID", 0));
			if (s != null)
				s.setLevel(num((NSDictionary) o, "level", s.getLevel()));
		}
	}

	public void updateStageProfile(NSMutableDictionary pStageDict, String pOldVersion, String pNewVersion) {
	}

	/**
	 * Common save record for facilities and staff; unit coordinates are rounded, e.g. 12.6 is
	 * stored as 13.
	 */
	protected static NSMutableDictionary objDict(PrettyObject o) {
		NSMutableDictionary d = new NSMutableDictionary();
		d.setObject(NSNumber.numberWithInt(o.getId()), "ID");
		d.setObject(NSNumber.numberWithInt(o.getDnaID()), "dnaID");
		d.setObject(NSNumber.numberWithInt(o.getLevel()), "level");
		d.setObject(NSNumber.numberWithInt(Math.round(o.getUnitPos().x)), "x");
		d.setObject(NSNumber.numberWithInt(Math.round(o.getUnitPos().y)), "y");
		return d;
	}

	/**
	 * Every call overwrites the numeric fields and rebuilds the objects entry from the live arrays
	 * before saving all profiles; obstacles are stored by id only, since restoreObjects just
	 * checks which ids remain.
	 */
	public void saveStageGameDataToProfile() {
		if (mStageDict == null)
			return;
		mStageDict.setObject(NSNumber.numberWithInt(mLevel), "level");
		mStageDict.setObject(NSNumber.numberWithInt(mDay), "day");
		mStageDict.setObject(NSNumber.numberWithInt(mExp), "exp");
		mStageDict.setObject(NSNumber.numberWithInt(mMoney), "money");
		mStageDict.setObject(NSNumber.numberWithFloat(mScore), "score");
		NSMutableDictionary objs = new NSMutableDictionary();
		NSMutableArray fa = new NSMutableArray(), sa = new NSMutableArray(), oa = new NSMutableArray();
		for (PrettyFacility f : mFacilityArray) {
			NSMutableDictionary d = objDict(f);
			d.setObject(NSNumber.numberWithInt(f.getMaxUserCount()), "maxUserCount");
			fa.addObject(d);
		}
		for (PrettyStaff s : mStaffArray)
			sa.addObject(objDict(s));
		for (PrettyObstacle o : mObstacleArray)
			oa.addObject(NSNumber.numberWithInt(o.getId()));
		objs.setObject(fa, "facilities");
		objs.setObject(sa, "staffs");
		objs.setObject(oa, "obstacles");
		mStageDict.setObject(objs, "objects");
		DCProfileManager.sharedManager().saveAllProfiles();
	}

	public void saveStageAllDataToProfile() {
		// Stamping the current version here makes the next load skip updateStageProfile.
		if (mStageDict != null)
			mStageDict.setObject(PrettyManager.sharedManager().getProfileVersion(), "version");
		saveStageGameDataToProfile();
	}

	public void setupStage() {
		// Created once, so later calls, such as the one from stageResetDay, reuse the existing
		// background.
		if (mBGSprite == null && getBGImg() != null && layer() != null) {
			mBGSprite = new DCSprite(getBGImg());
			mBGSprite.setAnchorPoint(0, 0);
			// The larger of the width and height ratios makes the background cover the screen,
			// e.g. a 480x320 image on a 960x720 screen gets max(2, 2.25) = 2.25; Math.max(1, ...)
			// avoids dividing by a zero size.
			float s = Math.max(GameUnit.getDeviceScreenSize().width / Math.max(1, mBGSprite.getContentSize().width),
					GameUnit.getDeviceScreenSize().height / Math.max(1, mBGSprite.getContentSize().height));
			mBGSprite.setScale(s);
			// -1000000 keeps the background below every object placed with zOf while sprites stay
			// within the screen height.
			layer().addChild(mBGSprite, -1000000);
		}
		// Re-applies the stored values through their setters so the menu bar shows them.
		setMoney(mMoney);
		setScore(mScore);
		setLevel(mLevel);
		setExp(mExp);
		if (topMenuBar != null)
			topMenuBar.setDayDisplay(String.format("Day %d", mDay));
		setTime(stageTime);
	}

	public String getBGImg() {
		NSDictionary d = stageDNA();
		return d == null ? null : (String) d.objectForKey("background");
	}

	public void releaseStage() {
		removeAllSignal();
		for (PrettyObject o : new Vector<PrettyObject>(mStageObjectArray))
			o.removeSprite();
		for (PrettyObject o : mMusicNoteArray)
			o.removeSprite();
		if (mBGSprite != null)
			mBGSprite.removeFromParentAndCleanup(true);
		if (topMenuBar != null)
			topMenuBar.removeFromParentAndCleanup(true);
		if (purchaseView != null)
			purchaseView.removeView();
		if (layer() != null && layer().getChildByTag(VIP_TAG) != null)
			layer().removeChildByTag(VIP_TAG, true);
		// Arrays are emptied last, after sprites and signals of the objects they hold have been
		// detached.
		cleanArrays();
	}

	public void removeAllSignal() {
		NSNotificationCenter.defaultCenter().removeObserver(this);
		for (PrettyObject o : mStageObjectArray)
			o.removeAllSignal();
	}

	/**
	 * Resolves a public method of the runtime class by name and single parameter type for use as a
	 * signal listener; it logs and returns null when absent, so listener methods must stay public
	 * with exactly that parameter type.
	 */
	protected Method method(String name, Class<?> param) {
		try {
			return getClass().getMethod(name, param);
		} catch (NoSuchMethodException e) {
			Log.e("PrettyStage", "no public " + name);
			return null;
		}
	}

	public PrettyFacility addFacility(int pDNAID, int pID, int pLevel, CGPoint pPosition) {
		PrettyFacility f;
		try {
			// The class comes from GameSetting.getClassByName and is built through its (int, int,
			// int, CGPoint) constructor; any reflection failure is logged and null is returned.
			f = (PrettyFacility) GameSetting.getClassByName("PrettyFacility", PrettyFacility.class.getName())
					.getConstructor(int.class, int.class, int.class, CGPoint.class).newInstance(pDNAID, pID, pLevel, pPosition);
		} catch (Exception e) {
			Log.e("PrettyStage", "cannot make facility " + pDNAID, e);
			return null;
		}
		// Touches go to facilityOnTouched, which routes by stage state, and sprite changes reorder
		// draw depth.
		f.touchBeganSignal().addListener(this, method("facilityOnTouched", PrettyFacility.class));
		f.spriteChangeSignal().addListener(this, method("onSpriteChange", PrettyObject.class));
		mFacilityArray.add(f);
		mStageObjectArray.add(f);
		displayStageObject(f);
		String t = f.getSpecialFacilityType();
		// Charge-based facilities get a label with their remaining uses, two digits for the music
		// player (3 shows as "03") and plain for the blocker, added to the facility sprite with
		// tag 1.
		if (t.equals("MusicPlayer") || t.equals("Blocker")) {
			CCLabel_iPhone l = new CCLabel_iPhone(String.format(t.equals("Blocker") ? "%d" : "%02d", f.getMaxUserCount()),
					TextFormatManager.sharedManager().getTextFormat("GD_facilityChargeFont"));
			l.setPosition(f.sprite().getContentSize().width / 2, 0);
			f.sprite().addChild(l, 5, 1);
		}
		return f;
	}

	public PrettyStaff addStaff(int pDNAID, int pID, int pLevel, CGPoint pPosition) {
		PrettyStaff s = new PrettyStaff(pDNAID, pID, pLevel, pPosition);
		s.touchBeganSignal().addListener(this, method("staffOnClick", PrettyStaff.class));
		s.updateZSignal().addListener(this, method("updateObjectZ", GameObject.class));
		mStaffArray.add(s);
		mStageObjectArray.add(s);
		displayStageObject(s);
		return s;
	}

	public PrettyObstacle addObstacle(int pDNAID, int pID, CGPoint pPosition) {
		// The constructor throws IllegalArgumentException when the obstacle DNA is missing, and
		// nothing is registered then.
		PrettyObstacle o = new PrettyObstacle(pDNAID, pID, pPosition);
		o.touchBeganSignal().addListener(this, method("obstacleOnClick", PrettyObstacle.class));
		mObstacleArray.add(o);
		mStageObjectArray.add(o);
		displayStageObject(o);
		return o;
	}

	/**
	 * Signals and sprite are detached before the obstacle is dropped from both arrays.
	 */
	protected void removeObstacle(PrettyObstacle o) {
		o.removeAllSignal();
		o.removeSprite();
		mObstacleArray.remove(o);
		mStageObjectArray.remove(o);
	}

	public PrettyFacilityUser addFacilityUser(int pDNAID, CGPoint pPosition) {
		PrettyFacilityUser u;
		try {
			u = (PrettyFacilityUser) GameSetting.getClassByName("PrettyFacilityUser", PrettyFacilityUser.class.getName())
					.getConstructor(int.class, CGPoint.class).newInstance(pDNAID, pPosition);
		} catch (Exception e) {
			Log.e("PrettyStage", "cannot make facility user " + pDNAID, e);
			return null;
		}
		u.updateZSignal().addListener(this, method("updateObjectZ", GameObject.class));
		u.touchBeganSignal().addListener(this, method("facilityUserOnClick", PrettyFacilityUser.class));
		u.dragMoveSignal().addListener(this, method("facilityUserOnDrag", PrettyFacilityUser.class));
		u.dragEndSignal().addListener(this, method("facilityUserOnDragEnd", PrettyFacilityUser.class));
		u.removeSignal().addListener(this, method("facilityUserOnRemove", PrettyFacilityUser.class));
		u.timeoutSignal().addListener(this, method("facilityUserOnTimeout", PrettyFacilityUser.class));
		u.finishedAllServiceSignal().addListener(this, method("facilityUserOnFinishedAllService", PrettyFacilityUser.class));
		u.spriteChangeSignal().addListener(this, method("onSpriteChange", PrettyObject.class));
		u.reachDestSignal().addListener(this, method("facilityUserReachedDestination", PrettyFacilityUser.class));
		// The user's state timer starts at the current stage time.
		u.setStateTimer(stageTime);
		mFacilityUserArray.add(u);
		mStageObjectArray.add(u);
		displayStageObject(u);
		// Only users with a VIP picture are passed to displayVIP.
		if (u.getVIP_pic() != null)
			displayVIP(u);
		return u;
	}

	public void displayStageObject(PrettyObject o) {
		// A sprite is added once; one that already has a parent keeps its z until updateObjectZ
		// reorders it.
		if (o.sprite().getParent() == null && layer() != null)
			layer().addChild(o.sprite(), zOf(o));
	}

	/**
	 * Depth from screen y, so lower sprites draw in front: on a 480-pixel-high screen y=100 gives
	 * 4800-1000=3800 and y=200 gives 2800.
	 */
	protected static int zOf(PrettyObject o) {
		return Math.round(GameUnit.getDeviceScreenSize().height * 10 - o.sprite().getPosition().y * 10);
	}

	public void updateObjectZ(GameObject obj) {
		PrettyObject o = (PrettyObject) obj;
		if (o.sprite() != null && o.sprite().getParent() != null)
			o.sprite().getParent().reorderChild(o.sprite(), zOf(o));
	}

	public void onSpriteChange(PrettyObject obj) {
		updateObjectZ(obj);
	}

	public PrettyFacility findFacilityByID(int id) {
		for (PrettyFacility f : mFacilityArray)
			if (f.getId() == id)
				return f;
		return null;
	}

	public PrettyFacility findFacilityByDNAID(int dnaId) {
		for (PrettyFacility f : mFacilityArray)
			if (f.getDnaID() == dnaId)
				return f;
		return null;
	}

	/**
	 * Prefers the first facility of that DNA that can take a user now, then the first hired one
	 * (level above 0) that allows queueing, and returns null if neither exists.
	 */
	public PrettyFacility findAvailableFacilityByDNAID(int dnaId) {
		PrettyFacility queue = null;
		for (PrettyFacility f : mFacilityArray)
			if (f.getDnaID() == dnaId) {
				if (f.canFacilityUserEnter(null))
					return f;
				if (queue == null && f.getFacilityUserQueueAble() && f.getLevel() > 0)
					queue = f;
			}
		return queue;
	}

	public PrettyObstacle findObstacleByID(int id) {
		for (PrettyObstacle o : mObstacleArray)
			if (o.getId() == id)
				return o;
		return null;
	}

	public PrettyStaff findStaffByID(int id) {
		for (PrettyStaff s : mStaffArray)
			if (s.getId() == id)
				return s;
		return null;
	}

	protected NSDictionary levelDict(int level) {
		// After loading, levels come from the stage dictionary keyed by the level number as a
		// string; before that, from the DNA's levels/<level> path.
		Object o = mStageDict != null ? mStageDict.getData(String.valueOf(level)) : stageDNA().getData("levels/" + level);
		return o instanceof NSDictionary ? (NSDictionary) o : null;
	}

	public boolean checkLevelUp() {
		NSDictionary lv = levelDict(mLevel);
		// Level-up needs the current level's exp threshold reached and a next level entry; a level
		// without an exp key uses Integer.MAX_VALUE and so never levels up.
		return lv != null && levelDict(mLevel + 1) != null && mExp >= num(lv, "exp", Integer.MAX_VALUE);
	}

	public void stageLevelUp() {
		setLevel(mLevel + 1);
		setExp(0);
		// Changes are applied for the new level, after mLevel has been raised.
		applyChangesToStage(mLevel);
		hasLevelUp = true;
	}

	public void applyChangesToStage(int level) {
		NSDictionary lv = levelDict(level);
		if (lv != null && lv.getData("changes") instanceof NSDictionary)
			applyChangesToStage((NSDictionary) lv.getData("changes"));
	}

	/**
	 * Each list adds missing objects and only raises existing levels, so replaying earlier levels
	 * never lowers anything. Staff default to level 0 (not hired), facilities to level 1.
	 */
	public void applyChangesToStage(NSDictionary pDict) {
		if (pDict.getData("addFacilities") instanceof NSMutableArray)
			for (Object o : (NSMutableArray) pDict.getData("addFacilities")) {
				NSDictionary d = (NSDictionary) o;
				PrettyFacility f = findFacilityByID(num(d, "ID", 0));
				if (f == null)
					addFacility(num(d, "dnaID", 0), num(d, "ID", 0), num(d, "level", 1), CGPoint.make(num(d, "x", 0), num(d, "y", 0)));
				else if (num(d, "level", 1) > f.getLevel())
					f.setLevel(num(d, "level", 1));
			}
		if (pDict.getData("addStaffs") instanceof NSMutableArray)
			for (Object o : (NSMutableArray) pDict.getData("addStaffs")) {
				NSDictionary d = (NSDictionary) o;
				PrettyStaff s = findStaffByID(num(d, "ID", 0));
				if (s == null)
					addStaff(num(d, "dnaID", 0), num(d, "ID", 0), num(d, "level", 0), CGPoint.make(num(d, "x", 0), num(d, "y", 0)));
				else if (num(d, "level", 0) > s.getLevel())
					s.setLevel(num(d, "level", 0));
			}
		if (pDict.getData("addObstacles") instanceof NSMutableArray)
			for (Object o : (NSMutableArray) pDict.getData("addObstacles")) {
				NSDictionary d = (NSDictionary) o;
				// An obstacle is skipped when a facility already holds its ID, as after
				// obstacleUpgradeToFacility reuses that ID.
				if (findObstacleByID(num(d, "ID", 0)) == null && findFacilityByID(num(d, "ID", 0)) == null)
					addObstacle(num(d, "dnaID", 0), num(d, "ID", 0), CGPoint.make(num(d, "x", 0), num(d, "y", 0)));
			}
	}

	public void stagePrepare() {
		SoundEngine.sharedManager().playMusicTrack("prepare.mp3");
		// Level-up runs before the save so the new level is stored.
		if (checkLevelUp())
			stageLevelUp();
		saveStageGameDataToProfile();
		stageResetDay();
		stageState = STAGE_STATE.STAGE_PREPARE;
		showStaffUpgradeBubble();
		if (topMenuBar != null)
			topMenuBar.setPauseEnable(false);
		if (stageViewController != null)
			stageViewController.setPrepareViewButton(com.velvovan.dcgt.STAGEVIEW_BTN_TYPE.STAGEVIEW_BTN_MAP, this, "quitGame");
	}

	public void stageResetDay() {
		// Clears the day's counters and both time marks so the next day starts at zero.
		todayPerfectFacilityUser = todayNormalFacilityUser = todayMoney = todayExp = 0;
		todayScore = 0;
		stageTime = mLastUpdateTime = 0;
		mIsEntryBlocked = false;
		// Iterates over a copy so removals from mFacilityUserArray during disappear cannot disturb
		// the loop.
		for (PrettyFacilityUser u : new Vector<PrettyFacilityUser>(mFacilityUserArray))
			u.disappear();
		for (PrettyFacility f : mFacilityArray)
			f.reset();
		for (PrettyStaff s : mStaffArray)
			s.releaseFacility();
		for (PrettyFacilityUserGenerator g : mFacilityUserGeneratorArray)
			g.resetDay();
		setupStage();
	}

	public void stageStart() {
		hideAllUpgradeBubble();
		if (purchaseView != null) {
			purchaseView.removeView();
			purchaseView = null;
		}
		stageResetDay();
		// A VIP day is every vipDayInterval-th day, e.g. interval 5 makes days 5, 10 and 15 VIP
		// days; 0 or a missing key turns it off.
		int vip = num(stageDNA(), "vipDayInterval", 0);
		mIsVIPDay = vip > 0 && mDay % vip == 0;
		for (PrettyStaff s : mStaffArray)
			s.resetPosition();
		stageState = STAGE_STATE.STAGE_STARTED;
		mNextBgCarTime = nextBgCarTime();
		SoundEngine.sharedManager().playMusicTrack(getBGM());
		SoundEngine.sharedManager().setMusicTrackLoop(true);
		SoundEngine.sharedManager().setVolumeMusicTrack(0.8f);
		PrettyConsumableItemController.sharedManager().setStage(this);
		if (topMenuBar != null)
			topMenuBar.setPauseEnable(true);
		if (stageViewController != null)
			stageViewController.hidePrepareView();
	}

	public void stageEnd() {
		// Switching to prepare first stops updateUserInfo from advancing time while the day is
		// wrapped up and saved.
		stageState = STAGE_STATE.STAGE_PREPARE;
		mGameSpeed = 1f;
		PrettyConsumableItemController.sharedManager().stopAndRemoveAllEvent();
		mQuestController.dayEnded();
		saveStageGameDataToProfile();
		displayResult();
	}

	public void displayResult() {
		if (stageViewController != null)
			stageViewController.showResultView(todayMoney, todayScore, todayPerfectFacilityUser + todayNormalFacilityUser);
	}

	public void stageNextDay() {
		// Only advances and saves the day counter.
		mDay++;
		saveStageGameDataToProfile();
	}

	public boolean isStageEndable() {
		// The day can end only when every facility is back to available and every facility user
		// has left.
		for (PrettyFacility f : mFacilityArray)
			if (f.getFacilityState() != FACILITY_STATE.FACILITY_AVAILABLE)
				return false;
		return mFacilityUserArray.isEmpty();
	}

	public String getBGM() { return "gameplay1.mp3"; }

	public void setTime(float t) {
		stageTime = t;
		if (stageViewController != null)
			stageViewController.setTime(t);
	}

	public void updateUserInfo(Object sender, NSDictionary userInfo) {
		// Runs on each engine update notification; time stands still during prepare and while an
		// animation plays.
		if (isPlayingAnimation || stageState == STAGE_STATE.STAGE_PREPARE)
			return;
		// Delta is scaled by mGameSpeed, e.g. 0.016 s at speed 2 adds 0.032 s.
		stageTime += ((NSNumber) userInfo.objectForKey(DCGraphicEngine.USERINFO_DELTATIME)).floatValue() * mGameSpeed;
		updateStageObjects();
		if (stageViewController != null)
			stageViewController.setTime(stageTime);
		// Past the day length the stage enters ending: most generators stop, and stageEnd runs
		// once isStageEndable holds.
		if (stageState == STAGE_STATE.STAGE_STARTED && stageTime >= GameSetting.TIME_OF_ONE_DAY)
			stageState = STAGE_STATE.STAGE_ENDING;
		updateGenerators();
		PrettyConsumableItemController.sharedManager().update(stageTime);
		if (stageState == STAGE_STATE.STAGE_ENDING && isStageEndable())
			stageEnd();
	}

	public void updateStageObjects() {
		// Clamped to zero so a stageTime set back by setTime never gives a negative step.
		float dt = Math.max(0, stageTime - mLastUpdateTime);
		mLastUpdateTime = stageTime;
		for (PrettyFacilityUserGenerator g : mFacilityUserGeneratorArray)
			g.spawnFactor = isSpawnBoostActive ? 0.5f : 1f;
		// Each loop runs over a copy because handlers can add or remove objects mid-tick; the
		// contains check skips users removed earlier in the same tick.
		for (PrettyObject o : new Vector<PrettyObject>(mStageObjectArray))
			o.updateMovement(dt);
		for (PrettyFacility f : new Vector<PrettyFacility>(mFacilityArray))
			updateFacility(f);
		for (PrettyFacilityUser u : new Vector<PrettyFacilityUser>(mFacilityUserArray))
			if (mFacilityUserArray.contains(u))
				handleUpdateFacilityUser(u);
		for (PrettyStaff s : new Vector<PrettyStaff>(mStaffArray))
			handleUpdateStaff(s);
		for (PrettyObstacle o : new Vector<PrettyObstacle>(mObstacleArray))
			handleUpdateObstacle(o);
		if (stageState == STAGE_STATE.STAGE_STARTED && stageTime >= mNextBgCarTime) {
			showBackgroundCar();
			mNextBgCarTime = nextBgCarTime();
		}
	}

	protected float nextBgCarTime() {
		// The next car comes 2 to 7 seconds ahead by default: base 2 plus a random share of offset
		// 5, both replaceable by public static int fields on a subclass.
		return stageTime + bgCarConst("BG_CAR_BASE_TIME", 2) + sRandom.nextFloat() * bgCarConst("BG_CAR_OFFSET_TIME", 5);
	}

	protected int bgCarConst(String name, int def) {
		try {
			// getInt(null) reads a static field; a missing field or any access failure falls back
			// to def.
			return getClass().getField(name).getInt(null);
		} catch (Exception e) {
			return def;
		}
	}

	protected void showBackgroundCar() {
	}

	/**
	 * Per-tick step: a serving facility only checks whether its service time is up; otherwise it
	 * pulls in the next queued user, releases staff when nobody waits, and either summons staff or
	 * tries to start service.
	 */
	protected void updateFacility(PrettyFacility f) {
		if (f.getFacilityState() == FACILITY_STATE.FACILITY_SERVING) {
			if (f.isServiceFinished(stageTime)) {
				f.endService();
				facilityOnFinishedServingFacilityUser(f);
			}
			return;
		}
		if (f.getFacilityUserQueueArray().size() > 0 && f.canFacilityUserEnter(null))
			facilityQueueShiftNext(f);
		PrettyStaff s = f.getStaff();
		if (!f.hasWaitingUser()) {
			// Staff still walking toward the facility are not released, so a summon is not undone
			// mid-walk.
			if (s != null && s.getFacility() == f && !s.isWalking()) {
				s.releaseFacility();
				f.setStaff(null);
			}
			return;
		}
		// Staff are summoned only when none is assigned; an assigned staff member lets service
		// start once it has arrived.
		if (f.needStaff() && s == null) {
			s = findNearestStaffFromFacility(f);
			if (s != null)
				summonStaffToFacility(s, f);
		} else
			facilityTryToStartService(f);
	}

	public void facilityTryToStartService(PrettyFacility f) {
		if (f.getFacilityState() != FACILITY_STATE.FACILITY_AVAILABLE || !f.hasWaitingUser())
			return;
		PrettyStaff s = f.getStaff();
		// Staff count as ready when available, standing still, and either free or assigned to this
		// facility.
		boolean staffReady = s != null && s.getStaffState() == STAFF_STATE.STAFF_AVAILABLE && !s.isWalking() && (s.getFacility() == null || s.getFacility() == f);
		// A facility that needs staff and has no ready staff starts service only from a player
		// tap, which sets mPlayerServing.
		if (f.needStaff() && !staffReady && !mPlayerServing)
			return;
		float time = f.getServiceTime();
		if (staffReady) {
			// Service time is scaled by the staff factor and halved under the staff boost, e.g. 10
			// s with factor 0.8 and boost gives 4 s.
			time *= s.getServiceTimeFactor() * (isStaffBoostActive ? 0.5f : 1f);
			s.setStaffState(STAFF_STATE.STAFF_SERVING);
		} else if (s != null && s.getFacility() != f)
			f.setStaff(null);
		f.startService(stageTime, time);
		// Only users already waiting for service begin it; the copy guards against changes to the
		// user list.
		for (PrettyFacilityUser u : new Vector<PrettyFacilityUser>(f.getFacilityUserArray()))
			if (u.isWaitingForService())
				u.startServiceAtFacility(f);
	}

	public void facilityOnFinishedServingFacilityUser(PrettyFacility f) {
		for (PrettyFacilityUser u : new Vector<PrettyFacilityUser>(f.getFacilityUserArray()))
			if (u.getFacilityUserState() == FACILITY_USER_STATE.FACILITY_USER_USING_SERVICE) {
				// Profit adds the service profit passed through getSpeedUpProfit and scaled by
				// itemMoneyFactor, and exp is granted once per user served.
				u.setProfit(u.getProfit() + getSpeedUpProfit(f.getServiceProfit()) * itemMoneyFactor);
				u.setScore(u.getScore() + f.getServiceScore());
				u.finishedServiceAtFacility(f);
				setExp(Math.round(mExp + f.getServiceFinishedExp()));
				facilityUserPrepareForNextFacility(u);
			}
	}

	public float getSpeedUpProfit(float profit) { return profit; }

	public void facilityOnClick(PrettyFacility f) {
		if (stageState == STAGE_STATE.STAGE_PREPARE)
			return;
		String t = f.getSpecialFacilityType();
		// The music player spends one charge, runs as a service for its service time, and spawns
		// three bobbing notes.
		if (t.equals("MusicPlayer")) {
			if (f.getFacilityState() != FACILITY_STATE.FACILITY_AVAILABLE || f.getMaxUserCount() <= 0)
				return;
			f.setMaxUserCount(f.getMaxUserCount() - 1);
			mMusicPlayerUsedCount++;
			f.startService(stageTime, f.getServiceTime());
			for (PrettyFacilityUser u : mFacilityUserArray)
				u.setStateTimer(Math.max(u.getStateTimer(), stageTime));
			for (int i = 0; i < 3; i++) {
				PrettyObject note = new PrettyObject();
				note.setSprite(new DCSprite("music_note.png"), false);
				// Notes sit at unit offsets (-2,4), (0,5) and (2,6) from the facility, from i*2-2
				// and 4+i.
				note.sprite().setPosition(CGPoint.ccpAdd(f.sprite().getPosition(), GameUnit.pixelFromUnit(CGPoint.make(i * 2 - 2, 4 + i))));
				note.sprite().runAction(CCRepeatForever.action(CCSequence.actions(CCMoveBy.action(0.5f, GameUnit.pixelFromUnit(CGPoint.make(0, 1))),
						CCMoveBy.action(0.5f, GameUnit.pixelFromUnit(CGPoint.make(0, -1))))));
				// 9000000 draws the notes above stage objects and below the menu bar.
				layer().addChild(note.sprite(), 9000000);
				mMusicNoteArray.add(note);
			}
		} else if (t.equals("Blocker")) {
			// Only one blocker can be active at a time, and each use spends one charge.
			if (mIsEntryBlocked || f.getMaxUserCount() <= 0)
				return;
			f.setMaxUserCount(f.getMaxUserCount() - 1);
			mBlockerUsedCount++;
			mIsEntryBlocked = true;
			startBlockerAction(f);
			f.startService(stageTime, f.getServiceTime());
		} else {
			// A tap on any other facility pulls in the next queued user and starts service even
			// without staff; mPlayerServing is reset right after so only this call sees it.
			facilityQueueShiftNext(f);
			mPlayerServing = true;
			facilityTryToStartService(f);
			mPlayerServing = false;
		}
	}

	public void startBlockerAction(PrettyFacility facility) {
	}

	public void removeBlockerAction(PrettyFacility facility) {
	}

	public void facilityOnTouched(PrettyFacility f) {
		// In prepare, taps only open the purchase view for facilities showing an upgrade;
		// otherwise they are service taps.
		if (stageState == STAGE_STATE.STAGE_PREPARE) {
			if (f.isShowingFacilityUpgrade())
				showFacilityPurchaseView(f);
		} else
			facilityOnClick(f);
	}

	public void showFacilityPurchaseView(PrettyFacility facility) {
	}

	public void staffOnClick(PrettyStaff staff) {
	}

	public void obstacleOnClick(PrettyObstacle obstacle) {
	}

	public void purchaseOKCallBack() {
	}

	public void updateGenerators() {
		for (PrettyFacilityUserGenerator g : mFacilityUserGeneratorArray) {
			// During ending only generators flagged to ignore day end keep spawning.
			if ((stageState == STAGE_STATE.STAGE_ENDING && !g.getIgnoreDayEnd())
					|| !g.canGenerateFacilityUser(stageTime, mScore, mFacilityUserArray.size(), mIsEntryBlocked))
				continue;
			// A VIP day draws from the generator's VIP pool.
			int dna = mIsVIPDay ? g.generateVIPFacilityUser(stageTime) : g.generateFacilityUser(stageTime);
			PrettyFacilityUser u = addFacilityUser(dna, g.getEnterCoordinate());
			// A failed user creation stops spawning for the rest of this tick.
			if (u == null)
				return;
			u.isWildCard = isWildCardActive;
			// An entry facility is found by ID first, then by DNA id; a user with one is placed
			// there directly, otherwise it starts walking to its first facility.
			PrettyFacility f = g.getEnterFacilityID() > 0 ? findFacilityByID(g.getEnterFacilityID())
					: g.getEnterFacilityDNAID() > 0 ? findFacilityByDNAID(g.getEnterFacilityDNAID()) : null;
			if (f != null)
				facilityUserEnterFacility(u, f);
			else
				facilityUserPrepareForNextFacility(u);
		}
	}

	/**
	 * Builds a visiting order: one DNA id per facility type that has a cycleOrder entry, is hired,
	 * can serve or has room, and passes its cycleChance roll, sorted by ascending cycleOrder.
	 * Several facilities of one DNA add it once, judged by the first one that qualifies.
	 */
	public Vector<Integer> generateFacilityCycle2() {
		Vector<Integer> c = new Vector<Integer>();
		for (PrettyFacility f : mFacilityArray)
			// a full waiting place (no service, like the bench) is skipped: the user waits outdoors
			if (f.mDNA.getData("cycleOrder") != null && !c.contains(f.getDnaID()) && f.getLevel() > 0
					&& (f.getServiceTime() > 0 || f.canFacilityUserEnter(null)) && sRandom.nextFloat() < f.levelNum(0, "cycleChance", 1))
				c.add(f.getDnaID());
		Collections.sort(c, (a, b) -> Float.compare(cycleOrder(a), cycleOrder(b)));
		return c;
	}

	protected float cycleOrder(int dna) {
		// Uses the first facility with that DNA id, which exists because the ids come from
		// mFacilityArray.
		return findFacilityByDNAID(dna).levelNum(0, "cycleOrder", 0);
	}

	public void facilityUserEnterFacility(PrettyFacilityUser u, PrettyFacility f) {
		// Direct placement: reserve a spot, jump the sprite to its slot and treat the user as
		// arrived.
		f.reservePlace(u);
		u.setFacility(f);
		u.sprite().setPosition(f.getUserPos(f.getFacilityUserArray().indexOf(u)));
		facilityUserArrivedFacility(u);
	}

	public void facilityUserPrepareForNextFacility(PrettyFacilityUser u) {
		// No next facility means the route is done: the user pays out through finishedAllService
		// and walks off.
		if (u.getNextFacilityDNAID() <= 0) {
			u.finishedAllService();
			facilityUserExit(u);
			return;
		}
		u.startWaitingForNextFacility(stageTime);
		facilityUserTrytoWalkToNextFacility(u);
	}

	public boolean facilityUserTrytoWalkToNextFacility(PrettyFacilityUser u) {
		PrettyFacility f = findAvailableFacilityByDNAID(u.getNextFacilityDNAID());
		if (f == null)
			return false;
		// The user leaves its current facility only once a target exists; otherwise it stays put
		// and handleUpdateFacilityUser retries each tick.
		if (u.getFacility() != null)
			u.getFacility().facilityUserLeft(u);
		// A user walks straight in only when there is room and nobody is queued, so nobody skips
		// an existing queue.
		if (f.canFacilityUserEnter(u) && f.getFacilityUserQueueArray().isEmpty())
			facilityUserWalkToFacility(u, f);
		else
			facilityUserWalkToFacilityQueue(u, f);
		return true;
	}

	protected void walkUserTo(PrettyFacilityUser u, CGPoint dest) {
		u.clearWaypoints();
		Vector<CGPoint> path = GameUnit.pixelArrayFromUnitArray(PathFindingManager.sharedManager().findPathForMap(map,
				GameUnit.unitFromPixel(u.sprite().getPosition()), GameUnit.unitFromPixel(dest)));
		// The last path point is dropped and dest itself is appended, so the walk ends exactly on
		// dest.
		if (!path.isEmpty())
			path.remove(path.size() - 1);
		u.addWaypointArray(path);
		u.addWaypoint(dest);
	}

	public void facilityUserWalkToFacility(PrettyFacilityUser u, PrettyFacility f) {
		if (u == null || f == null)
			return;
		f.reservePlace(u);
		u.setFacility(f);
		walkUserTo(u, f.getUserPos(f.getFacilityUserArray().indexOf(u)));
	}

	public void facilityUserWalkToFacilityQueue(PrettyFacilityUser u, PrettyFacility f) {
		if (u == null || f == null)
			return;
		f.addToQueue(u);
		u.setFacility(f);
		u.setInQueue(true);
		// The queue slot follows the user's index in the facility's queue.
		walkUserTo(u, f.getQueuePos(f.getFacilityUserQueueArray().indexOf(u)));
	}

	public void facilityQueueShiftNext(PrettyFacility f) {
		Vector<PrettyFacilityUser> q = f.getFacilityUserQueueArray();
		if (q.isEmpty() || !f.canFacilityUserEnter(null))
			return;
		// The queue head moves into the facility, then each queued user not being dragged is sent
		// to the slot for its current index.
		facilityUserWalkToFacility(q.firstElement(), f);
		for (int i = 0; i < q.size(); i++)
			if (!q.elementAt(i).isDragging())
				walkUserTo(q.elementAt(i), f.getQueuePos(i));
	}

	public void facilityUserReachedDestination(PrettyFacilityUser u) {
		// Dragged users ignore arrival; the drop is handled in facilityUserOnDragEnd.
		if (u.getFacility() != null && !u.isDragging())
			facilityUserArrivedFacility(u);
	}

	public void facilityUserArrivedFacility(PrettyFacilityUser u) {
		PrettyFacility f = u.getFacility();
		// Queued users have only reached a queue slot, not the facility.
		if (f == null || u.isInQueue())
			return;
		u.enterFacility(f, stageTime);
		// Facilities with no service time are passed through at once; unstaffed ones try to start
		// service now, staffed ones wait for updateFacility.
		if (f.getServiceTime() <= 0) {
			u.finishedServiceAtFacility(f);
			facilityUserPrepareForNextFacility(u);
		} else if (!f.needStaff())
			facilityTryToStartService(f);
	}

	public void facilityUserExit(PrettyFacilityUser u) {
		if (u.getFacility() != null) {
			u.getFacility().facilityUserLeft(u);
			// Freeing the place lets the next queued user in right away.
			facilityQueueShiftNext(u.getFacility());
			u.setFacility(null);
		}
		if (u.isDragging()) {
			u.restorePositionBeforeDraggingImmediate();
			u.dragEnd();
		}
		// Users head for a fixed exit point given in map units and disappear on reaching it.
		walkUserTo(u, GameUnit.pixelFromUnit(CGPoint.make(49, 7)));
		try {
			u.reachDestSignal().addListener(u, u.getClass().getMethod("disappear"));
		} catch (NoSuchMethodException e) {
			Log.e("PrettyStage", "no disappear", e);
		}
	}

	public void handleUpdateFacilityUser(PrettyFacilityUser u) {
		// Walking, dragged and timed-out users are not updated.
		if (u.isWalking() || u.isDragging() || u.isTimedOut())
			return;
		u.update(stageTime);
		// A waiting user outside a queue tries again each tick to walk to its next facility.
		if (!u.isTimedOut() && u.isWaitingForNextFacility() && !u.isInQueue() && u.getNextFacilityDNAID() > 0)
			facilityUserTrytoWalkToNextFacility(u);
	}

	public void facilityUserOnClick(PrettyFacilityUser u) {
	}

	public void facilityUserOnDrag(PrettyFacilityUser u) {
	}

	/**
	 * A drop counts only on another facility whose sprite box holds the drop point, which is the
	 * user's next facility or any facility for a wild-card user, and which has room; the route
	 * then takes that DNA id. Any other drop snaps the user back.
	 */
	public void facilityUserOnDragEnd(PrettyFacilityUser u) {
		CGPoint p = u.sprite().getPosition();
		for (PrettyFacility f : mFacilityArray)
			if (f != u.getFacility() && CGRect.containsPoint(f.sprite().getBoundingBox(), p)
					&& (f.getDnaID() == u.getNextFacilityDNAID() || u.isWildCard) && f.canFacilityUserEnter(u)) {
				u.dragEnd();
				u.replaceNextFacilityDNAID(f.getDnaID());
				if (u.getFacility() != null)
					u.getFacility().facilityUserLeft(u);
				facilityUserWalkToFacility(u, f);
				return;
			}
		u.restorePositionBeforeDraggingImmediate();
		u.dragEnd();
	}

	public void facilityUserOnTimeout(PrettyFacilityUser u) {
		facilityUserExit(u);
	}

	public void facilityUserOnRemove(PrettyFacilityUser u) {
		// Signals are detached before the user leaves both arrays.
		u.removeAllSignal();
		mFacilityUserArray.remove(u);
		mStageObjectArray.remove(u);
	}

	public void facilityUserOnFinishedAllService(PrettyFacilityUser u) {
		if (u.getPerfect())
			todayPerfectFacilityUser++;
		else
			todayNormalFacilityUser++;
		// Money is profit times the money factor, rounded, e.g. 12.4 x 1.5 = 18.6 gives 19.
		int money = Math.round(u.getProfit() * u.getMoneyFactor());
		addMoney(money);
		todayMoney += money;
		addScore(u.getScore() * u.getScoreFactor());
		todayScore += u.getScore() * u.getScoreFactor();
		setExp(Math.round(mExp + u.getFinishedExp()));
	}

	public void displayVIP(PrettyFacilityUser u) {
	}

	public void removeVIP() {
		if (layer() != null && layer().getChildByTag(VIP_TAG) != null)
			layer().removeChildByTag(VIP_TAG, true);
	}

	public PrettyStaff findNearestStaffFromFacility(PrettyFacility f) {
		// Picks the closest staff that is hired, available, unassigned and able to serve this
		// facility; on a tie the earlier staff wins.
		PrettyStaff best = null;
		float bestD = 0;
		for (PrettyStaff s : mStaffArray)
			if (s.isAvailable() && s.getFacility() == null && s.canServeFacility(f)) {
				float d = CGPoint.ccpDistance(s.sprite().getPosition(), f.getStaffPos());
				if (best == null || d < bestD) {
					best = s;
					bestD = d;
				}
			}
		return best;
	}

	public void summonStaffToFacility(PrettyStaff staff, PrettyFacility f) {
		// The path is in map units and is converted to pixels for the waypoints.
		Vector<Waypoint> path = PathFindingManager.sharedManager().findPathForMap(map, GameUnit.unitFromPixel(staff.sprite().getPosition()), GameUnit.unitFromPixel(f.getStaffPos()));
		staff.addWaypointArray(GameUnit.pixelArrayFromUnitArray(path));
		// gotoFacility sets the walking state before arrival is handled, which
		// staffReachedDestination requires.
		staff.gotoFacility(f);
		// An empty path means the staff is already there, so arrival is handled at once; otherwise
		// the reach signal reports it.
		if (path.isEmpty())
			staffReachedDestination(staff);
		else
			staff.reachDestSignal().addListener(this, method("staffReachedDestination", PrettyStaff.class));
	}

	public void staffReachedDestination(PrettyStaff staff) {
		// Only a walking staff counts as arriving; other reach events are ignored.
		if (staff.getStaffState() != STAFF_STATE.STAFF_WALKING)
			return;
		staff.arrived();
		if (staff.getFacility() != null)
			facilityTryToStartService(staff.getFacility());
	}

	public void handleUpdateStaff(PrettyStaff staff) {
	}

	public void handleUpdateObstacle(PrettyObstacle obstacle) {
	}

	public void hideAllUpgradeBubble() {
		for (PrettyStaff s : mStaffArray)
			s.cancelUpgrade();
		for (PrettyFacility f : mFacilityArray)
			f.cancelFacilityUpgrade();
		for (PrettyObstacle o : mObstacleArray)
			o.cancelFacilityUpgrade();
	}

	public void showStaffUpgradeBubble() {
	}

	public void showFacilityUpgradeBubble() {
	}

	public PrettyFacility facilityUpgrade(PrettyFacility f) {
		f.cancelFacilityUpgrade();
		f.setLevel(f.getLevel() + 1);
		// Upgrades are saved at once so the new level survives leaving the stage.
		saveStageGameDataToProfile();
		return f;
	}

	public PrettyStaff staffUpgrade(PrettyStaff s) {
		s.cancelUpgrade();
		s.setLevel(s.getLevel() + 1);
		saveStageGameDataToProfile();
		return s;
	}

	public PrettyFacility obstacleUpgradeToFacility(PrettyObstacle o) {
		removeObstacle(o);
		// The new facility reuses the obstacle's ID and position at level 1, so
		// applyChangesToStage no longer re-adds that obstacle and the save drops it from the
		// obstacle list.
		PrettyFacility f = addFacility(o.getUpgradeToFacilityDNAID(), o.getId(), 1, o.getUnitPos());
		saveStageGameDataToProfile();
		return f;
	}

	public int addMoney(int pMoney) { return setMoney(mMoney + pMoney); }

	public int addBonusMoney(int pMoney) { return addMoney(pMoney); }

	public int setMoney(int pMoney) {
		mMoney = pMoney;
		if (topMenuBar != null)
			topMenuBar.setMoneyDisplay(String.valueOf(mMoney));
		return mMoney;
	}

	public float addScore(float pScore) { return setScore(mScore + pScore); }

	public float addBonusScore(float pScore) { return addScore(pScore); }

	public float setScore(float pScore) {
		mScore = pScore;
		// One decimal place, e.g. 12.345 shows as "12.3".
		if (topMenuBar != null)
			topMenuBar.setScoreDisplay(String.format("%.1f", mScore));
		return mScore;
	}

	public void setExp(int exp) {
		mExp = exp;
		NSDictionary lv = levelDict(mLevel);
		if (topMenuBar != null)
			topMenuBar.setExpDisplay(mExp, lv == null ? 0 : num(lv, "exp", 0));
	}

	public int setLevel(int pLevel) {
		mLevel = pLevel;
		if (topMenuBar != null)
			topMenuBar.setLevelDisplay(String.valueOf(mLevel));
		return mLevel;
	}

	public void parseReward(String command, NSNumber qty) {
		// Unknown commands are ignored; exp goes through setExp, which does not check for a
		// level-up.
		if (command.equals("money"))
			addMoney(qty.intValue());
		else if (command.equals("exp"))
			setExp(mExp + qty.intValue());
		else if (command.equals("score"))
			addScore(qty.floatValue());
		else if (command.equals("gamepoint"))
			GamePointManager.sharedManager().addGamePoint(qty.intValue());
	}

	public boolean hasDialogue(String key) { return DialogueView.hasDialogue(key); }

	public void showDialogue(String key, String callbackSelector) {
		// A dialogue already shown is hidden before the new one replaces it.
		if (dialogueView != null)
			dialogueView.hideDialogueView();
		dialogueView = new DialogueView(this, key, callbackSelector);
		dialogueView.showView();
	}

	public void hideDialogue() {
		if (dialogueView != null)
			dialogueView.hideDialogueView();
		DCGraphicEngine.sharedManager().resume();
	}

	public boolean getIsQuestSystemActived() { return mQuestController != null && !mQuestController.getActiveQuests().isEmpty(); }

	public void showQuestReportView(QuestItem q) {
		DCGraphicEngine.sharedManager().pause();
		// The report view gets "resumeGame" as its callback, which resumes the paused engine.
		new QuestReportView(q, this, "resumeGame").showView();
	}

	public void resumeGame() {
		DCGraphicEngine.sharedManager().resume();
	}

	public void pauseGameWithAnimation(boolean animated) {
	}

	public void handleUnlockCard() {
		// A level's card unlocks once: it must exist for that level and not yet be marked
		// unlocked.
		if (PrettyCardCollectionView.cardUnlockedAtLevel(mLevel) != null && !PrettyCardCollectionView.isCardUnlocked(mLevel)) {
			PrettyCardCollectionView.markUnlocked(mLevel);
			showUnlockCardAnim();
		}
	}

	public void showUnlockCardAnim() {
	}

	public void quitGame() {
		// Observers and signals are dropped before the full save, then the controller returns to
		// the main menu.
		removeAllSignal();
		saveStageAllDataToProfile();
		if (stageViewController != null)
			stageViewController.dismissAndBackToProgramState(com.velvovan.dcgt.PROGRAM_STATE.PROGRAM_MAINMENU_STATE);
	}
}
