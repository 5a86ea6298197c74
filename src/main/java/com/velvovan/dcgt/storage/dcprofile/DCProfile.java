package com.velvovan.dcgt.storage.dcprofile;

import com.velvovan.iPhoneToAndroid.NSMutableDictionary;

public class DCProfile {
	public String name;
	private final NSMutableDictionary mDict;

	DCProfile(String name, NSMutableDictionary dict) {
		this.name = name;
		mDict = dict;
	}

	public NSMutableDictionary dict() { return mDict; }
}
