package com.dalmevia.GarfieldDiner;

import com.velvovan.dcgt.dailyRewards.DAILY_REWARDS;
import com.velvovan.dcgt.dailyRewards.DAILY_REWARDS_TYPE;
import com.velvovan.dcgt.dailyRewards.DailyRewardsManager;

import java.util.HashMap;
import java.util.Map;

import muneris.android.core.Muneris;

public class FruitDailyRewardsManager extends DailyRewardsManager
{

	@Override
	public long getDailyRewardsInterval()
	{
		// 82,800,000 ms, which still fits in an int.
		return 23 * 60 * 60 * 1000;	//23 hrs
	}

	/**
	 * Reward by position in the cycle (day % cycle days):
	 * 1: 1000 money
	 * 2: 5 Garfield Points
	 * 3: loyalty bonus points if not yet earned, otherwise 2000 money
	 * 4: 3000 money
	 * 0: Garfield Points, starting at 5 and rising by 2 each cycle, at most 10
	 * @param day
	 * @return the reward for the given day
	 */
	@Override
	public DAILY_REWARDS dailyRewardsForDay(int day)
	{	
		DAILY_REWARDS reward = new DAILY_REWARDS();
		reward.type = DAILY_REWARDS_TYPE.DAILY_REWARDS_MONEY;
		reward.value = 0;
		
		// Position 0 is the last day of each cycle. Positions with no case keep money with value
		// 0.
		switch((day % getDailyRewardsCycleDays()))
		{
		case 0:
			reward.type = DAILY_REWARDS_TYPE.DAILY_REWARDS_POINT;
			// With a 5 day cycle, days 5, 10, 15 and 20 give 5, 7, 9, and then 11 capped to 10.
			reward.value = Math.min(10, 5 + (((day - 1) / getDailyRewardsCycleDays()) * 2));
			break;
		case 1:
			reward.value = 1000;
			break;
		case 2:
			reward.type = DAILY_REWARDS_TYPE.DAILY_REWARDS_POINT;
			reward.value = 5;
			break;
		case 3:
			// Also needs played_other_version(). A loyalty level outside 1 to 5 gives points of
			// value 0.
			if(FruitPrettyManager.played_other_version() && !FruitPrettyManager.hasEarnedLoyaltyDailyBonus())
			{
				reward.type = DAILY_REWARDS_TYPE.DAILY_REWARDS_POINT;
				switch(FruitPrettyManager.getPlayerLoyalty())
				{
					case 1: reward.value = 50; break;
					case 2: reward.value = 150; break;
					case 3: reward.value = 300; break;
					case 4: reward.value = 500; break;
					case 5: reward.value = 700; break;
					default: break;
				}
				break;
			}
			else
			{
				reward.value = 2000;
			}
			break;
		case 4:
			reward.value = 3000;
			break;
		default: break;
		}
		
		final Map<String, String> para = new HashMap<String, String>();
        // Gives values such as "3, $2000" or "10, 7 Garfield Points", and logs on every call.
        para.put("Day & Rewards", String.format("%d, %s", day, reward.type == DAILY_REWARDS_TYPE.DAILY_REWARDS_POINT ? 
        															reward.value + " Garfield Points" : "$" + reward.value));
		Muneris.logEvent("Daily Rewards", para);
        
		return reward;
	}

}
