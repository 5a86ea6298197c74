/*
 * Adds writes to NSDictionary; storing null removes the key, so setObject never leaves a null
 * entry.
 */
package com.velvovan.iPhoneToAndroid;

public class NSMutableDictionary extends NSDictionary {
	public void setObject(Object value, String key) {
		if (value == null)
			mDict.remove(key);
		else
			mDict.put(key, value);
	}

	public void removeObjectForKey(String key) { mDict.remove(key); }
}
