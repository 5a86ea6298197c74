/*
 * Holds the device-wide dictionary that DCProfileManager writes to the system plist, separate from
 * any player profile.
 */
package com.velvovan.dcgt.storage.dcprofile;

import com.velvovan.iPhoneToAndroid.NSMutableDictionary;

public class DCSystemProfile {
	private final NSMutableDictionary mDict;

	DCSystemProfile(NSMutableDictionary dict) { mDict = dict; }

	public NSMutableDictionary dict() { return mDict; }
}
