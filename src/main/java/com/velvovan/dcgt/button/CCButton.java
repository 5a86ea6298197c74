/*
 * A sprite button that can be enabled or disabled, carries an optional text label, and plays a
 * click sound shared by all buttons. A disabled or hidden button reports no touch hit.
 */
package com.velvovan.dcgt.button;

import android.view.MotionEvent;

import org.cocos2d.types.CGPoint;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.sound.SoundEngine;

public class CCButton extends DCSprite {
	public static final int LABEL_TAG = 1;
	/**
	 * One sound shared by every CCButton. While it is null, playClickSound stays silent.
	 */
	protected static String sDefaultClickSound;
	protected boolean mEnabled = true;
	protected CCLabel_iPhone mLabel;

	public CCButton(String imageFile) {
		super(imageFile);
	}

	public static void setDefaultClickSoundEffect(String file) { sDefaultClickSound = file; }

	public void playClickSound() {
		if (sDefaultClickSound != null)
			SoundEngine.sharedManager().playSoundEffect(sDefaultClickSound);
	}

	/**
	 * Any old label is removed and cleaned up first. Passing null clears the label without adding
	 * a new one.
	 */
	public void setLabel(CCLabel_iPhone label, CGPoint pos) {
		if (mLabel != null)
			mLabel.removeFromParentAndCleanup(true);
		mLabel = label;
		if (label != null) {
			label.setPosition(pos);
			addChild(label, 1, LABEL_TAG);
		}
	}

	/**
	 * A disabled button is drawn at half opacity (128 of 255) and ignores touches.
	 */
	public void setButtonEnable(boolean enable) {
		mEnabled = enable;
		setOpacity(enable ? 255 : 128);
	}

	public boolean isButtonEnable() { return mEnabled; }

	/**
	 * A touch counts only if the button is enabled, visible in the node tree, and inside the
	 * sprite bounds.
	 */
	@Override
	public boolean containsTouch(MotionEvent event) {
		return mEnabled && isVisibleInTree() && super.containsTouch(event);
	}
}
