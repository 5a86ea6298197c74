package com.velvovan.prettytemplate;

import com.velvovan.dcgt.STAGE_STATE;
import com.velvovan.dcgt.storage.dcprofile.DCProfile;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;

import java.util.HashMap;

/**
 * Consumable items (spawn boost, staff boost, wild card). Counts live in the current profile's
 * dict; using one turns its effect on the stage on for ITEM_DURATION seconds of stage time.
 */
public class PrettyConsumableItemController {
	public static final String SPAWN_BOOST_KEY = "SpawnBoostCountKey";
	public static final String STAFF_BOOST_KEY = "StaffBoostCountKey";
	public static final String WILD_CARD_KEY = "WildCardFacilityCountKey";
	static final String PROFILE_KEY = "ConsumableItems";
	public static float ITEM_DURATION = 30.0f;

	private static PrettyConsumableItemController sManager;
	protected PrettyStage mStage;
	// Running effects: item key -> stage time at which it ends.
	protected HashMap<String, Float> mEvents = new HashMap<String, Float>();
	private NSMutableDictionary mNoProfileDict = new NSMutableDictionary();

	public static synchronized PrettyConsumableItemController sharedManager() {
		if (sManager == null) sManager = new PrettyConsumableItemController();
		return sManager;
	}

	public static synchronized void releaseManager() {
		sManager = null;
	}

	/** The stage of the running game, or null (menu, or after quitGame released the manager). */
	public static PrettyStage runningStage() {
		return sManager == null ? null : sManager.mStage;
	}

	/** Lets stage time run again after a view that froze it (card collection). */
	public static void resumeStageTime() {
		PrettyStage s = runningStage();
		if (s != null) s.isPlayingAnimation = false;
	}

	public void setStage(PrettyStage stage) {
		mStage = stage;
	}

	protected NSMutableDictionary itemDict() {
		DCProfile p = DCProfileManager.sharedManager().getCurrentProfile();
		if (p == null) return mNoProfileDict;
		NSMutableDictionary d = (NSMutableDictionary)p.dict().objectForKey(PROFILE_KEY);
		if (d == null) {
			d = new NSMutableDictionary();
			p.dict().setObject(d, PROFILE_KEY);
		}
		return d;
	}

	public synchronized int itemCountForKey(String key) {
		NSNumber n = (NSNumber)itemDict().objectForKey(key);
		return n == null ? 0 : n.intValue();
	}

	public synchronized void addItemCountForKey(String key, int count) {
		itemDict().setObject(NSNumber.numberWithInt(Math.max(0, itemCountForKey(key) + count)), key);
	}

	public boolean isItemActive(String key) {
		return mEvents.containsKey(key);
	}

	/** Uses one item while the day runs and its effect is off; true when it was used. */
	public boolean useItem(String key) {
		if (mStage == null || mStage.stageState != STAGE_STATE.STAGE_STARTED
				|| isItemActive(key) || itemCountForKey(key) <= 0) return false;
		addItemCountForKey(key, -1);
		DCProfileManager.sharedManager().saveAllProfiles();
		mEvents.put(key, mStage.stageTime + ITEM_DURATION);
		setEffect(key, true);
		return true;
	}

	/** Ends the effects whose time is up (the stage stops them all at day end). */
	public void update(float stageTime) {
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
