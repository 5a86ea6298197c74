/*
 * A named player profile whose dictionary DCProfileManager saves as the profile's "data" entry.
 */
package com.velvovan.dcgt.storage.dcprofile;

import com.velvovan.iPhoneToAndroid.NSMutableDictionary;

public class DCProfile {
	public String name;
	private final NSMutableDictionary mDict;

	/**
	 * Package-private, so only the profile manager's package creates profiles.
	 */
	DCProfile(String name, NSMutableDictionary dict) {
		this.name = name;
		mDict = dict;
	}

	public NSMutableDictionary dict() { return mDict; }

	/** The dictionary stored under key, made and stored the first time. */
	public NSMutableDictionary dictForKey(String key) {
		// A value under key that is not a dictionary fails this cast with ClassCastException.
		NSMutableDictionary d = (NSMutableDictionary)mDict.objectForKey(key);
		if (d == null)
			mDict.setObject(d = new NSMutableDictionary(), key);
		return d;
	}
}
