/*
 * A slide-in cocos2d panel for daily rewards. It shows one cell per cycle day, a countdown timer,
 * a close button and a collect button. The constructor builds the sprites and starts a one-second
 * updateTime timer. The timer shows "connecting" until the manager has been checked, "ready" once
 * a reward is due, and otherwise the hh:mm:ss left. Touching collect asks the manager to pay out
 * to the current stage and refreshes the cells. The panel lives in its own scene, laid over the
 * running scene unless PUSHSCENE is set, and slides in or out in 0.4 seconds. The timer is
 * unscheduled on hide and on removal.
 */
package com.velvovan.dcgt.dailyRewards;

import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.CCBaseView;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.iPhoneToAndroid.AutoClass;
import com.velvovan.iPhoneToAndroid.NSMutableArray;
import com.velvovan.text.TextFormat;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class DailyRewardsViewController extends CCBaseView {
	protected String mCloseBtnImagePath, mCollectRewardsBtnOnImagePath, mCollectRewardsBtnOffImagePath,
			mTimerBgImagePath;
	protected DCSprite mTimerBgImage;
	protected TextFormat mTitleFont, mTimerFont;
	protected CCButton mCloseBtn, mCollectRewardsBtn;
	protected CCLabel_iPhone mTitleLbl, mTimerLbl;
	protected NSMutableArray mRewardsArray = new NSMutableArray();
	/**
	 * Makes handleRewardReady run once for each ready period instead of every tick.
	 * updateRewardInterface resets it.
	 */
	private boolean mReadyShown;

	public DailyRewardsViewController() {
		// Image paths must be configured before setupSprites reads them.
		onConfigureImagePaths();
		setupBackgroundSprite();
		setupSprites();
		setupPositions();
		updateRewardInterface();
		// Fills the timer label at once instead of leaving it blank for the first second.
		updateTime(0);
		// Checks the manager only if no earlier view has already done so.
		if (!DailyRewardsManager.sharedManager().mChecked)
			DailyRewardsManager.sharedManager().checkDailyRewards();
		schedule("updateTime", 1.0f);
	}

	protected void setupSprites() {
		mCloseBtn = new CCButton(mCloseBtnImagePath);
		willScaleToScreenSize(mCloseBtn, false);
		mTitleLbl = CCLabel_iPhone.makeLabel("Daily Rewards", mTitleFont);
		mTimerLbl = CCLabel_iPhone.makeLabel("", mTimerFont);
		mCollectRewardsBtn = new CCButton(mCollectRewardsBtnOffImagePath);
		willScaleToScreenSize(mCollectRewardsBtn, false);
		// Every control is centred on its position and drawn at z 5, above the reward cells at z
		// 2.
		for (CCNode n : new CCNode[] {mCloseBtn, mTitleLbl, mTimerLbl, mCollectRewardsBtn}) {
			n.setAnchorPoint(0.5f, 0.5f);
			addChild(n, 5);
		}
		// One cell for each cycle day, numbered from 1, so five cells with the default cycle.
		for (int i = 1; i <= DailyRewardsManager.sharedManager().getDailyRewardsCycleDays(); i++)
			setupRewardCell(i);
	}

	protected void setupRewardCell(int index) {
		RewardCell cell = (RewardCell)AutoClass.newInstance("com.velvovan.dcgt.dailyRewards.RewardCell",
				new Class<?>[] {String.class, int.class, DAILY_REWARDS.class},
				new Object[] {"gd_rewardcell.png", Integer.valueOf(index), DailyRewardsManager.sharedManager().dailyRewardsForDay(index)});
		// Cells are spaced around x 240 in XIB coordinates. With a spacing of 70, index 1 is at
		// 100, index 3 at 240 and index 5 at 380.
		cell.setPosition(posFromXIB(240 + (index - 3) * cellDistanceApart(), 118));
		willScaleToScreenSize(cell, false);
		addChild(cell, 2);
		mRewardsArray.addObject(cell);
	}

	protected int cellDistanceApart() {
		return 70;
	}

	/**
	 * Shows rewards for the current cycle window. first is the last collected day rounded down to
	 * a multiple of the cycle length. Last day 7 with a 5-day cycle gives first 5, so the cells
	 * show the rewards for days 6 to 10. The off image is applied only while no reward can be
	 * collected.
	 */
	protected void updateRewardInterface() {
		DailyRewardsManager m = DailyRewardsManager.sharedManager();
		int days = m.getDailyRewardsCycleDays();
		int first = (m.getLastRewardDay() / days) * days;
		for (int i = 0; i < mRewardsArray.count() && i < days; i++)
			((RewardCell)mRewardsArray.objectAtIndex(i)).setReward(m.dailyRewardsForDay(first + i + 1));
		mReadyShown = false;
		if (mCollectRewardsBtnOffImagePath != null && !m.canCollectDailyRewards())
			mCollectRewardsBtn.setTextureWithFilename(mCollectRewardsBtnOffImagePath);
	}

	/**
	 * Runs every second and picks one of three states: not yet checked, reward due, or counting
	 * down.
	 */
	public void updateTime(float dt) {
		DailyRewardsManager m = DailyRewardsManager.sharedManager();
		if (!m.mChecked) {
			handleConnectingToServer();
		} else if (m.canCollectDailyRewards()) {
			if (!mReadyShown)
				handleRewardReady();
			mReadyShown = true;
		} else {
			// Rounds up to whole seconds, so 1 ms left shows 00:00:01. 3,661,000 ms gives 3661 s,
			// shown as 01:01:01.
			long s = (m.timeUntilNextReward() + 999) / 1000;
			if (mTimerLbl != null)
				mTimerLbl.setString(String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
		}
	}

	protected void handleConnectingToServer() {
		if (mTimerLbl != null)
			mTimerLbl.setString("REWARDS_CONNECTING");
	}

	protected void handleRewardReady() {
		if (mTimerLbl != null)
			mTimerLbl.setString("REWARDS_READY");
	}

	/**
	 * Close wins over collect when both are hit. The interface refreshes only when collection
	 * succeeds. The touch is always consumed.
	 */
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		if (mCloseBtn != null && mCloseBtn.getVisible() && mCloseBtn.containsTouch(event))
			hideView();
		else if (mCollectRewardsBtn != null && mCollectRewardsBtn.containsTouch(event)
				&& DailyRewardsManager.sharedManager().collectDailyRewardsWithPrettyStage(stageViewController != null ? stageViewController.mStage : null))
			updateRewardInterface();
		return true;
	}

	@Override
	public void showView() {
		CCSlideAppear("down");
	}

	/**
	 * Stops the timer before sliding out. slideOutFinished removes the view when the slide ends.
	 */
	public void hideView() {
		unschedule("updateTime");
		CCSlideDisappear("down");
	}

	/**
	 * Wraps the panel in its own scene once. Without PUSHSCENE that scene is added on top of the
	 * running scene at VIEW_Z, not pushed.
	 */
	public CCScene setScene() {
		if (parentScene == null) {
			parentScene = CCScene.node();
			parentScene.addChild(this);
			CCScene running = CCDirector.sharedDirector().getRunningScene();
			if (!PUSHSCENE && running != null)
				running.addChild(parentScene, VIEW_Z);
		}
		return parentScene;
	}

	public void CCSlideAppear(String direction) {
		CCSlideAppear(null, null, direction);
	}

	public void CCSlideDisappear(String direction) {
		CCSlideDisappear(this, "slideOutFinished", direction);
	}

	public void slideOutFinished() {
		if (!PUSHSCENE)
			removeView();
	}

	/**
	 * Places the scene one slide offset away from its resting point, then moves it back in 0.4 s.
	 * The completion call, onAppear by default, runs before isUnderAnimation is cleared.
	 */
	public void CCSlideAppear(Object onCompleteCallObj, String onCompleteCallFunc, String direction) {
		CCScene s = setScene();
		CGPoint end = s.getPosition();
		s.setPosition(slideOffset(end, direction));
		isUnderAnimation = true;
		s.runAction(CCSequence.actions(CCMoveTo.action(0.4f, end),
				done(onCompleteCallObj, onCompleteCallFunc),
				CCCallFunc.action(this, "notUnderAnimation")));
	}

	/**
	 * Does nothing if the scene was never built. Here isUnderAnimation is cleared before the
	 * completion call.
	 */
	public void CCSlideDisappear(Object onCompleteCallObj, String onCompleteCallFunc, String direction) {
		if (parentScene == null)
			return;
		isUnderAnimation = true;
		parentScene.runAction(CCSequence.actions(CCMoveTo.action(0.4f, slideOffset(parentScene.getPosition(), direction)),
				CCCallFunc.action(this, "notUnderAnimation"),
				done(onCompleteCallObj, onCompleteCallFunc)));
	}

	private CCCallFunc done(Object obj, String func) {
		return CCCallFunc.action(obj != null ? obj : this, func != null ? func : "onAppear");
	}

	/**
	 * Maps a direction to a full stage-size offset: right is +width, up is +height, down is
	 * -height, and anything else is -width. Appearing "down" therefore starts one stage height
	 * below and moves up.
	 */
	private CGPoint slideOffset(CGPoint p, String direction) {
		float w = STAGESIZE.width, h = STAGESIZE.height;
		if ("right".equals(direction)) return CGPoint.ccpAdd(p, CGPoint.ccp(w, 0));
		if ("up".equals(direction)) return CGPoint.ccpAdd(p, CGPoint.ccp(0, h));
		if ("down".equals(direction)) return CGPoint.ccpAdd(p, CGPoint.ccp(0, -h));
		return CGPoint.ccpAdd(p, CGPoint.ccp(-w, 0));
	}

	public void onAppear() {
		if (parentScene != null)
			updateRewardInterface();
	}

	public void notUnderAnimation() {
		isUnderAnimation = false;
	}

	/**
	 * Also stops the timer, so removal without hideView leaves no updateTime running.
	 */
	@Override
	public void removeView() {
		unschedule("updateTime");
		super.removeView();
	}
}
