package com.velvovan.prettytemplate;

import android.util.Log;
import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.storage.dcprofile.DCProfile;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.text.TextFormatManager;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGSize;

import java.util.ArrayList;
import java.util.List;

/**
 * Tutorial dialogue from Dialogues.plist. showView pauses the engine; a touch closes it and calls
 * the named public no-argument method on the stage. Each key is shown once per profile.
 */
public class DialogueView extends CCLayer {
	public static final String DIALOGUES_FILE = "Dialogues.plist";
	static final String SHOWN_KEY = "ShownDialogues";
	public static int LINE_LENGTH = 36;

	protected PrettyStage mStage;
	protected String mKey, mSelector;
	protected DCSprite mBG;
	protected boolean mTouched;

	public DialogueView(PrettyStage stage, String key, String selector) {
		mStage = stage;
		mKey = key;
		mSelector = selector;
	}

	public static String dialogueText(String key) {
		Object o = PrettyManager.sharedManager().getDNADict(DIALOGUES_FILE).objectForKey(key);
		return o instanceof String ? (String)o : null;
	}

	// Shown keys when there is no profile, so a dialogue still shows only once.
	static final NSMutableDictionary sNoProfileShown = new NSMutableDictionary();

	static NSMutableDictionary shownDict() {
		DCProfile p = DCProfileManager.sharedManager().getCurrentProfile();
		if (p == null) return sNoProfileShown;
		NSMutableDictionary d = (NSMutableDictionary)p.dict().objectForKey(SHOWN_KEY);
		if (d == null) {
			d = new NSMutableDictionary();
			p.dict().setObject(d, SHOWN_KEY);
		}
		return d;
	}

	/** True while the dialogue has a text and has not been shown to the current profile. */
	public static boolean hasDialogue(String key) {
		NSMutableDictionary d = shownDict();
		return dialogueText(key) != null && d.objectForKey(key) == null;
	}

	public static void markShown(String key) {
		shownDict().setObject(NSNumber.numberWithBoolean(true), key);
		DCProfileManager.sharedManager().saveAllProfiles();
	}

	/** Splits a text into lines of at most LINE_LENGTH characters at spaces. */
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

	/** The node modal views are added to: the running scene, else the engine's scene. */
	public static CCNode overlayParent() {
		CCScene s = CCDirector.sharedDirector().getRunningScene();
		return s != null ? s : DCGraphicEngine.sharedManager().scene();
	}

	/** Calls the public no-argument method sel on target. */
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
			l.setPosition(s.width / 2, s.height / 2 + lineH * ((lines.size() - 1) / 2f - i));
			addChild(l, 1);
		}
		setIsTouchEnabled(true);
		overlayParent().addChild(this, 1 << 30);
		DCGraphicEngine.sharedManager().pause();
	}

	/** Removes the view; may be called more than once. */
	public void hideDialogueView() {
		setIsTouchEnabled(false);
		if (getParent() != null) removeFromParentAndCleanup(true);
	}

	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		mTouched = true;
		return true;
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		// Only a touch that began on the dialogue closes it.
		if (!mTouched) return true;
		hideDialogueView();
		perform(mStage, mSelector);
		return true;
	}
}
