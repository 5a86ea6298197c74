/*
 * Holds one daily reward as a type, money by default, and an amount.
 */
package com.velvovan.dcgt.dailyRewards;

public class DAILY_REWARDS {
	public DAILY_REWARDS_TYPE type = DAILY_REWARDS_TYPE.DAILY_REWARDS_MONEY;
	public int value;
}
