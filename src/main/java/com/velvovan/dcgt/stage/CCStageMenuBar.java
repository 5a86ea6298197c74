package com.velvovan.dcgt.stage;

import android.view.MotionEvent;

import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.CHANGE_STYLE;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.text.TextFormatManager;

public class CCStageMenuBar extends CCLayer {
	public StageViewController stageViewController;
	protected CCLabel_iPhone mMoneyLabel, mScoreLabel, mLevelLabel, mExpLabel, mDayLabel, mTimeLabel;
	protected CCButton mPauseBtn;
	/**
	 * mPauseEnabled starts false and is set through setPauseEnable at the end of the constructor,
	 * so pause stays off until the stage turns it on.
	 */
	protected boolean mMenuBarEnabled = true, mPauseEnabled;
	/**
	 * The screen size is read once at construction, so the layout does not follow later changes.
	 */
	protected CGSize mSize = GameUnit.getDeviceScreenSize();

	public CCStageMenuBar() {
		setIsTouchEnabled(true);
		DCSprite bg = new DCSprite("stage_menubar.png");
		// Anchored at its top-left corner on the screen's top edge, then stretched along x only to
		// the screen width. The content-width check avoids dividing by zero.
		bg.setAnchorPoint(0, 1);
		bg.setPosition(0, mSize.height);
		if (bg.getContentSize().width > 0)
			bg.setScaleX(mSize.width / bg.getContentSize().width);
		addChild(bg, 0);
		// x positions are fractions of the screen width. On a 480-wide screen the money label is
		// at 38.4 and the time label at 345.6.
		mMoneyLabel = label(0.08f);
		mScoreLabel = label(0.24f);
		mLevelLabel = label(0.38f);
		mExpLabel = label(0.48f);
		mDayLabel = label(0.6f);
		mTimeLabel = label(0.72f);
		mPauseBtn = new CCButton("btn_pause.png");
		mPauseBtn.setPosition(mSize.width * 0.95f, barY());
		addChild(mPauseBtn, 2);
		setPauseEnable(false);
	}

	/**
	 * Example: on a 320-high screen 1.5 units is 15 pixels, so the bar line is at y 305.
	 */
	protected float barY() { return mSize.height - GameUnit.pixelHeightFromUnitHeight(1.5f); }

	protected CCLabel_iPhone label(float x) {
		CCLabel_iPhone l = new CCLabel_iPhone("", TextFormatManager.sharedManager().getTextFormat("GD_menuBarFont"));
		l.setPosition(mSize.width * x, barY());
		addChild(l, 1);
		return l;
	}

	public void setStageViewController(StageViewController vc) { stageViewController = vc; }

	public void setMoneyDisplay(String money) { mMoneyLabel.setString("$" + money); }

	public void setScoreDisplay(String score) { mScoreLabel.setString(score); }

	public void setLevelDisplay(String level) { mLevelLabel.setString("Lv " + level); }

	public void setExpDisplay(int exp, int mark) { mExpLabel.setString(exp + "/" + mark); }

	public void setDayDisplay(String day) { mDayLabel.setString(day); }

	public void setTimeDisplay(String time) { mTimeLabel.setString(time); }

	/**
	 * Keeps the touch check and the button's own enabled state and opacity in step.
	 */
	public void setPauseEnable(boolean enable) {
		mPauseEnabled = enable;
		mPauseBtn.setButtonEnable(enable);
	}

	public void setMenuBarEnable(boolean enable) { mMenuBarEnabled = enable; }

	public void showChangeMoney(String text, CHANGE_STYLE style) { showChange(text, style, mMoneyLabel); }

	public void showChangeScore(String text, CHANGE_STYLE style) { showChange(text, style, mScoreLabel); }

	/**
	 * Starts 1.5 units below the target label, in green for CHANGE_STYLE_UP and red for any other
	 * style. Over one second it moves 2 units down while fading out, then removeChange detaches
	 * it.
	 */
	protected void showChange(String text, CHANGE_STYLE style, CCNode under) {
		CCLabel_iPhone l = new CCLabel_iPhone(text, TextFormatManager.sharedManager().getTextFormat("GD_menuBarFont"));
		l.setColor(style == CHANGE_STYLE.CHANGE_STYLE_UP ? ccColor3B.ccGREEN : ccColor3B.ccRED);
		l.setPosition(under.getPosition().x, under.getPosition().y - GameUnit.pixelHeightFromUnitHeight(1.5f));
		addChild(l, 3);
		l.runAction(CCSequence.actions(CCSpawn.actions(CCMoveBy.action(1f, CGPoint.make(0, -GameUnit.pixelHeightFromUnitHeight(2))), CCFadeOut.action(1f)),
				CCCallFuncN.action(this, "removeChange")));
	}

	/**
	 * Receives the finished label from CCCallFuncN and removes it with cleanup.
	 */
	public void removeChange(Object node) {
		((CCNode) node).removeFromParentAndCleanup(true);
	}

	/**
	 * Returning false while disabled leaves the touch unhandled. A pause hit plays the click sound
	 * and pauses the stage with animation if one is linked. It returns true even when no stage is
	 * linked.
	 */
	@Override
	public boolean ccTouchesBegan(MotionEvent e) {
		if (!mMenuBarEnabled)
			return false;
		if (mPauseEnabled && mPauseBtn.containsTouch(e)) {
			mPauseBtn.playClickSound();
			if (stageViewController != null && stageViewController.mStage != null)
				stageViewController.mStage.pauseGameWithAnimation(true);
			return true;
		}
		return onButton(e);
	}

	/**
	 * Hook for extra bar buttons. The default handles nothing and returns false.
	 */
	protected boolean onButton(MotionEvent e) { return false; }
}
