/*
 * Sets the game-wide settings in GameSetting before the app context is passed in, the final step:
 * class and layout prefixes, point names, starting coins, daily rewards, and HD/LD asset
 * detection.
 */
package com.dalmevia.GarfieldDiner;

import android.content.Context;

import com.velvovan.dcgt.GameSetting;
import com.velvovan.utilities.Utilities;

public class FruitGameSetting extends GameSetting {
	public final static int PROFILE_NAME_LENGTH = 15;
	public final static  String TJ_FINISH_DAY_5 = "TJ_FINISH_DAY_5";
	/**
	 * Starts at -1, which means no bonus cycle is recorded.
	 */
	public static int bouns_gotten_cycle = -1;
	public final static String TJ_REACH_LV_4_TO_UNLOCK_IRMA = "TJ_REACH_LV_4_TO_UNLOCK_IRMA";
	
	public static void init(Context ctx) {
		
		GameSetting.CLASS_PREFIX = "com.dalmevia.GarfieldDiner.Fruit";
		GameSetting.LAYOUT_PREFIX = "fruit";
		GameSetting.setGamePointName("Garfield Point", "Garfield Points");
		GameSetting.BEGINING_FREE_COINS = 50;
		GameSetting.TIME_OF_ONE_DAY = 150;
		GameSetting.USING_DAILY_REWARDS = true;
		GameSetting.DETECT_HD = true;
		GameSetting.USING_HD_ASSETS = true;
		// HD asset size is 800x480, and LD detection and assets are turned off.
		GameSetting.DEFINED_HD_WIDTH = 800;
		GameSetting.DEFINED_HD_HEIGHT = 480;
		GameSetting.DEFINED_HD_MEMORY = 300000.f;
		GameSetting.DETECT_LD = false;
		GameSetting.USING_LD_ASSETS = false;
		GameSetting.DEFINED_LD_WIDTH = 320;
		GameSetting.DEFINED_LD_HEIGHT = 240;
		// the user's preferred resolution is not used on Kindle Fire
		GameSetting.USING_USER_PREFER_RESOLUTION = true;
		if (Utilities.isKindleFire()) {
			GameSetting.USING_USER_PREFER_RESOLUTION = false;
		}
		// Set last, after every static setting is in place.
		GameSetting.setContext(ctx);
	}
}
