/*
 * Runs a stage's day cycle. startStage creates the PrettyStage through GameSetting's class lookup,
 * links it to this controller and prepares it. setPrepareViewButton shows a Map/Upgrade/Start bar,
 * and showResultView puts a modal results layer above that bar; resultOK advances to the next day
 * and prepares again. Both layers are ButtonLayer instances that pass touched buttons to onButton,
 * which picks the action from the button. dismissAndBackToProgramState removes both layers,
 * releases the stage and, for the main menu state, shows the menu.
 */
package com.velvovan.dcgt.stage;

import android.util.Log;
import android.view.MotionEvent;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.PROGRAM_STATE;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.dcgt.STAGEVIEW_BTN_TYPE;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.iPhoneToAndroid.NSObject;
import com.velvovan.prettytemplate.PrettyStage;
import com.velvovan.text.TextFormatManager;

public class StageViewController {
	/**
	 * A high z keeps the bars above stage content; the result view uses VIEW_Z + 1 so it sits
	 * above the prepare bar.
	 */
	public static final int VIEW_Z = 1 << 29;
	/**
	 * The displayed clock runs from 9:00 at the start of a stage day to 21:00 at its end.
	 */
	public static final float DAY_START_HOUR = 9, DAY_END_HOUR = 21;
	public PrettyStage mStage;
	protected ButtonLayer mPrepareView;
	protected CCLayer mResultView;
	protected CCButton mMapBtn, mStartBtn, mBubbleBtn;
	/**
	 * Target object and method name for the Map button, stored by setPrepareViewButton and called
	 * by reflection in onButton.
	 */
	protected Object mMapTarget;
	protected String mMapSelector;
	/**
	 * Chooses which upgrade bubbles the next Upgrade press shows; it is reset to false whenever
	 * the prepare bar is set up.
	 */
	protected boolean mShowingFacilityBubbles;

	public class ButtonLayer extends CCLayer {
		boolean mModal;

		public ButtonLayer(boolean modal) {
			mModal = modal;
			setIsTouchEnabled(true);
		}

		/**
		 * The first child button that contains the touch gets it. With no button hit, a modal
		 * layer calls onButton(null), which closes the result view, and keeps the touch, while a
		 * non-modal layer returns false so the touch passes on.
		 */
		@Override
		public boolean ccTouchesBegan(MotionEvent e) {
			for (CCNode n : getChildren())
				if (n instanceof CCButton && ((CCButton) n).containsTouch(e)) {
					((CCButton) n).playClickSound();
					onButton((CCButton) n);
					return true;
				}
			if (mModal)
				onButton(null);
			return mModal;
		}
	}

	public void startStage() {
		try {
			// Any failure to create the stage class is rethrown unchecked, so startStage never
			// returns with mStage unset by it.
			mStage = (PrettyStage) GameSetting.getClassByName("PrettyStage", PrettyStage.class.getName()).newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		DCGraphicEngine.sharedManager().resume();
		// The back-link is set before the stage's setup calls, so any of them that read
		// stageViewController find this controller.
		mStage.stageViewController = this;
		mStage.initMenuBar();
		mStage.loadStageFromProfile();
		mStage.stagePrepare();
	}

	protected static CCLabel_iPhone label(String text, String format, CCNode parent, float x, float y) {
		CCLabel_iPhone l = new CCLabel_iPhone(text, TextFormatManager.sharedManager().getTextFormat(format));
		l.setPosition(x, y);
		parent.addChild(l, 2);
		return l;
	}

	/**
	 * A non-null text becomes a label centred in the button with a fixed font; a null text gives a
	 * bare button.
	 */
	protected static CCButton button(String file, String text, CCNode parent, float x, float y) {
		CCButton b = new CCButton(file);
		b.setPosition(x, y);
		if (text != null)
			b.setLabel(new CCLabel_iPhone(text, TextFormatManager.sharedManager().getTextFormat("GD_playBtnLabelFont")),
					CGPoint.make(b.getContentSize().width / 2, b.getContentSize().height / 2));
		parent.addChild(b, 1);
		return b;
	}

	/**
	 * The bar is built once and kept; hidePrepareView only detaches it, so later calls re-add the
	 * same layer. Only the MAP type stores a target and selector, and other types only show the
	 * bar.
	 */
	public void setPrepareViewButton(STAGEVIEW_BTN_TYPE type, Object target, String selector) {
		if (mPrepareView == null) {
			CGSize s = GameUnit.getDeviceScreenSize();
			mPrepareView = new ButtonLayer(false);
			mMapBtn = button("btn_map.png", "Map", mPrepareView, s.width * 0.08f, s.height * 0.1f);
			mBubbleBtn = button("btn_upgrade_toggle.png", "Upgrade", mPrepareView, s.width * 0.25f, s.height * 0.1f);
			mStartBtn = button("btn_start.png", "Start", mPrepareView, s.width * 0.88f, s.height * 0.1f);
		}
		if (mPrepareView.getParent() == null)
			DCGraphicEngine.sharedManager().layer().addChild(mPrepareView, VIEW_Z);
		mShowingFacilityBubbles = false;
		if (type == STAGEVIEW_BTN_TYPE.STAGEVIEW_BTN_MAP) {
			mMapTarget = target;
			mMapSelector = selector;
		}
	}

	public void hidePrepareView() {
		if (mPrepareView != null && mPrepareView.getParent() != null)
			mPrepareView.removeFromParentAndCleanup(true);
	}

	/**
	 * The result view is checked first: a tap outside its buttons (b == null) or any button inside
	 * it confirms the result. Upgrade alternates, so the first press shows facility bubbles and
	 * the next shows staff bubbles.
	 */
	protected void onButton(CCButton b) {
		if (mResultView != null && (b == null || b.getParent() == mResultView))
			resultOK();
		else if (b == mStartBtn)
			mStage.stageStart();
		else if (b == mBubbleBtn) {
			mShowingFacilityBubbles = !mShowingFacilityBubbles;
			if (mShowingFacilityBubbles)
				mStage.showFacilityUpgradeBubble();
			else
				mStage.showStaffUpgradeBubble();
		} else if (b == mMapBtn && mMapTarget != null) {
			// The selector is tried first with one Object parameter, receiving the button, then
			// with none; any failure is logged and not thrown.
			try {
				mMapTarget.getClass().getMethod(mMapSelector, Object.class).invoke(mMapTarget, b);
			} catch (NoSuchMethodException e) {
				try {
					mMapTarget.getClass().getMethod(mMapSelector).invoke(mMapTarget);
				} catch (Exception e2) {
					Log.e("StageViewController", "cannot call " + mMapSelector, e2);
				}
			} catch (Exception e) {
				Log.e("StageViewController", "cannot call " + mMapSelector, e);
			}
		}
	}

	public void setTime(float t) {
		if (mStage == null || mStage.topMenuBar == null)
			return;
		// Elapsed time is clamped at one day and mapped linearly over 12 hours, e.g. t at 0.375 of
		// TIME_OF_ONE_DAY gives h = 9 + 12 × 0.375 = 13.5, shown as "13:30".
		float h = DAY_START_HOUR + (DAY_END_HOUR - DAY_START_HOUR) * Math.min(t, GameSetting.TIME_OF_ONE_DAY) / GameSetting.TIME_OF_ONE_DAY;
		mStage.topMenuBar.setTimeDisplay(String.format("%02d:%02d", (int) h, (int) ((h - (int) h) * 60)));
	}

	/**
	 * Any earlier result view is removed first, so only one is ever attached by this method.
	 */
	public void showResultView(int money, float score, int customers) {
		if (mResultView != null)
			mResultView.removeFromParentAndCleanup(true);
		CGSize s = GameUnit.getDeviceScreenSize();
		mResultView = new ButtonLayer(true);
		DCSprite bg = new DCSprite("result_bg.png");
		bg.setPosition(s.width / 2, s.height / 2);
		mResultView.addChild(bg, 0);
		String f = "GD_purchaseItemNameFont";
		label(String.format("Day %d", mStage.mDay), "GD_purchaseTitleFont", mResultView, s.width / 2, s.height * 0.75f);
		label(String.format("Money: $%d", money), f, mResultView, s.width / 2, s.height * 0.6f);
		label(String.format("Score: %.1f", score), f, mResultView, s.width / 2, s.height * 0.5f);
		label(String.format("Customers: %d", customers), f, mResultView, s.width / 2, s.height * 0.4f);
		button("btn_confirm.png", null, mResultView, s.width / 2, s.height * 0.25f);
		DCGraphicEngine.sharedManager().layer().addChild(mResultView, VIEW_Z + 1);
	}

	/**
	 * The null guard makes a second call a no-op; the day advances before the new prepare phase
	 * starts.
	 */
	public void resultOK() {
		if (mResultView == null)
			return;
		mResultView.removeFromParentAndCleanup(true);
		mResultView = null;
		mStage.stageNextDay();
		mStage.stagePrepare();
	}

	/**
	 * mResultView is cleared even when it was null, so a later resultOK does nothing after
	 * dismissal.
	 */
	public void dismissAndBackToProgramState(PROGRAM_STATE state) {
		hidePrepareView();
		if (mResultView != null)
			mResultView.removeFromParentAndCleanup(true);
		mResultView = null;
		if (mStage != null)
			mStage.releaseStage();
		if (state == PROGRAM_STATE.PROGRAM_MAINMENU_STATE && NSObject.sharedActivity instanceof RootActivity)
			((RootActivity) NSObject.sharedActivity).showMenu();
	}
}
