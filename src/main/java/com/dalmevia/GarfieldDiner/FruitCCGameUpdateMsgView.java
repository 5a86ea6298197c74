/*
 * Builds a popup layer that thanks the player for updating, with its parts placed as fractions of
 * the device screen size. showView attaches it to the dialogue overlay parent on the main thread,
 * and removeView detaches it. The mRemoved flag links the two, so a show posted from another
 * thread is dropped if the view was removed first.
 */
package com.dalmevia.GarfieldDiner;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.prettytemplate.DialogueView;
import com.velvovan.text.TextFormatManager;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class FruitCCGameUpdateMsgView extends CCLayer {
	protected DCSprite mBG;
	protected CCLabel_iPhone mTitle, mMsg;
	protected CCButton mOKBtn;
	/**
	 * Set by removeView and never cleared, which makes any pending posted showView do nothing.
	 */
	protected boolean mRemoved;

	public FruitCCGameUpdateMsgView() {
		CGSize s = GameUnit.getDeviceScreenSize();
		mBG = new DCSprite("upgrade_bg.png");
		mBG.setAnchorPoint(0.5f, 0.5f);
		mBG.setPosition(CGPoint.ccp(s.width * .5f, s.height * .5f));
		this.addChild(mBG);

		mTitle = new CCLabel_iPhone("Thanks for updating!", TextFormatManager.sharedManager().getTextFormat("GD_purchaseTitleFont"));
		mTitle.setAnchorPoint(0.5f, 0.5f);
		mTitle.setPosition(CGPoint.ccp(s.width * .5f, s.height * .65f));
		this.addChild(mTitle, 1);

		mMsg = new CCLabel_iPhone("A gift: 1 Spawn Boost, 1 Staff Boost, 1 Wild Card", TextFormatManager.sharedManager().getTextFormat("GD_purchaseItemDescFont"));
		mMsg.setAnchorPoint(0.5f, 0.5f);
		mMsg.setPosition(CGPoint.ccp(s.width * .5f, s.height * .5f));
		this.addChild(mMsg, 1);

		mOKBtn = new CCButton("btn_confirm.png");
		mOKBtn.setAnchorPoint(0.5f, 0.5f);
		mOKBtn.setPosition(CGPoint.ccp(s.width * .5f, s.height * .3f));
		this.addChild(mOKBtn, 1);
	}

	public void showView() {
		// Called off the main looper, the show is posted to the main thread and this call returns
		// at once; when the posted call runs on the main looper it passes this check.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					if (!mRemoved) showView();
				}
			});
			return;
		}
		this.setIsTouchEnabled(true);
		// A z order of 1 << 30 puts the popup above siblings that use ordinary z values.
		DialogueView.overlayParent().addChild(this, 1 << 30);
	}

	public void removeView() {
		mRemoved = true;
		this.setIsTouchEnabled(false);
		// The parent check lets removeView run before showView, or twice, without detaching a
		// layer that has no parent.
		if (this.getParent() != null) this.removeFromParentAndCleanup(true);
	}

	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		if (mOKBtn.containsTouch(event)) {
			mOKBtn.playClickSound();
			removeView();
		}
		// Returns true for touches outside the button too, so the popup takes every touch start
		// while shown.
		return true;
	}
}
