/*
 * A one-time dialog overlay. Its text for a key comes from Dialogues.plist, and hasDialogue is
 * true only while that text exists and the key is not yet marked shown. showView marks the key,
 * lays out the wrapped lines, attaches itself above the running scene and pauses the graphic
 * engine. When closed it calls the named no-argument method on the stage by reflection. Shown keys
 * are kept per profile under "ShownDialogues".
 */
package com.velvovan.prettytemplate;

import android.util.Log;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.storage.dcprofile.DCProfile;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.text.TextFormatManager;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGSize;

import java.util.ArrayList;
import java.util.List;

public class DialogueView extends OverlayLayer {
	public static final String DIALOGUES_FILE = "Dialogues.plist";
	static final String SHOWN_KEY = "ShownDialogues";
	public static int LINE_LENGTH = 36;

	protected PrettyStage mStage;
	protected String mKey, mSelector;
	protected DCSprite mBG;

	public DialogueView(PrettyStage stage, String key, String selector) {
		mStage = stage;
		mKey = key;
		mSelector = selector;
	}

	public static String dialogueText(String key) {
		Object o = PrettyManager.sharedManager().getDNADict(DIALOGUES_FILE).objectForKey(key);
		return o instanceof String ? (String)o : null;
	}

	/**
	 * Used when there is no current profile; it lives only in memory, so those marks are lost when
	 * the process ends.
	 */
	static final NSMutableDictionary sNoProfileShown = new NSMutableDictionary();

	static NSMutableDictionary shownDict() {
		DCProfile p = DCProfileManager.sharedManager().getCurrentProfile();
		return p == null ? sNoProfileShown : p.dictForKey(SHOWN_KEY);
	}

	public static boolean hasDialogue(String key) {
		NSMutableDictionary d = shownDict();
		return dialogueText(key) != null && d.objectForKey(key) == null;
	}

	public static void markShown(String key) {
		shownDict().setObject(NSNumber.numberWithBoolean(true), key);
		DCProfileManager.sharedManager().saveAllProfiles();
	}

	/**
	 * Greedy wrap on whitespace: a word is moved to a new line when it would push the line past
	 * max, and a word longer than max gets its own line unsplit. For example "aaa bb cc" with max
	 * 6 gives "aaa bb" and "cc", and empty text gives no lines.
	 */
	public static List<String> wrap(String text, int max) {
		List<String> lines = new ArrayList<String>();
		StringBuilder line = new StringBuilder();
		for (String w : text.split("\\s+")) {
			if (line.length() > 0 && line.length() + 1 + w.length() > max) {
				lines.add(line.toString());
				line.setLength(0);
			}
			if (line.length() > 0) line.append(' ');
			line.append(w);
		}
		if (line.length() > 0) lines.add(line.toString());
		return lines;
	}

	/**
	 * Falls back to the engine's own scene when the director has no running scene.
	 */
	public static CCNode overlayParent() {
		CCScene s = CCDirector.sharedDirector().getRunningScene();
		return s != null ? s : DCGraphicEngine.sharedManager().scene();
	}

	/**
	 * Only a public no-argument method is found, and failures are logged, not thrown.
	 */
	public static void perform(Object target, String sel) {
		if (target == null || sel == null) return;
		try {
			target.getClass().getMethod(sel).invoke(target);
		} catch (Exception e) {
			Log.e("DialogueView", "cannot call " + sel, e);
		}
	}

	public void showView() {
		String text = dialogueText(mKey);
		// The key is marked before display, even when it has no text, so it will not count as
		// pending again.
		markShown(mKey);
		CGSize s = GameUnit.getDeviceScreenSize();
		mBG = new DCSprite("upgrade_bg.png");
		mBG.setAnchorPoint(0.5f, 0.5f);
		mBG.setPosition(s.width / 2, s.height / 2);
		addChild(mBG);
		List<String> lines = wrap(text == null ? "" : text, LINE_LENGTH);
		float lineH = s.height / 12;
		for (int i = 0; i < lines.size(); i++) {
			CCLabel_iPhone l = new CCLabel_iPhone(lines.get(i), TextFormatManager.sharedManager().getTextFormat("GD_purchaseItemDescFont"));
			l.setAnchorPoint(0.5f, 0.5f);
			// Lines are centred vertically around the screen middle, e.g. three lines sit at +1, 0
			// and −1 times lineH, with the first line on top.
			l.setPosition(s.width / 2, s.height / 2 + lineH * ((lines.size() - 1) / 2f - i));
			addChild(l, 1);
		}
		setIsTouchEnabled(true);
		overlayParent().addChild(this, 1 << 30);
		DCGraphicEngine.sharedManager().pause();
	}

	public void hideDialogueView() {
		removeView();
	}

	/**
	 * Runs the stage selector given to the constructor; a null stage or selector does nothing.
	 */
	@Override
	protected void closed() {
		perform(mStage, mSelector);
	}
}
