/*
 * A process-wide singleton that keeps the system profile and the list of player profiles in two
 * plist files in the app's files directory. The first sharedManager call runs loadAllProfiles,
 * which falls back to an empty system profile and no profiles when files are missing.
 * saveAllProfiles rewrites both files from memory, so callers change a profile's dictionary and
 * then save. The profiles file holds a "profiles" array of name/data dictionaries plus an optional
 * "currentProfile" name.
 */
package com.velvovan.dcgt.storage.dcprofile;

import android.content.Context;
import android.util.Log;

import com.velvovan.utilities.Utilities;
import com.velvovan.iPhoneToAndroid.NSMutableArray;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;

import java.io.File;

public class DCProfileManager {
	static final String SYSTEM_FILE = "SystemProfile.plist", PROFILES_FILE = "Profiles.plist";
	private static DCProfileManager sManager;

	private File mDir;
	private DCSystemProfile mSystemProfile;
	private final NSMutableArray mProfiles = new NSMutableArray();
	private DCProfile mCurrentProfile;

	public static synchronized DCProfileManager sharedManager() {
		if (sManager == null) {
			sManager = new DCProfileManager();
			sManager.loadAllProfiles();
		}
		return sManager;
	}

	public synchronized void loadAllProfiles() {
		Context ctx = Utilities.context();
		// Without a context mDir stays null, so nothing is read and every later save only logs a
		// warning.
		mDir = ctx == null ? null : ctx.getFilesDir();
		NSMutableDictionary sys = mDir == null ? null : NSMutableDictionary.dictionaryWithContentsOfFile(new File(mDir, SYSTEM_FILE));
		mSystemProfile = new DCSystemProfile(sys != null ? sys : new NSMutableDictionary());
		// The list and the current profile are cleared first, so a reload replaces the in-memory
		// state instead of adding to it.
		mProfiles.removeAllObjects();
		mCurrentProfile = null;
		NSMutableDictionary all = mDir == null ? null : NSMutableDictionary.dictionaryWithContentsOfFile(new File(mDir, PROFILES_FILE));
		if (all == null)
			return;
		Object list = all.objectForKey("profiles");
		if (list instanceof NSMutableArray)
			for (Object o : (NSMutableArray)list) {
				NSMutableDictionary p = (NSMutableDictionary)o;
				Object data = p.objectForKey("data");
				DCProfile profile = new DCProfile((String)p.objectForKey("name"),
						data instanceof NSMutableDictionary ? (NSMutableDictionary)data : new NSMutableDictionary());
				mProfiles.addObject(profile);
				// The current profile is matched by name; with duplicate names the last match
				// wins.
				if (profile.name != null && profile.name.equals(all.objectForKey("currentProfile")))
					mCurrentProfile = profile;
			}
	}

	public DCProfile getCurrentProfile() { return mCurrentProfile; }

	public DCSystemProfile getSystemProfile() { return mSystemProfile; }

	/**
	 * The new profile becomes current and both files are written at once; a name already in use is
	 * not checked.
	 */
	public synchronized DCProfile createProfile(String name) {
		mCurrentProfile = new DCProfile(name, new NSMutableDictionary());
		mProfiles.addObject(mCurrentProfile);
		saveAllProfiles();
		return mCurrentProfile;
	}

	public synchronized void saveAllProfiles() {
		if (mDir == null) {
			Log.w("DCProfileManager", "No files dir: profiles not saved");
			return;
		}
		mSystemProfile.dict().writeToFile(new File(mDir, SYSTEM_FILE));
		NSMutableDictionary all = new NSMutableDictionary();
		NSMutableArray list = new NSMutableArray();
		for (Object o : mProfiles) {
			NSMutableDictionary p = new NSMutableDictionary();
			p.setObject(((DCProfile)o).name, "name");
			p.setObject(((DCProfile)o).dict(), "data");
			list.addObject(p);
		}
		all.setObject(list, "profiles");
		// With no current profile the key is left out, so the next load starts with none.
		if (mCurrentProfile != null)
			all.setObject(mCurrentProfile.name, "currentProfile");
		all.writeToFile(new File(mDir, PROFILES_FILE));
	}
}
