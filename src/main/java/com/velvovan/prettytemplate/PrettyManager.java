/*
 * Singleton that caches parsed DNA plists by file name and reads the current level from the active
 * profile.
 */
package com.velvovan.prettytemplate;

import java.util.HashMap;

import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.storage.dcprofile.DCProfile;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.iPhoneToAndroid.AutoClass;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;

public class PrettyManager {
	private static PrettyManager sManager;
	protected final HashMap<String, NSDictionary> mDNACache = new HashMap<String, NSDictionary>();

	public static synchronized PrettyManager sharedManager() {
		if (sManager == null)
			sManager = (PrettyManager) AutoClass.newInstance("com.velvovan.prettytemplate.PrettyManager");
		return sManager;
	}

	public NSDictionary getDNADict(String plistName) {
		NSDictionary d = mDNACache.get(plistName);
		if (d == null) {
			d = NSDictionary.dictionaryWithContentsOfFile(plistName);
			// A failed load is not cached, so a missing plist is read again on every call and
			// returns null.
			if (d != null)
				mDNACache.put(plistName, d);
		}
		return d;
	}

	public int getCurrentLevel() {
		DCProfile p = DCProfileManager.sharedManager().getCurrentProfile();
		// The level is read from the path built from PrettyStage.profileKey(1).
		Object l = p == null ? null : p.dict().getData(String.format("%s/level", PrettyStage.profileKey(1)));
		// With no profile or no stored level, the result is level 1.
		return l instanceof NSNumber ? ((NSNumber) l).intValue() : 1;
	}

	public String getProfileVersion() {
		return "1.0.0";
	}

	public String getGamePointSingularName() {
		return GameSetting.GAMEPOINT_SINGULARNAME;
	}

	public String getGamePointPluralName() {
		return GameSetting.GAMEPOINT_PLURALNAME;
	}
}
