/*
 * Holds one quest entry parsed from a plist dictionary, plus the progress value that
 * QuestController writes. It also formats the progress and reward text for display.
 */
package com.velvovan.prettytemplate.QuestSystem;

import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;

public class QuestItem {
	public String questId, desc, type, rewardCommand, rewardDesc;
	public int goal, rewardQty, progress;

	public QuestItem(NSDictionary d) {
		questId = (String)d.objectForKey("id");
		desc = (String)d.objectForKey("desc");
		type = (String)d.objectForKey("type");
		// goal and qty are unboxed directly, so an entry that lacks either one throws here.
		goal = ((NSNumber)d.objectForKey("goal")).intValue();
		rewardCommand = (String)d.objectForKey("reward");
		rewardQty = ((NSNumber)d.objectForKey("qty")).intValue();
		rewardDesc = (String)d.objectForKey("rewardDesc");
	}

	public boolean isMet() {
		return progress >= goal;
	}

	public String getProgressText() {
		// Progress is clamped so that overshoot reads as complete. For example, progress 7 with
		// goal 5 gives "5 / 5".
		return Math.min(progress, goal) + " / " + goal;
	}

	public String getRewardText() {
		// Without rewardDesc the text falls back to quantity and command. For example, 50 and
		// money give "Reward: 50 money".
		return "Reward: " + (rewardDesc != null ? rewardDesc : rewardQty + " " + rewardCommand);
	}
}
