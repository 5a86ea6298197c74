/*
 * Tracks the day's quests, read from the Quests.plist data dictionary, against the stage's daily
 * counters, and records finished quests in the current profile. refreshActiveQuests fills the
 * active list and updateProgress copies the counters into each quest. updateCurrentQuests pays out
 * and removes quests that are met, and dayEnded runs that, notifies about leftovers and reloads
 * the list. Quests stored under CompletedQuests in the current profile are skipped whenever the
 * list is reloaded.
 */
package com.velvovan.prettytemplate.QuestSystem;

import com.velvovan.dcgt.storage.dcprofile.DCProfile;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.iPhoneToAndroid.AutoClass;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSMutableArray;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.prettytemplate.PrettyManager;
import com.velvovan.prettytemplate.PrettyStage;

import java.util.Vector;

public class QuestController {
	public static final String QUESTS_FILE = "Quests.plist";
	static final String COMPLETED_KEY = "CompletedQuests";
	/**
	 * showNotification loads this class by name and passes one boolean constructor argument.
	 */
	static final String NOTIFICATION_CLASS = "com.velvovan.prettytemplate.QuestSystem.PrettyQuestNotification";

	protected PrettyStage mStage;
	protected Vector<QuestItem> mActiveQuests = new Vector<QuestItem>();

	public QuestController(PrettyStage stage) {
		mStage = stage;
		refreshActiveQuests();
	}

	public Vector<QuestItem> getActiveQuests() {
		updateProgress();
		return mActiveQuests;
	}

	static NSMutableDictionary completedDict() {
		DCProfile p = DCProfileManager.sharedManager().getCurrentProfile();
		// This returns null when there is no current profile. Callers then treat every quest as
		// not completed and skip recording.
		return p == null ? null : p.dictForKey(COMPLETED_KEY);
	}

	public static boolean isQuestCompleted(String questId) {
		NSMutableDictionary d = completedDict();
		return d != null && d.objectForKey(questId) != null;
	}

	public void refreshActiveQuests() {
		mActiveQuests.clear();
		NSDictionary data = PrettyManager.sharedManager().getDNADict(QUESTS_FILE);
		NSMutableArray quests = (NSMutableArray)data.objectForKey("quests");
		NSNumber max = data.getNSNumber("maxActive");
		for (Object o : quests) {
			// maxActive caps how many uncompleted quests are taken, in file order. For example,
			// with max 3 and the second quest completed, the first, third and fourth quests are
			// loaded. When the key is missing there is no cap.
			if (max != null && mActiveQuests.size() >= max.intValue()) break;
			QuestItem q = new QuestItem((NSDictionary)o);
			if (!isQuestCompleted(q.questId)) mActiveQuests.add(q);
		}
		updateProgress();
	}

	protected int counterForType(String type) {
		// served adds normal and perfect users, so a perfect service advances both served and
		// perfect quests. Unknown types stay at 0 and are met only when goal is 0 or less.
		if (type.equals("served")) return mStage.todayNormalFacilityUser + mStage.todayPerfectFacilityUser;
		if (type.equals("perfect")) return mStage.todayPerfectFacilityUser;
		if (type.equals("money")) return Math.round(mStage.todayMoney);
		return 0;
	}

	protected void updateProgress() {
		for (QuestItem q : mActiveQuests) q.progress = counterForType(q.type);
	}

	public void updateCurrentQuests() {
		updateProgress();
		// The loop iterates over a copy because met quests are removed from mActiveQuests inside
		// it.
		for (QuestItem q : new Vector<QuestItem>(mActiveQuests)) {
			if (!q.isMet()) continue;
			mActiveQuests.remove(q);
			NSMutableDictionary d = completedDict();
			// The quest is recorded as completed before the save, so the next refreshActiveQuests
			// skips it.
			if (d != null) d.setObject(NSNumber.numberWithBoolean(true), q.questId);
			showNotification(true);
			mStage.parseReward(q.rewardCommand, NSNumber.numberWithInt(q.rewardQty));
			DCProfileManager.sharedManager().saveAllProfiles();
		}
	}

	public void dayEnded() {
		updateCurrentQuests();
		// A single failure notification covers every unmet quest, whatever their count, and then
		// the list is rebuilt from the file.
		if (!mActiveQuests.isEmpty()) showNotification(false);
		refreshActiveQuests();
	}

	protected PrettyQuestNotification showNotification(boolean success) {
		return (PrettyQuestNotification)AutoClass.newInstance(NOTIFICATION_CLASS,
				new Class<?>[] {boolean.class}, new Object[] {Boolean.valueOf(success)});
	}
}
