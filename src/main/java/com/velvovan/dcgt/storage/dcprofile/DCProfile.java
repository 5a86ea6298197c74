package com.velvovan.dcgt.storage.dcprofile;

import com.velvovan.iPhoneToAndroid.NSMutableDictionary;

/** A player's profile: a name and the player's saved data. */
public class DCProfile {
	public String name;
	private final NSMutableDictionary mDict;

	DCProfile(String name, NSMutableDictionary dict) {
		this.name = name;
		mDict = dict;
	}

	public NSMutableDictionary dict() { return mDict; }
}
