package com.velvovan.dcgt;

import com.velvovan.iPhoneToAndroid.NSDictionary;

/** Display texts from assets Localizable.plist; a key with no text shows as itself. */
public class Localization {
	private static NSDictionary sLabels;

	/** (Re)reads Localizable.plist; RootActivity calls it at start. */
	public static void load() {
		sLabels = NSDictionary.dictionaryWithContentsOfFile("Localizable.plist");
	}

	public static String localizingLabel(String key) {
		if (sLabels == null)
			load();
		Object text = sLabels == null ? null : sLabels.objectForKey(key);
		return text instanceof String ? (String)text : key;
	}
}
