/*
 * A reward cell sprite labelled with its day number and the reward it shows. setReward rewrites
 * the reward text, for example "$1000" for money or the amount plus the game point plural name for
 * points.
 */
package com.velvovan.dcgt.dailyRewards;

import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.prettytemplate.PrettyManager;

import org.cocos2d.nodes.CCLabel;
import org.cocos2d.types.ccColor3B;

public class RewardCell extends DCSprite {
	protected int mIndex;
	protected DAILY_REWARDS mReward;
	protected CCLabel mDayLabel, mRewardLabel;

	public RewardCell(String imageFile, int index, DAILY_REWARDS reward) {
		super(imageFile);
		mIndex = index;
		// Labels are placed from the sprite's own size: the day label at 80% of the height and the
		// reward label at 25%, both centred horizontally.
		float w = getContentSize().width, h = getContentSize().height;
		// The day text is fixed at construction. setReward changes only the reward label.
		mDayLabel = CCLabel.makeLabel("Day " + index, "Arial", 14);
		mDayLabel.setColor(ccColor3B.ccBLACK);
		mDayLabel.setPosition(w / 2, h * 0.8f);
		addChild(mDayLabel, 1);
		mRewardLabel = CCLabel.makeLabel("", "Arial", 12);
		mRewardLabel.setColor(ccColor3B.ccBLACK);
		mRewardLabel.setPosition(w / 2, h * 0.25f);
		addChild(mRewardLabel, 1);
		setReward(reward);
	}

	public void setReward(DAILY_REWARDS reward) {
		mReward = reward;
		// A null reward blanks the label, but the cell stays.
		if (reward == null)
			mRewardLabel.setString("");
		else if (reward.type == DAILY_REWARDS_TYPE.DAILY_REWARDS_MONEY)
			mRewardLabel.setString("$" + reward.value);
		else
			mRewardLabel.setString(reward.value + " " + PrettyManager.sharedManager().getGamePointPluralName());
	}
}
