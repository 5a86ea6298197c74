/*
 * A level-up popup that builds its contents only when showView runs: background, a "Level N" title
 * and an OK button, then a popup sound and the base showView to attach it. Tapping OK closes it,
 * clears the stage's level-up flag and has the stage handle card unlocking.
 */
package com.dalmevia.GarfieldDiner;

import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgt.CCBaseView;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.prettytemplate.PrettyManager;
import com.velvovan.prettytemplate.PrettyStage;
import com.velvovan.sound.SoundEngine;
import com.velvovan.text.TextFormatManager;

public class FruitCCStageLevelUpView extends CCBaseView {
	protected CCButton mOKBtn;

	public FruitCCStageLevelUpView() {
		mBGImagePath = "levelup_bg.png";
	}

	/**
	 * Returns null when no controller is set, so callers check before they read stage fields.
	 */
	protected PrettyStage stage() { return stageViewController == null ? null : stageViewController.mStage; }

	@Override
	public void showView() {
		setupBackgroundSprite();
		// With no stage attached, the level comes from the manager's current level.
		int level = stage() != null ? stage().mLevel : PrettyManager.sharedManager().getCurrentLevel();
		CCLabel_iPhone title = new CCLabel_iPhone(String.format("Level %d", level), TextFormatManager.sharedManager().getTextFormat("GD_purchaseTitleFont"));
		title.setPosition(posFromXIB(240, 140));
		addChild(title, 2);
		mOKBtn = new CCButton("btn_confirm.png");
		mOKBtn.setPosition(posFromXIB(240, 220));
		addChild(mOKBtn, 2);
		SoundEngine.sharedManager().playSoundEffect("ui_popup.ogg");
		super.showView();
	}

	@Override
	public boolean ccTouchesBegan(MotionEvent e) {
		// mOKBtn stays null until showView runs, so earlier touches are taken but do nothing.
		if (mOKBtn != null && mOKBtn.containsTouch(e)) {
			mOKBtn.playClickSound();
			removeView();
			if (stage() != null) {
				stage().hasLevelUp = false;
				stage().handleUnlockCard();
			}
		}
		return true;
	}
}
