/*
 * Loads named text styles once from TextFormats.plist into a map and hands out copies by name. The
 * singleton builds the map on first use, and releaseManager drops it so the next sharedManager
 * call reloads the file. If the file is missing the map stays empty and every lookup falls back to
 * the default style.
 */
package com.velvovan.text;

import android.util.Log;

import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSMutableArray;
import com.velvovan.iPhoneToAndroid.NSNumber;

import java.util.HashMap;

import org.cocos2d.types.ccColor3B;

public class TextFormatManager {
	private static TextFormatManager sManager;
	private final HashMap<String, TextFormat> mFormats = new HashMap<String, TextFormat>();

	public static synchronized TextFormatManager sharedManager() {
		if (sManager == null)
			sManager = new TextFormatManager();
		return sManager;
	}

	public static synchronized void releaseManager() { sManager = null; }

	private TextFormatManager() {
		NSDictionary all = NSDictionary.dictionaryWithContentsOfFile("TextFormats.plist");
		if (all == null)
			return;
		for (String key : all.allKeys()) {
			NSDictionary d = (NSDictionary)all.objectForKey(key);
			NSNumber size = d.getNSNumber("fontSize");
			// Colour defaults to white unless a color array gives red, green and blue as its first
			// three numbers. Size defaults to 16 when fontSize is absent, and the font to arial
			// when fontName is absent.
			ccColor3B color = new ccColor3B(255, 255, 255);
			if (d.objectForKey("color") instanceof NSMutableArray) {
				NSMutableArray c = (NSMutableArray)d.objectForKey("color");
				color = new ccColor3B(((NSNumber)c.objectAtIndex(0)).intValue(), ((NSNumber)c.objectAtIndex(1)).intValue(),
						((NSNumber)c.objectAtIndex(2)).intValue());
			}
			mFormats.put(key, new TextFormat((String)d.objectForKey("fontName", "arial"), size == null ? 16 : size.floatValue(), color));
		}
	}

	public TextFormat getTextFormat(String key) {
		TextFormat f = mFormats.get(key);
		if (f == null) {
			Log.w("TextFormatManager", "No text format " + key);
			// An unknown key gets a fresh arial 16 white style instead of null.
			return new TextFormat("arial", 16, new ccColor3B(255, 255, 255));
		}
		// The result is a new object with a new colour, so callers can change it without altering
		// the stored style.
		return new TextFormat(f.fontName, f.fontSize, new ccColor3B(f.color.r, f.color.g, f.color.b));
	}
}
