/*
 * Looks up label text in Localizable.plist, loaded on first use, and returns the key itself when
 * there is no String entry for it.
 */
package com.velvovan.dcgt;

import com.velvovan.iPhoneToAndroid.NSDictionary;

public class Localization {
	private static NSDictionary sLabels;

	public static void load() {
		sLabels = NSDictionary.dictionaryWithContentsOfFile("Localizable.plist");
	}

	public static String localizingLabel(String key) {
		// If loading returns null, each later call tries the load again.
		if (sLabels == null)
			load();
		Object text = sLabels == null ? null : sLabels.objectForKey(key);
		return text instanceof String ? (String)text : key;
	}
}
