/*
 * A purchase dialog that shows an item's title, picture, description and cost, enables its OK
 * button only when the stage's money and the game point balance cover the price, and on OK calls
 * the stage's purchase callback before closing. The constructor runs the onConfigureImagePaths
 * hook first and then builds the background, buttons and labels, so only paths set by that point
 * produce buttons. setPurchaseViewTitle fills the view and rechecks affordability. showView scales
 * the view in and schedules a per-frame update, which removeView unschedules.
 */
package com.velvovan.dcgt.stage;

import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.CCBaseView;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.prettytemplate.PrettyStage;
import com.velvovan.text.TextFormat;

import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCNode;

public class CCStagePurchaseView extends CCBaseView {
	protected String mGamePointIconPath, mGetGamePtButtonPath, mMoneyIconPath, mGetMoneyButtonPath,
			mPurchaseOKButtonPath, mPurchaseCancelButtonPath;
	protected TextFormat mPurchaseViewTitleFont, mPurchaseItemNameFont, mPurchaseItemDescFont,
			mPurchaseItemCostFont, mGetGamePtBtnLabelFont, mGetMoneyBtnLabelFont, mPurchaseOKBtnLabelFont;
	protected DCSprite mGamePointIcon, mMoneyIcon, mPurchaseItemPicture;
	protected CCButton mGetGamePtButton, mGetMoneyButton, mPurchaseOKButton, mPurchaseCancelButton;
	protected CCLabel_iPhone mPurchaseViewTitle, mPurchaseItemName, mPurchaseItemDesc, mPurchaseItemCost;
	protected CCNode mPurchaseItemThumbnail;
	protected int _money, _gamePoint;

	/**
	 * Labels get z 8, the OK and Cancel buttons z 6 and 7, and the thumbnail node z 2, so text
	 * draws above the buttons and the picture below both.
	 */
	public CCStagePurchaseView() {
		onConfigureImagePaths();
		setupBackgroundSprite();
		setupButtons();
		mPurchaseViewTitle = addLabel(mPurchaseViewTitleFont);
		mPurchaseItemThumbnail = new CCNode();
		addChild(mPurchaseItemThumbnail, 2);
		mPurchaseItemName = addLabel(mPurchaseItemNameFont);
		mPurchaseItemDesc = addLabel(mPurchaseItemDescFont);
		mPurchaseItemCost = addLabel(mPurchaseItemCostFont);
		setupPositions();
	}

	/**
	 * Each label starts empty and centred on its anchor, and setPurchaseViewTitle fills it in
	 * later.
	 */
	private CCLabel_iPhone addLabel(TextFormat font) {
		CCLabel_iPhone l = CCLabel_iPhone.makeLabel("", font);
		l.setAnchorPoint(0.5f, 0.5f);
		addChild(l, 8);
		return l;
	}

	protected void setupButtons() {
		if (mPurchaseOKButtonPath != null) {
			mPurchaseOKButton = new CCButton(mPurchaseOKButtonPath);
			mPurchaseOKButton.setPosition(posFromXIB(180, 250));
			addChild(mPurchaseOKButton, 6);
		}
		if (mPurchaseCancelButtonPath != null) {
			mPurchaseCancelButton = new CCButton(mPurchaseCancelButtonPath);
			mPurchaseCancelButton.setPosition(posFromXIB(300, 250));
			addChild(mPurchaseCancelButton, 7);
		}
	}

	/**
	 * The cost text is built from both prices, for example money 50 and gamePoint 0 gives "$50",
	 * 50 and 10 gives "$50 + 10", 0 and 20 gives "20", and 0 and 0 gives "0". The money icon shows
	 * only for a money price and the game point icon otherwise, when either icon is set.
	 */
	public void setPurchaseViewTitle(String title, String imageName, String name, String desc, int money, int gamePoint) {
		_money = money;
		_gamePoint = gamePoint;
		mPurchaseViewTitle.setString(title);
		mPurchaseItemName.setString(name);
		mPurchaseItemDesc.setString(desc != null ? desc : "");
		String cost = money > 0 ? "$" + money : "";
		if (gamePoint > 0 || money <= 0)
			cost += (cost.length() > 0 ? " + " : "") + gamePoint;
		mPurchaseItemCost.setString(cost);
		if (mMoneyIcon != null)
			mMoneyIcon.setVisible(money > 0);
		if (mGamePointIcon != null)
			mGamePointIcon.setVisible(money <= 0);
		// The old picture is removed before the new one is added, so repeated calls never stack
		// pictures in the thumbnail node; a null imageName leaves it empty.
		if (mPurchaseItemPicture != null)
			mPurchaseItemThumbnail.removeChild(mPurchaseItemPicture, true);
		mPurchaseItemPicture = null;
		if (imageName != null) {
			mPurchaseItemPicture = new DCSprite(imageName);
			mPurchaseItemPicture.setAnchorPoint(0.5f, 0.5f);
			mPurchaseItemThumbnail.addChild(mPurchaseItemPicture);
		}
		checkItemCanBuy();
	}

	@Override
	public void showView() {
		CCScaleAppear();
	}

	/**
	 * The view starts at scale 0.01, grows to 1.1 over 0.15 s and settles at 1.0 over 0.1 s;
	 * update runs once at once and then every frame through updateEachFrame.
	 */
	public void CCScaleAppear() {
		super.showView();
		setAnchorPoint(0.5f, 0.5f);
		setPosition(getContentSize().width / 2, getContentSize().height / 2);
		setScale(0.01f);
		runAction(CCSequence.actions(CCScaleTo.action(0.15f, 1.1f), CCScaleTo.action(0.1f, 1.0f)));
		schedule("updateEachFrame");
		update();
	}

	public void updateEachFrame(float dt) {
		update();
	}

	/**
	 * Empty here; it is the per-frame hook, run once on show and then on every scheduled frame.
	 */
	public void update() {
	}

	protected PrettyStage stage() {
		return stageViewController != null ? stageViewController.mStage : null;
	}

	/**
	 * A price of 0 or less always passes. A positive money price also needs a stage whose mMoney
	 * is at least the price, so a null stage fails, e.g. price 100 with mMoney 80 disables OK. The
	 * get-points button shows when points are short, and the get-money button only when points are
	 * fine but money is short, so at most one of them is visible.
	 */
	public void checkItemCanBuy() {
		PrettyStage stage = stage();
		boolean moneyOK = _money <= 0 || stage != null && stage.mMoney >= _money;
		boolean pointsOK = _gamePoint <= 0 || GamePointManager.sharedManager().gamePoint() >= _gamePoint;
		if (mPurchaseOKButton != null)
			mPurchaseOKButton.setButtonEnable(moneyOK && pointsOK);
		if (mGetGamePtButton != null)
			mGetGamePtButton.setVisible(!pointsOK);
		if (mGetMoneyButton != null)
			mGetMoneyButton.setVisible(pointsOK && !moneyOK);
	}

	/**
	 * OK is tested before Cancel, and the method returns true whether or not a button was hit, so
	 * this view takes every touch while it is shown.
	 */
	@Override
	public boolean ccTouchesBegan(MotionEvent e) {
		if (mPurchaseOKButton != null && mPurchaseOKButton.getVisible() && mPurchaseOKButton.containsTouch(e)) {
			mPurchaseOKButton.playClickSound();
			if (stage() != null)
				stage().purchaseOKCallBack();
			removeView();
		} else if (mPurchaseCancelButton != null && mPurchaseCancelButton.getVisible() && mPurchaseCancelButton.containsTouch(e)) {
			mPurchaseCancelButton.playClickSound();
			removeView();
		}
		return true;
	}

	/**
	 * The frame callback is unscheduled before the base class removes the view, so update does not
	 * keep running for a removed view.
	 */
	@Override
	public void removeView() {
		unschedule("updateEachFrame");
		super.removeView();
	}
}
