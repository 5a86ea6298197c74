/*
 * Tracks consumable item counts in the current profile, or in an in-memory dictionary when no
 * profile is loaded, and runs timed item effects on the stage given to setStage. useItem spends
 * one item, saves all profiles, records an expiry time and turns the matching stage flag on.
 * update, fed the stage clock, turns each flag off once its time is reached, and
 * stopAndRemoveAllEvent turns every active flag off at once. Until setStage supplies a stage, no
 * item can be used.
 */
package com.velvovan.prettytemplate;

import com.velvovan.dcgt.STAGE_STATE;
import com.velvovan.dcgt.storage.dcprofile.DCProfile;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;

import java.util.HashMap;

public class PrettyConsumableItemController {
	public static final String SPAWN_BOOST_KEY = "SpawnBoostCountKey";
	public static final String STAFF_BOOST_KEY = "StaffBoostCountKey";
	public static final String WILD_CARD_KEY = "WildCardFacilityCountKey";
	static final String PROFILE_KEY = "ConsumableItems";
	public static float ITEM_DURATION = 30.0f;

	private static PrettyConsumableItemController sManager;
	protected PrettyStage mStage;
	/**
	 * Maps each active item key to the stage time at which its effect ends. A key is present only
	 * while its effect runs, which also stops the same item from being used twice at once.
	 */
	protected HashMap<String, Float> mEvents = new HashMap<String, Float>();
	private NSMutableDictionary mNoProfileDict = new NSMutableDictionary();

	public static synchronized PrettyConsumableItemController sharedManager() {
		if (sManager == null) sManager = new PrettyConsumableItemController();
		return sManager;
	}

	public static synchronized void releaseManager() {
		sManager = null;
	}

	public static PrettyStage runningStage() {
		return sManager == null ? null : sManager.mStage;
	}

	public static void resumeStageTime() {
		PrettyStage s = runningStage();
		if (s != null) s.isPlayingAnimation = false;
	}

	public void setStage(PrettyStage stage) {
		mStage = stage;
	}

	protected NSMutableDictionary itemDict() {
		DCProfile p = DCProfileManager.sharedManager().getCurrentProfile();
		return p == null ? mNoProfileDict : p.dictForKey(PROFILE_KEY);
	}

	public synchronized int itemCountForKey(String key) {
		NSNumber n = (NSNumber)itemDict().objectForKey(key);
		return n == null ? 0 : n.intValue();
	}

	public synchronized void addItemCountForKey(String key, int count) {
		// The count is clamped at zero: a count of 2 plus -5 stores 0, not -3.
		itemDict().setObject(NSNumber.numberWithInt(Math.max(0, itemCountForKey(key) + count)), key);
	}

	public boolean isItemActive(String key) {
		return mEvents.containsKey(key);
	}

	public boolean useItem(String key) {
		if (mStage == null || mStage.stageState != STAGE_STATE.STAGE_STARTED
				|| isItemActive(key) || itemCountForKey(key) <= 0) return false;
		addItemCountForKey(key, -1);
		DCProfileManager.sharedManager().saveAllProfiles();
		// Example: an item used at stage time 12 with the default duration of 30 expires at 42.
		mEvents.put(key, mStage.stageTime + ITEM_DURATION);
		setEffect(key, true);
		return true;
	}

	public void update(float stageTime) {
		// Keys are copied first so that entries can be removed while iterating.
		for (String key : mEvents.keySet().toArray(new String[0])) {
			if (stageTime >= mEvents.get(key)) {
				mEvents.remove(key);
				setEffect(key, false);
			}
		}
	}

	public void stopAndRemoveAllEvent() {
		for (String key : mEvents.keySet().toArray(new String[0])) setEffect(key, false);
		mEvents.clear();
	}

	protected void setEffect(String key, boolean on) {
		if (mStage == null) return;
		if (key.equals(SPAWN_BOOST_KEY)) mStage.isSpawnBoostActive = on;
		else if (key.equals(WILD_CARD_KEY)) mStage.isWildCardActive = on;
		else if (key.equals(STAFF_BOOST_KEY)) mStage.isStaffBoostActive = on;
	}
}
