/*
 * Keeps the game point balance as an integer under "gamePoint" in the system profile, so it is
 * shared by all player profiles, and writes every change to disk at once.
 */
package com.velvovan.gamepointmanager;

import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;

public class GamePointManager {
	static final String KEY = "gamePoint";
	private static GamePointManager sManager;

	public static synchronized GamePointManager sharedManager() {
		if (sManager == null)
			sManager = new GamePointManager();
		return sManager;
	}

	public synchronized int gamePoint() {
		NSNumber n = (NSNumber)dict().objectForKey(KEY);
		return n == null ? 0 : n.intValue();
	}

	/**
	 * A missing entry reads as 0, so a first addGamePoint(10) stores 10; spendGamePoint passes the
	 * negated amount through here.
	 */
	public synchronized void addGamePoint(int points) {
		dict().setObject(new NSNumber(gamePoint() + points), KEY);
		DCProfileManager.sharedManager().saveAllProfiles();
	}

	public synchronized void spendGamePoint(int points) {
		addGamePoint(-points);
	}

	private NSMutableDictionary dict() {
		return DCProfileManager.sharedManager().getSystemProfile().dict();
	}
}
