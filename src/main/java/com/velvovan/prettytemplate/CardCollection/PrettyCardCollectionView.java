/*
 * An overlay that lays out every card listed under "cards" in Cards.plist as a grid, using the
 * card's picture when its level is unlocked in the current profile and a locked picture otherwise.
 * Unlock state lives in the profile's "UnlockedCards" dictionary, keyed by the level as a string;
 * markUnlocked sets it and saves all profiles. Closing the overlay resumes stage time.
 */
package com.velvovan.prettytemplate.CardCollection;

import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.storage.dcprofile.DCProfile;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSMutableArray;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.prettytemplate.DialogueView;
import com.velvovan.prettytemplate.OverlayLayer;
import com.velvovan.prettytemplate.PrettyConsumableItemController;
import com.velvovan.prettytemplate.PrettyManager;

import org.cocos2d.types.CGSize;

public class PrettyCardCollectionView extends OverlayLayer {
	public static final String CARDS_FILE = "Cards.plist";
	public static final String LOCKED_PICTURE = "gd_card_locked.png";
	static final String UNLOCKED_KEY = "UnlockedCards";
	/**
	 * Public and mutable; showView reads it for both the column count and the row calculation.
	 */
	public static int COLUMNS = 4;

	public PrettyCardCollectionView() {
	}

	public static NSMutableArray cards() {
		return (NSMutableArray)PrettyManager.sharedManager().getDNADict(CARDS_FILE).objectForKey("cards");
	}

	/**
	 * Each card must hold a numeric "level", or this throws.
	 */
	static int levelOf(Object card) {
		return ((NSNumber)((NSDictionary)card).objectForKey("level")).intValue();
	}

	/**
	 * Returns the picture of the first card with that level, or null when none matches.
	 */
	public static String cardUnlockedAtLevel(int level) {
		for (Object c : cards())
			if (levelOf(c) == level) return (String)((NSDictionary)c).objectForKey("picture");
		return null;
	}

	/**
	 * Null when there is no current profile, which makes every card read as locked and
	 * markUnlocked do nothing.
	 */
	static NSMutableDictionary unlockedDict() {
		DCProfile p = DCProfileManager.sharedManager().getCurrentProfile();
		return p == null ? null : p.dictForKey(UNLOCKED_KEY);
	}

	public static boolean isCardUnlocked(int level) {
		NSMutableDictionary d = unlockedDict();
		return d != null && d.objectForKey(String.valueOf(level)) != null;
	}

	public static void markUnlocked(int level) {
		NSMutableDictionary d = unlockedDict();
		if (d == null) return;
		d.setObject(NSNumber.numberWithBoolean(true), String.valueOf(level));
		DCProfileManager.sharedManager().saveAllProfiles();
	}

	public void showView() {
		CGSize s = GameUnit.getDeviceScreenSize();
		DCSprite bg = new DCSprite("gd_bg2.png");
		bg.setAnchorPoint(0.5f, 0.5f);
		bg.setPosition(s.width / 2, s.height / 2);
		addChild(bg);
		NSMutableArray cards = cards();
		// Ceiling division, e.g. 10 cards in 4 columns gives 3 rows.
		int rows = (cards.count() + COLUMNS - 1) / COLUMNS;
		for (int i = 0; i < cards.count(); i++) {
			NSDictionary c = (NSDictionary)cards.objectAtIndex(i);
			int level = levelOf(c);
			DCSprite card = new DCSprite(isCardUnlocked(level) ? (String)c.objectForKey("picture") : LOCKED_PICTURE);
			card.setAnchorPoint(0.5f, 0.5f);
			// Row 0 sits at the top, e.g. card 5 with 3 rows lands in column 1 at x = width × 1.5
			// / 4 and row 1 at y = height × (3 − 1 − 0.5) / 3 = height × 0.5.
			card.setPosition(s.width * (i % COLUMNS + 0.5f) / COLUMNS, s.height * (rows - i / COLUMNS - 0.5f) / rows);
			card.setTag(level);
			addChild(card, 1);
		}
		setIsTouchEnabled(true);
		// z 1 << 30 is above StageViewController's layers at 1 << 29 and 1 << 29 + 1.
		DialogueView.overlayParent().addChild(this, 1 << 30);
	}

	@Override
	protected void closed() {
		PrettyConsumableItemController.resumeStageTime();
	}
}
