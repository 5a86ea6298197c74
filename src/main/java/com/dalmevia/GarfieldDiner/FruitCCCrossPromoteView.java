/*
 * A full-screen promotional popup with a dimmed background and a centred label; a touch that
 * begins anywhere on it closes it.
 */
package com.dalmevia.GarfieldDiner;

import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgt.CCBaseView;
import com.velvovan.text.TextFormatManager;

public class FruitCCCrossPromoteView extends CCBaseView {
	public FruitCCCrossPromoteView() {
		withDimBackGroundShown = true;
		mBGImagePath = "upgrade_bg.png";
		setupBackgroundSprite();
		CCLabel_iPhone label = CCLabel_iPhone.makeLabel("More games", TextFormatManager.sharedManager().getTextFormat("GD_playBtnLabelFont"));
		label.setAnchorPoint(0.5f, 0.5f);
		label.setPosition(posFromXIB(240, 240));
		addChild(label, 2);
	}

	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		// Any touch start closes the view, not only touches on the label, and returning true keeps
		// the touch from going further.
		removeView();
		return true;
	}
}
