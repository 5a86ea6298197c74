/*
 * Tracks the daily reward cycle in the system profile. It stores the last collected day number and
 * the time of collection, and allows a new collection once one interval has passed since then.
 * Money rewards go to the running stage, or are parked as pending money in a profile when no stage
 * is given. Stage code later drains that money through takePendingStageMoney. Collecting saves all
 * profiles and posts UPDATED_NOTIFICATION so views refresh.
 */
package com.velvovan.dcgt.dailyRewards;

import com.velvovan.dcgt.storage.dcprofile.DCProfile;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.iPhoneToAndroid.AutoClass;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNotificationCenter;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.prettytemplate.PrettyStage;
import com.velvovan.utilities.Utilities;

public class DailyRewardsManager {
	public static final String UPDATED_NOTIFICATION = "DailyRewardsManagerUpdatedNotification";
	public static final String LAST_DAY_KEY = "DailyRewardsLastDay", LAST_TIME_KEY = "DailyRewardsLastTime";
	public static final String PENDING_STAGE_MONEY_KEY = "PendingStageMoney";

	private static DailyRewardsManager sManager;
	/**
	 * Set once checkDailyRewards has run. The view controller shows a connecting state until then.
	 */
	boolean mChecked;

	/**
	 * Lazily creates the single shared instance through AutoClass. The method is synchronized so
	 * concurrent first calls make only one.
	 */
	public static synchronized DailyRewardsManager sharedManager() {
		if (sManager == null)
			sManager = (DailyRewardsManager)AutoClass.newInstance("com.velvovan.dcgt.dailyRewards.DailyRewardsManager");
		return sManager;
	}

	public long getDailyRewardsInterval() {
		// 86,400,000 ms, which is one day.
		return 24L * 60 * 60 * 1000;
	}

	public int getDailyRewardsCycleDays() {
		return 5;
	}

	/**
	 * Every day gives 1000 money here, whatever the day number.
	 */
	public DAILY_REWARDS dailyRewardsForDay(int day) {
		DAILY_REWARDS r = new DAILY_REWARDS();
		r.value = 1000;
		return r;
	}

	private NSMutableDictionary dict() {
		return DCProfileManager.sharedManager().getSystemProfile().dict();
	}

	/**
	 * Returns 0 before the first collection, so the first reward collected is day 1.
	 */
	public int getLastRewardDay() {
		NSNumber n = (NSNumber)dict().objectForKey(LAST_DAY_KEY);
		return n == null ? 0 : n.intValue();
	}

	/**
	 * Milliseconds left until the next reward, zero or negative when it is due. It is 0 when
	 * nothing was ever collected. Example: a reward collected 20 hours ago leaves 86,400,000 minus
	 * 72,000,000, which is 14,400,000 ms.
	 */
	long timeUntilNextReward() {
		NSNumber t = (NSNumber)dict().objectForKey(LAST_TIME_KEY);
		return t == null ? 0 : t.longValue() + getDailyRewardsInterval() - System.currentTimeMillis();
	}

	public boolean canCollectDailyRewards() {
		return timeUntilNextReward() <= 0;
	}

	public boolean getHaveInternetConnection() {
		return Utilities.haveInternetConnection();
	}

	public void checkDailyRewards() {
		mChecked = true;
		NSNotificationCenter.defaultCenter().postNotification(UPDATED_NOTIFICATION, this, null);
	}

	/**
	 * Returns false and changes nothing when the reward is not due yet.
	 */
	public boolean collectDailyRewardsWithPrettyStage(PrettyStage stage) {
		if (!canCollectDailyRewards())
			return false;
		// Day numbers keep counting past the cycle length, for example 6 after 5. The view works
		// out the cycle window from this count.
		int day = getLastRewardDay() + 1;
		DAILY_REWARDS r = dailyRewardsForDay(day);
		if (r.type == DAILY_REWARDS_TYPE.DAILY_REWARDS_POINT)
			GamePointManager.sharedManager().addGamePoint(r.value);
		else if (stage != null)
			stage.addMoney(r.value);
		else
			addPendingStageMoney(r.value);
		// Day and time are stored, profiles are saved, and the update is then broadcast, so
		// listeners see the saved state.
		dict().setObject(NSNumber.numberWithInt(day), LAST_DAY_KEY);
		dict().setObject(NSNumber.numberWithInt(System.currentTimeMillis()), LAST_TIME_KEY);
		DCProfileManager.sharedManager().saveAllProfiles();
		checkDailyRewards();
		return true;
	}

	/**
	 * Pending money goes to the current profile when there is one, otherwise to the system
	 * profile.
	 */
	private static NSMutableDictionary pendingDict() {
		DCProfile p = DCProfileManager.sharedManager().getCurrentProfile();
		return p != null ? p.dict() : DCProfileManager.sharedManager().getSystemProfile().dict();
	}

	private void addPendingStageMoney(int money) {
		NSNumber old = (NSNumber)pendingDict().objectForKey(PENDING_STAGE_MONEY_KEY);
		pendingDict().setObject(NSNumber.numberWithInt((old == null ? 0 : old.intValue()) + money), PENDING_STAGE_MONEY_KEY);
	}

	/**
	 * Drains both the system and the current profile, since money may have been parked in either
	 * one. The returned total is removed from both.
	 */
	public static int takePendingStageMoney() {
		DCProfile p = DCProfileManager.sharedManager().getCurrentProfile();
		return takeMoney(DCProfileManager.sharedManager().getSystemProfile().dict()) + (p != null ? takeMoney(p.dict()) : 0);
	}

	/**
	 * Returns the stored amount, or 0 when there is none, and removes the key either way.
	 */
	private static int takeMoney(NSMutableDictionary d) {
		NSNumber n = (NSNumber)d.objectForKey(PENDING_STAGE_MONEY_KEY);
		d.removeObjectForKey(PENDING_STAGE_MONEY_KEY);
		return n == null ? 0 : n.intValue();
	}
}
