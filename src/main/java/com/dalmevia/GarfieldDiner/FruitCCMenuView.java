/*
 * Builds and runs the title and main menu screen of the diner game on top of the shared CCMenuView
 * base. Image paths and fonts are chosen in onConfigureImagePaths, the base class calls back into
 * setupButtons and setupPositions to build the buttons, and popChildrenByTagOnAppear pops in each
 * child with a positive tag, in tag order. When the rewards button (tag 8) finishes its pop,
 * looping passerby and car animations start and a one-time HD suggestion dialog may appear. Two
 * notification observers keep the rewards icon and the FB button current, and touch handling adds
 * language, HD/SD, cross-promote and FB actions before passing every touch on to the base class.
 */
package com.dalmevia.GarfieldDiner;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCAnimatedSprite;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.Localization;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.dailyRewards.DailyRewardsManager;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.gamesystem.GameUnit.ScaleType;
import com.velvovan.dcgt.menu.CCMenuView;
import com.velvovan.dcgt.setting.CCLanguageSettingView;
import com.velvovan.dcgt.storage.dcprofile.DCProfile;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.dcgt.storage.dcprofile.DCSystemProfile;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.iPhoneToAndroid.AutoClass;
import com.velvovan.iPhoneToAndroid.NSNotificationCenter;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.iPhoneToAndroid.NSObject;
import com.velvovan.prettytemplate.PrettyManager;
import com.velvovan.sound.SoundEngine;
import com.velvovan.text.TextFormat;
import com.velvovan.text.TextFormatManager;

import java.util.HashMap;
import java.util.Map;

import muneris.android.core.Muneris;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.ease.CCEaseBounceOut;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.types.CGPoint;

public class FruitCCMenuView extends CCMenuView {

	protected DCSprite garfieldIcon;
	protected String mCrossPromoteBtnPath;
	protected CCButton mCrossPromoteBtn;
	protected FruitCCCrossPromoteView mCrossPromoteView;
	protected CCButton mFBBtn;
	protected String mFBBtnOffPath;
	protected String mFBBtnPath;
	protected  String mLangBtnPath;
	protected String mHDBtnPath;
	protected CCButton mLangBtn;
	protected CCButton mHDBtn;
	protected String profileBtnIconPath;
	protected String profileBtnAddIconPath;
	protected String gamePtAddIconPath;
	protected DCSprite iTitleCafeImg;
	protected TextFormat mCopyRightLabelFont;
	/**
	 * Computed once, when the class loads, from the device screen size; setupButtons uses its y as
	 * the vertical middle of the screen.
	 */
	protected static CGPoint center = CGPoint.make(GameUnit.getDeviceScreenSize().width / 2, GameUnit.getDeviceScreenSize().height / 2);
	private Handler mUIThreadHandler;
	/**
	 * The start button's scale, saved in setTitleView so that each tapToStartAnim cycle shrinks
	 * from and returns to the same size.
	 */
	float tapToStartScale;
	/**
	 * Same value as USER_L.
	 */
	protected final static int passerbyTag = 2856;
	/**
	 * Node tags for the passersby. addMenuAnimationViewWithType sets them, and
	 * setAnimationPosition and freeMenuViewMemory pick out these nodes by them.
	 */
	protected final static int USER_L = 2856;
	protected final static int USER_R = 2857;
	protected final static int CAR = 2858;
	private final String beginningFreeCoins = "beginningFreeCoins20";
	private final String firstLoginDateKey 	= "firstLoginDateKey";
	private final String day2FreeCoins 		= "Day2FreeCoins10";
	private final String day3FreeCoins 		= "Day3FreeCoins10";
	private final String day4FreeCoins 		= "Day4FreeCoins10";
	private final String coinBonusDataKey	= "CoinBonusData";
	private final String day2PPAKey 		= "Day2PPAKey";
	private final String day3PPAKey 		= "Day3PPAKey";
	private final String day4PPAKey 		= "Day4PPAKey";
	
	public FruitCCMenuView() {
		// Observers are registered by method name, so updateRewardsIcon and removeFBButton must
		// keep these exact names and stay public.
		NSNotificationCenter.defaultCenter().addObserver(this, "DailyRewardsManagerUpdatedNotification", "updateRewardsIcon", null);
		NSNotificationCenter.defaultCenter().addObserver(this, "hasEarnedFBCreditsNotification", "removeFBButton", null);
		CCButton.setDefaultClickSoundEffect("click.wav");

		willShowAdBanner = true;
	}
	
	@Override
	protected void onConfigureImagePaths() {

		// A null path here means setupButtons skips that button. A null mLangBtnPath also allows
		// the HD/SD toggle on devices that are not small. mFBBtnPath is not set in this method,
		// and the FB button is built only when it is non-null.
		Log.i("Menu", "AutoClass . onConfigureImagePaths");
		mTitleScreenPath 		= "gd_dim.png";
		mTitleStartBtnPath 		= "tap_start.png";
		
		mMenuBackgroundPath 	= "gd_title_bg.png";
		
		mPlayBtnPath 			= "title_resume.png";
		
		mInAppPurchaseBtnPath 	= null;
		mGamePointsPath			= "title_coin_base.png";
		mProfileBtnPath			= "title_profile_base.png";
		mSettingBtnPath			= "title_setting.png";
		mHelpViewBtnPath		= null;
		mMoreAppsBtnPath		= "title_more_apps.png";
		profileBtnIconPath		= "title_profile.png";
		profileBtnAddIconPath		= "title_add_btn.png";
		gamePtAddIconPath		= "title_add_btn.png";
		
		privacyButtonPath		= "title_privacy_btn.png";
		mRewardsButtonPath		= "gd_title_bonus_board.png";
		mRewardsGiftIconPath	= "gd_title_bonus1.png";
		
		mCardBtnPath			= "title_card.png";
		mLangBtnPath			= null;
		mHDBtnPath				= "title_sd_btn.png";
		mCrossPromoteBtnPath	= "gd_ad_apps_btn.png";
		_playBtnLabelFont 		= TextFormatManager.sharedManager().getTextFormat("GD_playBtnLabelFont");
		_inAppPurchaseBtnLabelFont = null;
		_cardBtnLabelFont		= null;
		_gamePointsLabelFont	= TextFormatManager.sharedManager().getTextFormat("GD_gamePtLabelFont");
		_profileBtnLabelFont	= TextFormatManager.sharedManager().getTextFormat("GD_profileLabelFont");
		mCopyRightLabelFont		= TextFormatManager.sharedManager().getTextFormat("GD_copyRightLabelFont");
	}
	
	protected void setupElements() {
		// The base setup runs first. updateTitleCafeImage must follow setUpTitleSceneryImgs
		// because it only retextures iTitleCafeImg once that sprite exists.
		super.setupElements();
		
		setUpTitleSceneryImgs();
		
		updateTitleCafeImage();
	}
	
    /**
     * Pop up animation for children of this node
     */
    public void popChildrenByTagOnAppear() {
        // The tag is used as the pop order: a node with tag 5 (play) waits 5 × 0.2 = 1.0 s, then
        // bounces from near zero back to its saved scale over 0.5 s. Nodes with tag 0 or below are
        // left as they are.
        for( CCNode node : children_) {
            if(node.getTag() > 0)
            {            	
            	// The scale is read before shrinking because the scale action needs the node's
            	// laid-out size as its target.
            	float tScaleX = node.getScaleX();
            	float tScaleY =  node.getScaleY();
            	
            	// A tiny scale is used rather than zero, so the node starts almost invisible and
            	// grows from there.
            	node.setScale(0.0001f);
            	node.setVisible(true);
            	
	            CCSequence popUp = CCSequence.actions(
	            		CCDelayTime.action(node.getTag() * 0.2f), 
	            		CCEaseBounceOut.action(CCScaleTo.action(0.5f, tScaleX, tScaleY)));
	            // The rewards button (tag 8) has the largest delay of the menu buttons, so the
	            // passersby and the HD alert start only after the menu has popped in.
	            if (node.getTag() == 8) {
	            	node.runAction(CCSequence.actions(
	            		popUp, 
	            		CCDelayTime.action(0.1f),
	            		CCCallFunc.action(this, "setUpPasserbys"),
	            		CCCallFunc.action(this, "showHDSuggestionAlert")));
				}
	            else
	            	node.runAction(popUp);
            }
        	
        }
    }
    
	public void setMenuBackground() {
		if (mMenuBackgroundPath != null) {
			mMenuBackground = new DCSprite(mMenuBackgroundPath);
			mMenuBackground.setAnchorPoint(0.5f, 0.5f);
			GameUnit.scale(mMenuBackground, ScaleType.STRETCH_TO_FULL_SCREEN);
			// The background is centred at this layout point and stretched to the full screen.
			// setupPositions stretches it again after its pass that scales everything by screen
			// width.
			mMenuBackground.setPosition(posFromXIB(240.0f, 160.0f));
			this.addChild(mMenuBackground, 0);
		}
	}
	
	public void removeFBButton(){
			// Reached through the earned-credits notification. The null check makes repeated calls
			// harmless, and nulling the field stops ccTouchesBegan and setupPositions from using a
			// removed node.
			if(mFBBtn != null){
				mFBBtn.removeFromParentAndCleanup(true);
				mFBBtn = null;
			}
	}
	
	public void setupButtons(){
		
		// Positions here are fractions of the screen. For example, on a 480×320 screen the profile
		// button sits at (120, 280). setupPositions later replaces them with layout coordinates.
		// Tags set here give the pop order used by popChildrenByTagOnAppear.
		if (mPlayBtnPath != null) {
			mPlayBtn = new CCButton(mPlayBtnPath);
			mPlayBtn.setAnchorPoint(0.5f, 0.5f);
			mPlayBtn.setPosition(GameUnit.getDeviceScreenSize().width / 2, center.y);
			mPlayBtn.setTag(5);
			this.addChild(mPlayBtn, 10);
		}
		
		if (mPlayBtn != null && _playBtnLabelFont != null) {
			mPlayBtnLabel = CCLabel_iPhone.makeLabel("Play", _playBtnLabelFont);
			mPlayBtnLabel.setAnchorPoint(0.5f, 0.5f);
			mPlayBtn.setLabel(mPlayBtnLabel, CGPoint.make(mPlayBtn.getContentSize().width / 2,mPlayBtn.getContentSize().height / 2));
		}
		
		if (mProfileBtnPath != null) {
			mProfileBtn = new CCButton(mProfileBtnPath);
			mProfileBtn.setAnchorPoint(0.5f, 0.5f);
			mProfileBtn.setPosition(GameUnit.getDeviceScreenSize().width / 4, GameUnit.getDeviceScreenSize().height * 7/8);
			mProfileBtn.setTag(1);
			this.addChild(mProfileBtn, 10);
		}
		
		if (mProfileBtn != null && _profileBtnLabelFont != null) {
			mProfileBtnLabel = CCLabel_iPhone.makeLabel("Create a profile", _profileBtnLabelFont);
			mProfileBtnLabel.setAnchorPoint(0.5f, 0.5f);
			mProfileBtnLabel.setPosition(posFromXIBInParent(84.0f, 34.0f, mProfileBtn));
			mProfileBtn.addChild(mProfileBtnLabel, 1);
		}
		
		if (mProfileBtn != null && profileBtnIconPath != null) {
			DCSprite profileBtnIcon = new DCSprite(profileBtnIconPath);
			profileBtnIcon.setAnchorPoint(0.5f, 0.5f);
			profileBtnIcon.setPosition(posFromXIBInParent(31.0f, 31.0f, mProfileBtn));
			profileBtnIcon.setScale(1.0f);
			mProfileBtn.addChild(profileBtnIcon, 2);
		}
		
		if (mProfileBtn != null && profileBtnAddIconPath != null) {
			DCSprite profileLabelIcon = new DCSprite(profileBtnAddIconPath);
			profileLabelIcon.setAnchorPoint(0.5f, 0.5f);
			// The plus icon is centred on the button's right edge and lowered by 5 SD-scale
			// pixels.
			profileLabelIcon.setPosition(mProfileBtn.getContentSize().width, mProfileBtn.getContentSize().height / 2 - GameUnit.pixelHeightFromSDScale(5));
			profileLabelIcon.setScale(1.0f);
			mProfileBtn.addChild(profileLabelIcon, 2);
		}
		
		if (mGamePointsPath != null) {
			mGamePoints = new CCButton(mGamePointsPath);
			mGamePoints.setAnchorPoint(0.5f, 0.5f);
			mGamePoints.setPosition(GameUnit.getDeviceScreenSize().width / 4, GameUnit.getDeviceScreenSize().height * 6/8);
			mGamePoints.setTag(2);
			this.addChild(mGamePoints, 10);
		}
		
		if (mGamePoints != null && _gamePointsLabelFont != null) {
			// "ppp" is only a placeholder; updateProfileName replaces it with the point total.
			mGamePointsLabel = CCLabel_iPhone.makeLabel("ppp", _gamePointsLabelFont, false);
			mGamePointsLabel.setAnchorPoint(0.5f, 0.5f);
			mGamePointsLabel.setPosition(posFromXIBInParent(66.0f, 33.0f, mGamePoints));
			mGamePoints.addChild(mGamePointsLabel, 1);
		}
		
		if (mGamePoints != null && gamePtAddIconPath != null) {
			DCSprite gamePtAddIcon = new DCSprite(gamePtAddIconPath);
			gamePtAddIcon.setAnchorPoint(0.5f, 0.5f);
			gamePtAddIcon.setPosition(mGamePoints.getContentSize().width, mGamePoints.getContentSize().height / 2 - GameUnit.pixelHeightFromSDScale(5));
			gamePtAddIcon.setScale(1.0f);
			mGamePoints.addChild(gamePtAddIcon, 2);
		}
		
		if (mSettingBtnPath != null) {
			mSettingBtn = new CCButton(mSettingBtnPath);
			mSettingBtn.setAnchorPoint(0.5f, 0.5f);
			mSettingBtn.setPosition(GameUnit.getDeviceScreenSize().width * 6/8, GameUnit.getDeviceScreenSize().height * 3/4);
			mSettingBtn.setTag(4);
			this.addChild(mSettingBtn, 10);
		}
		
		if (mMoreAppsBtnPath != null) {
			mMoreAppsBtn = new CCButton(mMoreAppsBtnPath);
			mMoreAppsBtn.setAnchorPoint(0.5f, 0.5f);
			mMoreAppsBtn.setPosition(GameUnit.getDeviceScreenSize().width * 7/8, GameUnit.getDeviceScreenSize().height * 3/4);
			mMoreAppsBtn.setTag(3);
			this.addChild(mMoreAppsBtn, 10);
		}
		
		if (mLangBtnPath != null) {
			mLangBtn = new CCButton(mLangBtnPath);
			mLangBtn.setAnchorPoint(0.5f, 0.5f);
			mLangBtn.setPosition(GameUnit.getDeviceScreenSize().width * 7/8, GameUnit.getDeviceScreenSize().height * 3/4);
			mLangBtn.setTag(7);
			this.addChild(mLangBtn, 10);
		}
		
		//Enforce condition if language button not displayed and not small device in order to set HD/SD toggle button
		if(mLangBtnPath == null && !GameUnit.isSmallDevice()){
			// The image shows the mode that is not active: HD devices get the SD image and SD
			// devices the HD image, because tapping switches to that mode.
			mHDBtn = new CCButton(GameUnit.isUsingHD() ? "title_sd_btn.png" : "title_hd_btn.png");
			mHDBtn.setAnchorPoint(0.5f, 0.5f);
			mHDBtn.setPosition(GameUnit.getDeviceScreenSize().width * 7/8, GameUnit.getDeviceScreenSize().height * 3/4);
			mHDBtn.setTag(7);
			this.addChild(mHDBtn, 10);
		}
		
		if (mCardBtnPath != null) {
			mCardBtn = new CCButton(mCardBtnPath);
			mCardBtn.setAnchorPoint(0.5f, 0.5f);
			mCardBtn.setTag(6);
			this.addChild(mCardBtn, 11);
		}
		
		if (privacyButtonPath != null) {
			privacyButton = new CCButton(privacyButtonPath);
			privacyButton.setAnchorPoint(0.0f, 0.5f);
			privacyButton.setPosition(posFromXIB(240.0f, screenCenter().y));
			privacyButton.setTag(7);
			
			privacyPolicyURL = "http://privacy.example/privacy-policy-android/";
			this.addChild(privacyButton, 3);
		}
		if (mCrossPromoteBtnPath != null) {
			mCrossPromoteBtn = new CCButton(mCrossPromoteBtnPath);
			mCrossPromoteBtn.setAnchorPoint(0.0f, 0.5f);
			mCrossPromoteBtn.setPosition(
					0.0f, 
					GameUnit.getDeviceScreenSize().height / 2);
			mCrossPromoteBtn.setTag(7);
			this.addChild(mCrossPromoteBtn, 12);
		}
		
		// The FB button is shown only until the first-time bonus has been earned. After that,
		// removeFBButton takes it away during the session.
		if(!FruitPrettyManager.hasEarnedFBFirstTimeBonus() && mFBBtnPath != null){
			mFBBtn = new CCButton(mFBBtnPath);
			mFBBtn.setAnchorPoint(0.5f, 0.5f);
			mFBBtn.setPosition(GameUnit.getDeviceScreenSize().width / 4, GameUnit.getDeviceScreenSize().height * 6/8);
			mFBBtn.setTag(9);
			this.addChild(mFBBtn, 13);
		}
		
		if (GameSetting.USING_DAILY_REWARDS) {
			setupDailyRewardsButton();
		}
		
		// Added at z 30 so it draws above the buttons, which sit at z 10–13.
		CCLabel_iPhone  copyRightLabel = CCLabel_iPhone.makeLabel("(c) PAWS.  All Rights Reserved.", mCopyRightLabelFont, false);
		copyRightLabel.setAnchorPoint(0.5f, 0.5f);
		copyRightLabel.setPosition(posFromXIB(350.0f, 312.0f));
		this.addChild(copyRightLabel, 30);
	}
	
	public void setupDailyRewardsButton() {
		if (mRewardsButtonPath != null) {
			mRewardsButton = new CCButton(mRewardsButtonPath);
			mRewardsButton.setAnchorPoint(0.5f, 0.5f);
			mRewardsButton.setPosition(posFromXIB(420.0f, 237.0f));
			mRewardsButton.setTag(8);
			this.addChild(mRewardsButton, 7);
			{
				if(mRewardsGiftIconPath != null) {
					mRewardsGiftIcon = new DCSprite(mRewardsGiftIconPath);
					mRewardsGiftIcon.setAnchorPoint(0.5f, 0.5f);
					mRewardsGiftIcon.setPosition(
							mRewardsButton.getContentSize().width / 2,
							mRewardsButton.getContentSize().height / 2);
					mRewardsGiftIcon.setScale(1.0f);
					mRewardsButton.addChild(mRewardsGiftIcon);
				}
			}
			// Asks the rewards manager to re-evaluate. The icon itself changes through
			// updateRewardsIcon, which the constructor's observer runs when the rewards-updated
			// notification arrives.
			DailyRewardsManager.sharedManager().checkDailyRewards();
		}
	}
	
	public void updateRewardsIcon() {
		// When rewards can be collected, the lit gift image is shown; otherwise the dimmed "1a"
		// image is shown.
		setDailyRewardsButtonEnabled(DailyRewardsManager.sharedManager().canCollectDailyRewards());
	}
	
	public void setDailyRewardsButtonEnabled(boolean enable) {
		// Expects mRewardsGiftIcon to have been created by setupDailyRewardsButton.
		if (enable) {
			mRewardsGiftIcon.setTextureWithFilename("gd_title_bonus1.png");
		}else {
			mRewardsGiftIcon.setTextureWithFilename("gd_title_bonus1a.png");
		}
	}
	public void setTitleView(){
		super.setTitleView();
		
		
	   // The title art is stretched to fill the screen. The icon is added at z 1002 so it stays
	   // above the title screen, and its scale follows the image height scale.
	   GameUnit.scale(mTitleScreen, ScaleType.STRETCH_TO_FULL_SCREEN);
	   garfieldIcon = new DCSprite("title_icon.png");
	   garfieldIcon.setAnchorPoint(0.5f, 0.5f);
	   garfieldIcon.setScale(GameUnit.getImageScale().height);
	   garfieldIcon.setPosition(posFromXIB(240.0f, 137.0f));
	   this.addChild(garfieldIcon, 1002);
	   mTitleStartBtn.setPosition(posFromXIB(240.0f, 288.0f));
	   tapToStartScale = mTitleStartBtn.getScale();
	}
	
	public void tapToStartAnim(){
		if(mTitleStartBtn != null){
			// A 1 s pulse: the scale goes to 80% over 0.5 s and back over 0.5 s, then the method
			// calls itself. For example, a saved scale of 1.0 goes 1.0 → 0.8 → 1.0 again and again
			// until fadeOutFinish stops the button's actions.
			CCAction tapToStartAnim = CCSequence.actions(CCScaleTo.action(0.5f, tapToStartScale*0.8f),
                    CCScaleTo.action(0.5f, tapToStartScale),
                    CCCallFunc.action(this,"tapToStartAnim"));
			mTitleStartBtn.runAction(tapToStartAnim);
		}
	}
	
	public void hideTitle(){
		// All three fades run at the same time for 0.5 s. Only the start button's sequence calls
		// fadeOutFinish, so cleanup happens once.
		startWithTitle = false;
		mTitleScreen.runAction(CCFadeOut.action(0.5f));
		garfieldIcon.runAction(CCFadeOut.action(0.5f));
		mTitleStartBtn.runAction(CCSequence.actions(CCFadeOut.action(0.5f), CCCallFunc.action(this, "fadeOutFinish")));
	}
	
	public void fadeOutFinish(){
		// Stopping actions first ends the tapToStartAnim loop before the nodes are removed. The
		// fields are nulled so later checks, such as the one in tapToStartAnim, see the title as
		// gone.
		mTitleScreen.stopAllActions();
		mTitleStartBtn.stopAllActions();
		garfieldIcon.stopAllActions();
		
		this.removeChild(garfieldIcon, true);
		garfieldIcon = null;
		this.removeChild(mTitleScreen, true);
		mTitleScreen = null;
		this.removeChild(mTitleStartBtn, true);
		mTitleStartBtn = null;
		
        // The menu buttons and their pop-in animation are only built once the title has been
        // removed.
        onAppear();//Call the base class to setup button and animation
        
        rootViewController.hideAdBanner();
	}
    
    protected void playMusic()
    {
    	SoundEngine.sharedManager().playMusicTrack("menu.ogg");
		SoundEngine.sharedManager().setMusicTrackLoop(true);
    }
    
    protected void playBtnOnClick()
    {
		if (rootViewController != null)
		{
		   SoundEngine.sharedManager().playSoundEffect("confirm.ogg");
	       // A profile is created automatically if none exists, before the game starts.
	       if(DCProfileManager.sharedManager().getCurrentProfile() == null)
	       {
	    	    autoGeneratedProfile();
	       }
	       // Passerby animations and cached sprite frames are released before the game scene
	       // starts.
	       freeMenuViewMemory();
		   this.startGame();
		   // The play button is disabled so a second tap cannot start the game again.
		   mPlayBtn.setButtonEnable(false);
		}
    }
    
	/**
	 * Update profile Name and point label
	 */
	public void updateProfileName()
	{
		DCProfile profile = DCProfileManager.sharedManager().getCurrentProfile();
		// With no profile the label reads "Create". The point label shows the plain integer total;
		// for example, 120 points gives "120".
		if(profile != null)
			curProfile = profile.name;
		else
			curProfile = "Create";
		
		if(mProfileBtnLabel != null)
			mProfileBtnLabel.setString(curProfile);

		curPoints = "" + GamePointManager.sharedManager().gamePoint();
		if(mGamePointsLabel != null)
			mGamePointsLabel.setString(curPoints);
	}
	
	/**
	 * Expects the profile, points, more-apps, settings, play, card and rewards buttons to exist.
	 * Only the FB, language, HD and privacy buttons are null-checked. Positions are layout
	 * coordinates converted by posFromXIB.
	 */
	public void setupPositions() {
		mProfileBtn.setPosition(posFromXIB(76.0f, 32.0f));
		mProfileBtn.setTag(1);
		
		mGamePoints.setPosition(posFromXIB(407.0f, 33.0f));
		mGamePoints.setTag(2);
		
		mMoreAppsBtn.setPosition(posFromXIB(50.0f, 280.0f));
		mMoreAppsBtn.setTag(3);
		
		mSettingBtn.setPosition(posFromXIB(120.0f, 280.0f));
		mSettingBtn.setTag(4);
		
		mPlayBtn.setPosition(posFromXIB(243.0f, 265.0f));
		mPlayBtn.setTag(5);

		mCardBtn.setPosition(posFromXIB(360.0f, 280.0f));
		mCardBtn.setTag(6);
		
		if(mFBBtn != null){
			mFBBtn.setPosition(posFromXIB(300.0f, 33.0f));
			mFBBtn.setTag(9);
		}
		
		if (mLangBtn != null) {
			mLangBtn.setPosition(posFromXIB(430.0f, 280.0f));
			mLangBtn.setTag(7);
		}
		
		if (mHDBtn != null) {
			mHDBtn.setPosition(posFromXIB(430.0f, 280.0f));
			mHDBtn.setTag(7);
		}
		
		if(privacyButton != null){
			privacyButton.setPosition(posFromXIB(430.0f, 210.0f));
		}
		
		
		mRewardsButton.setPosition(posFromXIB(141.0f, 219.0f));
		mRewardsButton.setTag(8);
		
		// Every child, the background included, is scaled to screen width. The background is then
		// stretched again so it still fills the whole screen.
		setViewScale(ScaleType.SCREEN_WIDTH_SCALE);
		GameUnit.scale(mMenuBackground, ScaleType.STRETCH_TO_FULL_SCREEN);
	}
	
	public void setViewScale(ScaleType scale){
		// Applies the same GameUnit scale rule to each direct child; grandchildren follow their
		// parent's scale.
		for(CCNode c : children_){
			GameUnit.scale(c, scale);
		}
	}
		
	protected void setUpTitleSceneryImgs(){
		// The z-orders 1–4 stack the house behind the trees and the two lamp stands. The house
		// texture is replaced by updateTitleCafeImage.
		iTitleCafeImg = new DCSprite("gd_title_house1.png");
		iTitleCafeImg.setAnchorPoint(0.5f, 0.5f);
		iTitleCafeImg.setPosition(posFromXIB(298, 129));
		GameUnit.scale(iTitleCafeImg, ScaleType.SCREEN_WIDTH_SCALE);
		
		this.addChild(iTitleCafeImg, 1);
		
		DCSprite iTitleTreeImg = new DCSprite("gd_title_trees.png");
		iTitleTreeImg.setAnchorPoint(0.5f, 0.5f);
		iTitleTreeImg.setPosition(posFromXIB(240, 160));
		GameUnit.scale(iTitleTreeImg, ScaleType.SCREEN_WIDTH_SCALE);

		this.addChild(iTitleTreeImg, 2);
		
		DCSprite iTitleLamp1Img = new DCSprite("gd_title_stand.png");
		iTitleLamp1Img.setAnchorPoint(0.5f, 0.5f);
		iTitleLamp1Img.setPosition(posFromXIB(85, 175));
		GameUnit.scale(iTitleLamp1Img, ScaleType.SCREEN_WIDTH_SCALE);

		this.addChild(iTitleLamp1Img, 3);
		
		DCSprite iTitleLamp2Img = new DCSprite("gd_title_stand.png");
		iTitleLamp2Img.setAnchorPoint(0.5f, 0.5f);
		iTitleLamp2Img.setPosition(posFromXIB(410, 261));
		GameUnit.scale(iTitleLamp2Img, ScaleType.SCREEN_WIDTH_SCALE);

		this.addChild(iTitleLamp2Img, 4);
	}
	
	protected void updateTitleCafeImage(){
		int curLevel = PrettyManager.sharedManager().getCurrentLevel();
		if(iTitleCafeImg != null){
			// The texture is chosen by the current level; for example, level 3 gives
			// "gd_title_house3.png".
			iTitleCafeImg.setTextureWithFilename(String.format("gd_title_house%d.png", curLevel));
		}
	}
	
	/*
	 * setup passerby
	 */
	
	public void setUpPasserbys(){
		// Starts four pedestrians, two walking each way, and two cars. Each one then loops on its
		// own through setAnimationPosition.
		addMenuAnimationViewWithType(USER_L);
		addMenuAnimationViewWithType(USER_R);
		addMenuAnimationViewWithType(USER_L);
		addMenuAnimationViewWithType(USER_R);
		addMenuAnimationViewWithType(CAR);
		addMenuAnimationViewWithType(CAR);
	}
	
	/**
	 * Unknown tags add nothing. The tag is given to the new node so setAnimationPosition can
	 * choose its route.
	 */
	public void addMenuAnimationViewWithType(int senderTag){
		float hdScale = 0.6f;
		if(senderTag == USER_L){
			// Math.random() * 10 lies in [0, 10), so the ID is 1 to 10. For example, 0.37 gives
			// 4.7, which becomes 4 and loads "cus04.plist".
			int userLID = (int) ((Math.random()*10)+1);
			DCAnimatedSprite userL = new DCAnimatedSprite(
					String.format("cus%02d.plist", userLID), 
					String.format("cus%02d_Anim.plist", userLID)
					);
			userL.setAnchorPoint(0.5f, 0.5f);
			float scale = userL.getScale();
			// Pedestrians are drawn at 75% of their size, or at 60% when getSDHDInOneAndIsHD
			// reports true.
			userL.setScale(scale * (!GameSetting.getSDHDInOneAndIsHD() ? 0.75f : hdScale));
			this.addChild(userL, 8, USER_L);
			userL.playAnimation("WALK RIGHT", 0, 8f);
			setAnimationPosition(userL);
		}
		else if(senderTag == USER_R){
			int userRID = (int) ((Math.random()*10)+1);
			DCAnimatedSprite userR = new DCAnimatedSprite(
					String.format("cus%02d.plist", userRID),
					String.format("cus%02d_Anim.plist", userRID)
					);
			userR.setAnchorPoint(0.5f, 0.5f);
			float scale = userR.getScale();
			userR.setScale(scale * (!GameSetting.getSDHDInOneAndIsHD() ? 0.75f : hdScale));
			this.addChild(userR, 9, USER_R);
			userR.playAnimation("WALK LEFT", 0, 8.0f);
			setAnimationPosition(userR);
		}
		else if(senderTag == CAR)
		{
			DCAnimatedSprite car = new DCAnimatedSprite(
					"menucar.plist", 
					"menucar_Anim.plist"
					);
			car.setAnchorPoint(0.5f, 0.5f);
			// Cars keep their natural scale and use z 10, above pedestrians at z 8 and 9.
			this.addChild(car, 10, CAR);
			car.playAnimation("WALK RIGHT", 0, 8f);
			setAnimationPosition(car);
		}		
	}
	
	/**
	 * Each call places the node at its start point and moves it to the end point after a random
	 * delay. CCCallFuncN then passes the node back to this method, so the trip repeats forever
	 * with a new delay and speed each time. Start and end points lie outside the visible area.
	 */
	public void setAnimationPosition(Object sender){
		CGPoint endPoint;
		CGPoint startPoint;
		CCNode movingNode = (CCNode) sender;
		if(movingNode.getTag() == USER_L){
			DCAnimatedSprite userL = (DCAnimatedSprite)movingNode;
			endPoint = posFromXIB(520.f, 314.f);
			startPoint = posFromXIB(-100.f, 152.f);
			// The move takes 7 to under 11 s. For example, random 0.5 gives 7 + 20/10 = 9 s. The
			// delay before each trip is 0 to under 5 s.
			float speed = 7.0f + (float)(Math.random()*40)/10.0f;
			float delay = (float)(Math.random()*5.0f);
			userL.setPosition(startPoint);
			userL.runAction(CCSequence.actions(
					CCDelayTime.action(delay),
					CCMoveTo.action(speed, endPoint),
					CCCallFuncN.action(this, "setAnimationPosition")
					));
		}
		else if(movingNode.getTag() == USER_R){
			DCAnimatedSprite userR = (DCAnimatedSprite)movingNode;
			endPoint = posFromXIB(-100.f, 182.f);
			startPoint = posFromXIB(520.f, 344.f);
			float speed = 7.0f + (float)(Math.random()*40)/10.0f;
			float delay = (float)(Math.random()*5.0f);
			userR.setPosition(startPoint);
			userR.runAction(CCSequence.actions(
					CCDelayTime.action(delay),
					CCMoveTo.action(speed, endPoint), 
					CCCallFuncN.action(this, "setAnimationPosition")
					));
		}
		else if(movingNode.getTag() == CAR){
			DCAnimatedSprite car = (DCAnimatedSprite)movingNode;
			endPoint = posFromXIB(400.f, 426.f);
			startPoint = posFromXIB(-150.f, 236.f);
			// Cars are faster: 2 to under 4 s. For example, random 0.5 gives 2 + 2/2 = 3 s.
			float speed = 2.0f + (float)(Math.random()*4)/2.0f;
			float delay = (float)(Math.random()*5.0f);
			car.setPosition(startPoint);
			car.runAction(CCSequence.actions(
					CCDelayTime.action(delay), 
					CCMoveTo.action(speed, endPoint), 
					CCCallFuncN.action(this, "setAnimationPosition")
					));
		}
	}
	
	@Override
	public boolean ccTouchesBegan(MotionEvent touch) {
		// While the menu is locked, touches are consumed here and reach neither these buttons nor
		// the base class.
		if (locking) {
			return true;
		}
		if (mLangBtn != null && mLangBtn.containsTouch(touch) && mLangBtn.getVisible()) {
			// The language view is created by class name; if that returns null, the tap does
			// nothing.
			CCLanguageSettingView languageSettingView = (CCLanguageSettingView)AutoClass.newInstance("com.velvovan.dcgt.setting.CCLanguageSettingView");
			if (languageSettingView != null) {
				languageSettingView.setRootViewController(rootViewController);
				languageSettingView.showView();
			}
		}
		
		if (mHDBtn != null && mHDBtn.containsTouch(touch) && mHDBtn.getVisible()) {
			DCSystemProfile SysProfile = DCProfileManager.sharedManager().getSystemProfile();
			if (SysProfile != null)
			{
				// Stores the resolution opposite to the current one, saves all profiles, then
				// shows the root activity's force-close alert.
				SysProfile.dict().setObject(GameUnit.isUsingHD() ? "SD" : "HD", "RESOLUTION_KEY");
				DCProfileManager.sharedManager().saveAllProfiles();
			}
			
			((RootActivity)NSObject.sharedActivity).showForceCloseAlertBox();
		}
		
		if (mCrossPromoteBtn != null && mCrossPromoteBtn.containsTouch(touch) && mCrossPromoteBtn.getVisible()) {
			// Any earlier cross-promote view is removed first, so only one is kept at a time.
			if(mCrossPromoteView != null){
				mCrossPromoteView.removeFromParentAndCleanup(true);
				mCrossPromoteView = null;
			}
			mCrossPromoteView = new FruitCCCrossPromoteView();
			mCrossPromoteView.showView();
			Map<String, String> para = new HashMap<String, String>();
			para.put("ad_on_click", "ad_on_click");
			// The click is logged as an analytics event.
			Muneris.logEvent("CrossPromoteLog", para); // tracking for the click
		}
		
		if (mFBBtn != null && mFBBtn.containsTouch(touch) && mFBBtn.getVisible()) {
			
			// The Facebook flow runs on its own looper thread
			Thread thread = new Thread () {
			    // Looper.prepare gives this new thread a message loop for the FB click handler,
			    // and Looper.loop then runs that loop on the thread.
			    public void run () {    		
			        Looper.prepare();
					((GarfieldDinerActivity)NSObject.sharedActivity).FBbuttonOnClick();
			        Looper.loop();
			    }
			};
			thread.start(); 
		}
		// These checks do not return early, so every touch also reaches the base class, which
		// handles the inherited buttons.
		return super.ccTouchesBegan(touch);
	}
	
	public void showHDSuggestionAlert() {
		DCSystemProfile sysProfile = DCProfileManager.sharedManager().getSystemProfile();
		Object popAlert = sysProfile.dict().getData("MENU_HD_POPUP_KEY");
		// The dialog appears at most once per install: the key is written only when OK is pressed,
		// and small devices never see it.
		if (popAlert == null && !GameUnit.isSmallDevice()) {
			// Android dialogs must be built and shown on the UI thread, so the work is posted
			// through runOnUiThread.
			Runnable myTask = new Runnable() {
				public void run() {

					AlertDialog.Builder builder = new AlertDialog.Builder(NSObject.sharedActivity);
					
					String msg = Localization.localizingLabel("MENU_HD_SUGGESTION");
					
					// set dialog message
					builder.setTitle(Localization.localizingLabel(""))
						.setMessage(msg)
						.setCancelable(false)
						.setNeutralButton("OK",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								dialog.cancel();

								DCSystemProfile sysProfile = DCProfileManager.sharedManager().getSystemProfile();
								sysProfile.dict().setObject( NSNumber.numberWithBoolean(true), "MENU_HD_POPUP_KEY");
								DCProfileManager.sharedManager().saveAllProfiles();
								
							}
						});

					// create alert dialog
					AlertDialog alertDialog = builder.create();
					
					// show it
					alertDialog.show();					
				}
			};
			NSObject.sharedActivity.runOnUiThread(myTask);
		}
	}
	
	public void freeMenuViewMemory(){
		// Stopping the passersby's actions ends their setAnimationPosition loops. The cast holds
		// because these tags are assigned only to the DCAnimatedSprite nodes made in
		// addMenuAnimationViewWithType.
		for (CCNode child : getChildren()) {
			if(child.getTag() == USER_L || 
			   child.getTag() == USER_R ||
               child.getTag() == CAR){
					
					DCAnimatedSprite childAs = (DCAnimatedSprite)child;
					childAs.stopAnimation();
					child.stopAllActions();
				
            }
	    }
		// Clears every cached sprite frame, not just the ones used by the menu.
		CCSpriteFrameCache.sharedSpriteFrameCache().removeSpriteFrames();
	}
	
	public  void showView()
	{
		super.showView();
		
		// The ad banner is hidden once the base view has been shown, even though the constructor
		// sets willShowAdBanner.
		rootViewController.hideAdBanner();
	}

}
