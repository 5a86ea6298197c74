/*
 * A daily reward cell that overlays a red state label; updateRewardCell marks the cell as
 * collected, today or to come by comparing its index with the manager's last reward day.
 */
package com.dalmevia.GarfieldDiner;

import com.velvovan.dcgt.dailyRewards.DAILY_REWARDS;
import com.velvovan.dcgt.dailyRewards.DailyRewardsManager;
import com.velvovan.dcgt.dailyRewards.RewardCell;

import org.cocos2d.nodes.CCLabel;
import org.cocos2d.types.ccColor3B;

public class FruitRewardCell extends RewardCell {
	public static final int COLLECTED = 0, TODAY = 1, TO_COME = 2;
	protected CCLabel mStateLabel;
	protected int mState;

	public FruitRewardCell(String imageFile, int index, DAILY_REWARDS reward) {
		super(imageFile, index, reward);
		mStateLabel = CCLabel.makeLabel("", "Arial", 12);
		mStateLabel.setColor(ccColor3B.ccRED);
		mStateLabel.setPosition(getContentSize().width / 2, getContentSize().height / 2);
		addChild(mStateLabel, 2);
	}

	public void updateRewardCell() {
		DailyRewardsManager m = DailyRewardsManager.sharedManager();
		// Turns the last reward day into a 1-based day within the cycle: with a 7-day cycle and
		// last day 9, today is 9 % 7 + 1 = 3.
		int today = m.getLastRewardDay() % m.getDailyRewardsCycleDays() + 1;
		mState = mIndex < today ? COLLECTED : mIndex == today ? TODAY : TO_COME;
		// Cells still to come get an empty label; collected cells are drawn at half opacity, 128
		// of 255.
		mStateLabel.setString(mState == COLLECTED ? "Collected" : mState == TODAY ? "Today" : "");
		setOpacity(mState == COLLECTED ? 128 : 255);
	}
}
