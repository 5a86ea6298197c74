/*
 * Static settings shared across the process: point names, starting coins, day length, daily-reward
 * use, HD and LD detection flags with their defined resolutions, a shared Android Context, and
 * class lookup by prefix.
 */
package com.velvovan.dcgt;

import android.content.Context;

import com.velvovan.dcgt.gamesystem.GameUnit;

public class GameSetting {
	public static String CLASS_PREFIX = "";
	public static String LAYOUT_PREFIX = "";
	public static String GAMEPOINT_SINGULARNAME = "Point";
	public static String GAMEPOINT_PLURALNAME = "Points";
	public static int BEGINING_FREE_COINS = 0;
	public static float TIME_OF_ONE_DAY = 150;
	public static boolean USING_DAILY_REWARDS = false;
	public static boolean DETECT_HD = false;
	public static boolean USING_HD_ASSETS = false;
	public static int DEFINED_HD_WIDTH = 800;
	public static int DEFINED_HD_HEIGHT = 480;
	public static float DEFINED_HD_MEMORY = 0;
	public static boolean DETECT_LD = false;
	public static boolean USING_LD_ASSETS = false;
	public static int DEFINED_LD_WIDTH = 320;
	public static int DEFINED_LD_HEIGHT = 240;
	public static boolean USING_USER_PREFER_RESOLUTION = false;

	private static Context sContext;

	public static void setGamePointName(String singular, String plural) {
		GAMEPOINT_SINGULARNAME = singular;
		GAMEPOINT_PLURALNAME = plural;
	}

	public static void setContext(Context context) { sContext = context; }

	public static Context getContext() { return sContext; }

	/**
	 * A class found under CLASS_PREFIX plus the simple name wins over the fallback name; if
	 * neither exists a RuntimeException is thrown with the cause attached.
	 */
	public static Class<?> getClassByName(String simpleName, String fallbackClassName) {
		try {
			return Class.forName(CLASS_PREFIX + simpleName);
		} catch (ClassNotFoundException e) {
			try {
				return Class.forName(fallbackClassName);
			} catch (ClassNotFoundException e2) {
				throw new RuntimeException("No class " + fallbackClassName, e2);
			}
		}
	}

	public static boolean getSDHDInOneAndIsHD() {
		// True only when HD detection and HD assets are both on and GameUnit reports HD in use.
		return DETECT_HD && USING_HD_ASSETS && GameUnit.isUsingHD();
	}
}
