/*
 * Extends the stage menu bar with a speed toggle, three consumable-item buttons in a column and a
 * card collection button, all placed from the bar size and barY. onButton handles card and speed
 * taps. The speed toggle switches the stage's mGameSpeed between 1 and FAST_SPEED and shows the
 * state through the button scale.
 */
package com.dalmevia.GarfieldDiner;

import android.view.MotionEvent;

import com.velvovan.dcgt.STAGE_STATE;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.stage.CCStageMenuBar;
import com.velvovan.prettytemplate.ItemBtn;
import com.velvovan.prettytemplate.PrettyConsumableItemController;
import com.velvovan.prettytemplate.PrettyStage;

public class FruitCCStageMenuBar extends CCStageMenuBar {
	public static final float FAST_SPEED = 2f;
	public ItemBtn mSpawnBoostBtn, mStaffBoostBtn, mWildCardBtn;
	protected CCButton mSpeedBtn, mCardBtn;

	public FruitCCStageMenuBar() {
		mSpeedBtn = new CCButton("btn_speed.png");
		mSpeedBtn.setPosition(mSize.width * 0.87f, barY());
		addChild(mSpeedBtn, 2);
		mSpawnBoostBtn = item(PrettyConsumableItemController.SPAWN_BOOST_KEY, "item_spawn.png", 0);
		mStaffBoostBtn = item(PrettyConsumableItemController.STAFF_BOOST_KEY, "item_staff.png", 1);
		mWildCardBtn = item(PrettyConsumableItemController.WILD_CARD_KEY, "item_wildcard.png", 2);
		mCardBtn = new CCButton("title_card.png");
		mCardBtn.setPosition(mSize.width * 0.05f, barY() - mSize.height * 0.53f);
		addChild(mCardBtn, 2);
	}

	protected ItemBtn item(String key, String image, int i) {
		ItemBtn b = new ItemBtn(key, image);
		// Each item sits 13% of the bar height lower than the one before, starting 14% below barY:
		// i = 0, 1, 2 give 0.14, 0.27 and 0.40 of mSize.height.
		b.setPosition(mSize.width * 0.05f, barY() - mSize.height * (0.14f + 0.13f * i));
		addChild(b, 2);
		return b;
	}

	protected PrettyStage stage() { return stageViewController == null ? null : stageViewController.mStage; }

	public void restoreNormalGameSpeed() {
		if (stage() != null)
			stage().mGameSpeed = 1f;
		// Scale 1 marks normal speed; onButton grows the button to 1.2 while fast.
		mSpeedBtn.setScale(1f);
	}

	@Override
	public void setMenuBarEnable(boolean enable) {
		super.setMenuBarEnable(enable);
		mSpawnBoostBtn.setUserInteractionEnabled(enable);
		mStaffBoostBtn.setUserInteractionEnabled(enable);
		mWildCardBtn.setUserInteractionEnabled(enable);
	}

	@Override
	protected boolean onButton(MotionEvent e) {
		// Card taps are checked first, so they win when a touch falls on both buttons; the cast
		// needs the stage to be a FruitPrettyStage.
		if (mCardBtn.containsTouch(e) && stage() != null) {
			mCardBtn.playClickSound();
			((FruitPrettyStage) stage()).showCardCollectionView();
			return true;
		}
		// Speed taps do nothing while the stage is in STAGE_PREPARE; returning false leaves the
		// touch to the base class.
		if (!mSpeedBtn.containsTouch(e) || stage() == null || stage().stageState == STAGE_STATE.STAGE_PREPARE)
			return false;
		mSpeedBtn.playClickSound();
		// Any speed above 1 counts as fast and toggles back to 1; otherwise the speed becomes
		// FAST_SPEED (2).
		if (stage().mGameSpeed > 1f)
			restoreNormalGameSpeed();
		else {
			stage().mGameSpeed = FAST_SPEED;
			mSpeedBtn.setScale(1.2f);
		}
		return true;
	}
}
