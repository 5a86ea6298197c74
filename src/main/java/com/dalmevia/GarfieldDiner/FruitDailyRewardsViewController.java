/*
 * Defines a daily-rewards screen: it sets its own image paths and fonts, builds the background,
 * title, timer and reward-cell sprites, and then places and scales them on a layout of XIB-style
 * coordinates. Sprites are created at the stage centre in the setup methods, and setupPositions
 * then moves them, so it must run after they exist. A touch on the collect button asks
 * DailyRewardsManager to collect the reward, updates the loyalty-bonus cycle through
 * FruitPrettyManager, and redraws the cells. Showing and hiding slide the scene in and out with
 * cocos2d actions, or push and replace scenes when PUSHSCENE is set.
 */
package com.dalmevia.GarfieldDiner;

import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;

import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.dcgt.dailyRewards.DAILY_REWARDS;
import com.velvovan.dcgt.dailyRewards.DailyRewardsManager;
import com.velvovan.dcgt.dailyRewards.DailyRewardsViewController;
import com.velvovan.dcgt.dailyRewards.RewardCell;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.iPhoneToAndroid.AutoClass;
import com.velvovan.iPhoneToAndroid.NSObject;
import com.velvovan.prettytemplate.PrettyStage;
import com.velvovan.sound.SoundEngine;
import com.velvovan.text.TextFormatManager;
import com.velvovan.utilities.Utilities;

import muneris.android.social.Social;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.ease.CCEaseSineOut;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.transitions.CCMoveInLTransition;
import org.cocos2d.transitions.CCMoveInRTransition;
import org.cocos2d.types.CGPoint;

public class FruitDailyRewardsViewController extends DailyRewardsViewController {
	
	protected String mDailyBaseImgPath;
	protected DCSprite mDailyBaseImg;
	protected String mDailyTitleBaseImgPath;
	protected DCSprite mDailyTitleBaseImg;
	protected String mTimerIconPath;
	protected DCSprite mTimerIcon;
	
	@Override
	protected void onConfigureImagePaths() {
		// Each path is checked for null in the setup methods, so setting one to null skips that
		// sprite.
		mBGImagePath = "gd_bg2.png";
		mDailyBaseImgPath = "gd_daily_base.png";
		mDailyTitleBaseImgPath = "title_baseline.png";
		mCloseBtnImagePath = "gd_close_btn.png";
		mCollectRewardsBtnOnImagePath = "gd_get_bonus_btn.png";
		mCollectRewardsBtnOffImagePath = "gd_get_bonus_btn_off.png";
		mTimerBgImagePath = "gd_get_time.png";
		mTimerIconPath = "gd_get_time2.png";
		
		mTitleFont = TextFormatManager.sharedManager().getTextFormat("GD_dailyRewardsTitleLabelFont");
		mTimerFont = TextFormatManager.sharedManager().getTextFormat("GD_dailyRewardsTimerLabelFont");
	}
	
	@Override
	protected void setupBackgroundSprite() {
		// Draw order: background at z 1, the panel base and reward cells at z 2, the title line
		// and timer background at z 3, and the timer icon at z 4 on top.
		if (mBGImagePath != null) {
			mBGImage = new DCSprite(mBGImagePath);
			mBGImage.setAnchorPoint(0.5f,0.5f);
			this.willScaleToScreenSize(mBGImage, false);
			GameUnit.scale(mBGImage, GameUnit.ScaleType.STRETCH_TO_FULL_SCREEN);
			mBGImage.setPosition(STAGESIZE.width/2, STAGESIZE.height/2);
			
			addChild(mBGImage, 1);
		}
		if (mDailyBaseImgPath != null) {
			mDailyBaseImg = new DCSprite(mDailyBaseImgPath);
			mDailyBaseImg.setAnchorPoint(0.5f,0.5f);
			this.willScaleToScreenSize(mDailyBaseImg, false);
			mDailyBaseImg.setPosition(STAGESIZE.width/2, STAGESIZE.height/2);
			
			addChild(mDailyBaseImg, 2);
		}
	}
	
	@Override
	protected void setupSprites(){
		super.setupSprites();
		
		if (mDailyTitleBaseImgPath != null) {
			mDailyTitleBaseImg = new DCSprite(mDailyTitleBaseImgPath);
			mDailyTitleBaseImg.setAnchorPoint(0.5f,0.5f);
			this.willScaleToScreenSize(mDailyTitleBaseImg, false);
			mDailyTitleBaseImg.setPosition(STAGESIZE.width/2, STAGESIZE.height/2);
			
			addChild(mDailyTitleBaseImg, 3);
		}
		if (mTimerBgImagePath != null) {
			mTimerBgImage = new DCSprite(mTimerBgImagePath);
			mTimerBgImage.setAnchorPoint(0.5f,0.5f);
			this.willScaleToScreenSize(mTimerBgImage, false);
			mTimerBgImage.setPosition(STAGESIZE.width/2, STAGESIZE.height/2);

			addChild(mTimerBgImage, 3);
		}
		if (mTimerIconPath != null) {
			mTimerIcon = new DCSprite(mTimerIconPath);
			mTimerIcon.setAnchorPoint(0.5f,0.5f);
			this.willScaleToScreenSize(mTimerIcon, false);
			mTimerIcon.setPosition(STAGESIZE.width/2, STAGESIZE.height/2);
			
			addChild(mTimerIcon, 4);
		}
	}
	
	@Override
	protected void setupRewardCell(int index) {
		Class<?>[] paramType = {String.class, int.class, DAILY_REWARDS.class};
		// Built by reflection with the (String, int, DAILY_REWARDS) constructor; the cell is given
		// the reward for day index, and index counts from 1.
		RewardCell rewardCell = (RewardCell) AutoClass.newInstance(
		"com.velvovan.dcgt.dailyRewards.RewardCell",
		paramType,
		new Object[] {"gd_rewardcell.png", Integer.valueOf(index), DailyRewardsManager.sharedManager().dailyRewardsForDay(index)});

		// Cells are 69 XIB units apart, matching cellDistanceApart: index 1 sits at x 99 and index
		// 5 at x 99+4*69 = 375.
		rewardCell.setPosition(posFromXIB((index-1)*69+99, 118));
		this.willScaleToScreenSize(rewardCell, false);
		GameUnit.scale(rewardCell, GameUnit.ScaleType.SCREEN_HEIGHT_SCALE);
		addChild(rewardCell, 2);
		// The array order is the order updateRewardInterface relies on: position 0 holds day 1.
		mRewardsArray.addObject(rewardCell);
	}
	
	@Override
	public void setupPositions(){
		// positions, taken from the XIB layout
		mDailyBaseImg.setPosition(posFromXIB(239.f, 135.f));
		mCloseBtn.setPosition(posFromXIB(454.f, 27.f));
		mTitleLbl.setPosition(posFromXIB(240.f, 43.f));
		mDailyTitleBaseImg.setPosition(posFromXIB(240.f, 58.f));
		mTimerBgImage.setPosition(posFromXIB(182.f, 209.f));
		mTimerIcon.setPosition(posFromXIB(74.f, 208.f));
		mTimerLbl.setPosition(posFromXIB(202.f, 208.f));
		mCollectRewardsBtn.setPosition(posFromXIB(388.f, 208.f));
		
		// scaling
		this.setViewScale(GameUnit.ScaleType.SCREEN_HEIGHT_SCALE);
		this.tuneViewForSmallDevices(0.93f);
		// The full-screen stretch comes after the view-wide scaling calls, so it sets the
		// background's final scale.
		GameUnit.scale(mBGImage, GameUnit.ScaleType.STRETCH_TO_FULL_SCREEN);
		// Widens the title line on x alone by 224/86, about 2.6 times its current scale.
		mDailyTitleBaseImg.setScaleX(mDailyTitleBaseImg.getScale()*224/86);
	}
	
	@Override
	protected int cellDistanceApart() {
		return 69;
	}
	
	@Override
	protected void updateRewardInterface() {
		super.updateRewardInterface();
		int today = DailyRewardsManager.sharedManager().getLastRewardDay()+1;
		// With a 5-day cycle and lastRewardDay 7: today is 8, so cycle is (8-1)/5 = 1.
		int cycle = (today-1)/DailyRewardsManager.sharedManager().getDailyRewardsCycleDays();
		int dayPerCycle = DailyRewardsManager.sharedManager().getDailyRewardsCycleDays();
		Log.d("Daily Reward", String.format("today = %d, cycle = %d", today, cycle));
		{
			// the fifth cell always shows the fifth day's reward of the current cycle
			RewardCell tCell = (RewardCell) mRewardsArray.objectAtIndex(4);
			tCell.setReward(null);
			tCell.setReward(DailyRewardsManager.sharedManager().dailyRewardsForDay(cycle*dayPerCycle+5));
		}
		
		// Expects at least getDailyRewardsCycleDays() cells, each a FruitRewardCell, or the cast
		// and the lookup fail.
		for (int i = 1; i <= DailyRewardsManager.sharedManager().getDailyRewardsCycleDays(); i++) {
			RewardCell cell = (RewardCell) mRewardsArray.objectAtIndex(i-1);
			
			((FruitRewardCell) cell).updateRewardCell();
		}
	}
	
	@Override
	protected void handleConnectingToServer() {
		if (mTimerLbl != null) {
			// The label shows a connecting message only when the manager reports a connection;
			// otherwise it shows the no-internet message.
			if(DailyRewardsManager.sharedManager().getHaveInternetConnection()) {
				mTimerLbl.setString("REWARDS_CONNECTING");
			}
			else {
				mTimerLbl.setString("REWARDS_NO_INTERNET");
			}
		}
	}
	
	@Override
	protected void handleRewardReady() {
		if (mTimerLbl != null) {
			mTimerLbl.setString("REWARDS_READY");
			// The button gets its "on" texture only when the timer label exists as well.
			if(mCollectRewardsBtnOnImagePath != null){
				mCollectRewardsBtn.setTextureWithFilename(mCollectRewardsBtnOnImagePath);
			}
		}
	}
	
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		// The close button must be visible to react, but the collect button below is tested on
		// position alone; a touch is always reported as handled.
		if (mCloseBtn != null && mCloseBtn.containsTouch(event) && mCloseBtn.getVisible()) {
			hideView();
		}
		if (mCollectRewardsBtn != null && mCollectRewardsBtn.containsTouch(event)) {
			PrettyStage tStage = null;
			// Without a stage view controller, the collect call gets a null stage.
			if (stageViewController != null) {
				tStage = stageViewController.mStage;
			}
			boolean collected = DailyRewardsManager.sharedManager().collectDailyRewardsWithPrettyStage(tStage);
			
			if (collected) {
				SoundEngine.sharedManager().playSoundEffect("click.ogg");
				
				// Read after the collect call, so it uses whatever last reward day the manager
				// holds at that point.
				int today = DailyRewardsManager.sharedManager().getLastRewardDay()+1;
				Log.i("Reward Debug", "" + DailyRewardsManager.sharedManager().getLastRewardDay());
				Log.i("Reward Debug",""+FruitPrettyManager.hasEarnedLoyaltyDailyBonus());
				Log.i("Reward Debug",""+FruitPrettyManager.played_other_version());
				// On day 3, for a player with the other-version flag and no loyalty bonus yet, the
				// current cycle is recorded as the bonus cycle.
				if (DailyRewardsManager.sharedManager().getLastRewardDay()==3
				 && !FruitPrettyManager.hasEarnedLoyaltyDailyBonus()
				 && FruitPrettyManager.played_other_version()){
					int cycle = (today-1)/DailyRewardsManager.sharedManager().getDailyRewardsCycleDays();
					FruitPrettyManager.setBounsGottenCycle(cycle);
				}
				// Once a cycle is recorded, the bonus is marked earned on the first day of a 5-day
				// block: today 6 gives 6%5 = 1.
				if (FruitPrettyManager.getBounsGottenCycle()!=-1 && today%5==1) FruitPrettyManager.setLoyaltyDailyBonusEarned();
				
				if (Social.isFbLoggedIn() && Utilities.haveInternetConnection()){
					Thread thread = new Thread(){
						@Override
						public void run() {
							  // Looper.prepare and loop give this worker thread its own message
							  // loop, so the request can use Android handlers on it; loop blocks
							  // and keeps the thread alive.
							  Looper.prepare();
							  ((GarfieldDinerActivity) NSObject.sharedActivity).FBOpenGraphRequest("garfielddinerhawaii", "earn", "daily_bonus", "http://opengraph.example/og/api.php?opengraph/YOUR_FB_APP_ID/daily_bonus&v=30001");
							  Looper.loop();
					  }
					};
					thread.start();
				}
				
				// Redraws the cells so they show the state after collecting.
				updateRewardInterface();
			}
		}
		return true;
	}
	
	@Override
	public void showView() {
		if (this != null) {
			// Cancels any slide still running, such as a hide in progress, before the new slide
			// starts.
			stopAllActions();	
			this.CCSlideAppear("down");
			((RootActivity) NSObject.sharedActivity).showAdBanner();
		}
	}
	
	@Override
	public void hideView() {
		if (this != null) {
			((RootActivity) NSObject.sharedActivity).hideAdBanner();
			// Stops the scheduled timer updates while the view is leaving.
			unschedule("updateTime");
			stopAllActions();
			this.CCSlideDisappear("down");
		}
	}
	
	@Override
	public void CCSlideAppear(Object onCompleteCallObj, String onCompleteCallFunc, String direction) {
		CCScene _scene = this.setScene();
		if (PUSHSCENE) {
			// push view controller
			CCDirector.sharedDirector().pushScene(CCMoveInLTransition.transition(0.5f, _scene));
		}
		else {
			CGPoint endPt;
			CGPoint startPt;
			CGPoint sceneCenter = _scene.getPosition();

			startPt = CGPoint.ccpAdd(sceneCenter, CGPoint.ccp(-STAGESIZE.width, 0));
			// Any direction other than these four words keeps the default start to the left;
			// "down" starts one stage height below centre, so the view slides up into place.
			if (direction.matches("left")) {
				startPt = CGPoint.ccpAdd(sceneCenter, CGPoint.ccp(-STAGESIZE.width, 0));
			}
			else if (direction.matches("right")) {
				startPt = CGPoint.ccpAdd(sceneCenter, CGPoint.ccp(STAGESIZE.width, 0));
			}
			else if (direction.matches("up")) {
				startPt = CGPoint.ccpAdd(sceneCenter, CGPoint.ccp(0, STAGESIZE.height));
			}
			else if (direction.matches("down")) {
				startPt = CGPoint.ccpAdd(sceneCenter, CGPoint.ccp(0, -STAGESIZE.height));
			}
			endPt = sceneCenter;
			// The scene is moved off screen at once and animated back to where it was.
			_scene.setPosition(startPt);
			// slide in the view
			CCAction action = CCSequence.actions(
					CCDelayTime.action(0.2f),
					CCEaseSineOut.action(CCMoveTo.action(0.4f, endPt))
					,CCCallFunc.action(this, "onAppear")
					,CCCallFunc.action(this, "notUnderAnimation")
			);
			// A caller's callback runs after the move and before onAppear.
			if (onCompleteCallFunc != null) {
				action = CCSequence.actions(
						CCDelayTime.action(0.2f),
						CCEaseSineOut.action(CCMoveTo.action(0.4f, endPt))
						,CCCallFunc.action(onCompleteCallObj, onCompleteCallFunc)
						,CCCallFunc.action(this, "onAppear")
						,CCCallFunc.action(this, "notUnderAnimation")
				);
			}

			// Cleared by the notUnderAnimation call at the end of the sequence.
			isUnderAnimation = true;
			_scene.runAction(action);
		}
	}
	@Override
	public void CCSlideDisappear(Object onCompleteCallObj, String onCompleteCallFunc, String direction) {
		if (PUSHSCENE) {
			// pop view controller
			CCDirector.sharedDirector().replaceScene(CCMoveInRTransition.transition(0.5f, DCGraphicEngine.sharedManager().scene()));
			removeView();
		}
		else {
			CGPoint endPt;
			// Without a parent scene the slide is measured from the origin.
			CGPoint sceneCenter = CGPoint.zero();
			if (parentScene != null) {
				sceneCenter = parentScene.getPosition();
			}
			// The slide-out target defaults to one stage width to the left, as the slide-in start
			// does.
			endPt = CGPoint.ccpAdd(sceneCenter, CGPoint.ccp(-STAGESIZE.width, 0));
			if (direction.matches("left")) {
				endPt = CGPoint.ccpAdd(sceneCenter, CGPoint.ccp(-STAGESIZE.width, 0));
			}
			else if (direction.matches("right")) {
				endPt = CGPoint.ccpAdd(sceneCenter, CGPoint.ccp(STAGESIZE.width, 0));
			}
			else if (direction.matches("up")) {
				endPt = CGPoint.ccpAdd(sceneCenter, CGPoint.ccp(0, STAGESIZE.height));
			}
			else if (direction.matches("down")) {
				endPt = CGPoint.ccpAdd(sceneCenter, CGPoint.ccp(0, -STAGESIZE.height));
			}

			// slide out the view
			CCAction action = CCSequence.actions(
					CCDelayTime.action(0.2f),
					CCEaseSineOut.action(CCMoveTo.action(0.4f, endPt))
					,CCCallFunc.action(this, "onAppear")
					,CCCallFunc.action(this, "notUnderAnimation")
			);
			if (onCompleteCallFunc != null) {
				action = CCSequence.actions(
						CCDelayTime.action(0.2f),
						CCEaseSineOut.action(CCMoveTo.action(0.4f, endPt))
						,CCCallFunc.action(onCompleteCallObj, onCompleteCallFunc)
						,CCCallFunc.action(this, "onAppear")
						,CCCallFunc.action(this, "notUnderAnimation")
				);
			}

			isUnderAnimation = true;
			// The slide-out moves parentScene, and nothing animates when it is null.
			if (parentScene != null) {
				parentScene.runAction(action);
			}
		}
	}
}
