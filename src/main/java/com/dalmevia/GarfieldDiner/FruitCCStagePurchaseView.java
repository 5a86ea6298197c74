/*
 * A purchase pop-up for a single item, styled for this game, on top of the generic
 * CCStagePurchaseView. onConfigureImagePaths sets the image paths and fonts. setupButtons and
 * setupGarfieldDecorations then build sprites from those paths and skip any path that is null.
 * setupPositions afterwards moves everything to fixed XIB coordinates and scales the view. A badge
 * shows the player's game points; setPurchaseViewTitle hides it for items priced in money, and
 * update rewrites its count on every tick.
 */
package com.dalmevia.GarfieldDiner;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.stage.CCStagePurchaseView;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.sound.SoundEngine;
import com.velvovan.text.TextFormat;
import com.velvovan.text.TextFormatManager;

import org.cocos2d.types.CGPoint;

public class FruitCCStagePurchaseView extends CCStagePurchaseView 
{
	/**
	 * Backing sprite for the title, built only when mPurchaseTitleBasePath is set; setupPositions
	 * stretches it sideways.
	 */
	protected DCSprite mPurchaseTitleBase;
	protected String mPurchaseTitleBasePath;
	
	/**
	 * Point badge: _ppStatus is its base sprite, and _ppLabel is the count text drawn inside it
	 * with ppFont.
	 */
	protected String gamePointStatusPath;
	protected DCSprite _ppStatus;
	protected CCLabel_iPhone _ppLabel;
	protected TextFormat ppFont;
	
	public FruitCCStagePurchaseView()
	{
		super();
		withDimBackGroundShown = true;
	}
	
	//configure images path
	@Override
	protected void onConfigureImagePaths()
	{
		mBGImagePath = "upgrade_bg.png";
		mGamePointIconPath = "wheel_pt.png";
		mGetGamePtButtonPath = "gd_buy_gp.png";
		mMoneyIconPath = "gd_report_money.png";
		mGetMoneyButtonPath = "gd_buy_money.png";
		mPurchaseOKButtonPath = "btn_confirm.png";
		mPurchaseCancelButtonPath = "btn_not.png";
		
		gamePointStatusPath = "wheel_current_pt_base.png";
		mPurchaseTitleBasePath = "title_baseline.png";
		
		
		// Fonts are looked up by key in the shared manager; if ppFont comes back null, the badge
		// is built with no count label.
		ppFont = TextFormatManager.sharedManager().getTextFormat("GD_purchasePPStatusFont");
		mPurchaseViewTitleFont = TextFormatManager.sharedManager().getTextFormat("GD_purchaseTitleFont");
		
		mPurchaseItemNameFont = TextFormatManager.sharedManager().getTextFormat("GD_purchaseItemNameFont");
		
		mPurchaseItemDescFont = TextFormatManager.sharedManager().getTextFormat("GD_purchaseItemDescFont");
		
		mPurchaseItemCostFont = TextFormatManager.sharedManager().getTextFormat("GD_purchaseItemCostFont");
		
		mGetGamePtBtnLabelFont = null;
		mGetMoneyBtnLabelFont = null;
		mPurchaseOKBtnLabelFont = null;
	}

	@Override
	protected void setupBackgroundSprite()
	{
		// Runs the base background setup first, then adds the title bar and three footprint
		// sprites, all at z-order 2.
		super.setupBackgroundSprite();
		setupGarfieldDecorations();
	}

	protected void setupGarfieldDecorations()
	{
		if (mPurchaseTitleBasePath != null)
		{
			mPurchaseTitleBase = new DCSprite(mPurchaseTitleBasePath);
			mPurchaseTitleBase.setAnchorPoint(0.5f, 0.5f);
			mPurchaseTitleBase.setPosition(posFromXIB(240, 60));
			this.addChild(mPurchaseTitleBase, 2);
		}
		
		DCSprite footPrint1 = new DCSprite("profile_bg_mk1.png");
		footPrint1.setAnchorPoint(0.5f, 0.5f);
		footPrint1.setPosition(posFromXIB(396,48));
		this.addChild(footPrint1, 2);
		
		DCSprite footPrint2 = new DCSprite("profile_bg_mk2.png");
		footPrint2.setAnchorPoint(0.5f, 0.5f);
		footPrint2.setPosition(posFromXIB(74,55));
		this.addChild(footPrint2, 2);
		
		DCSprite footPrint3 = new DCSprite("profile_bg_mk3.png");
		footPrint3.setAnchorPoint(0.5f, 0.5f);
		footPrint3.setPosition(posFromXIB(92,40));
		this.addChild(footPrint3, 2);
	}

	@Override
	protected void setupButtons()
	{
		// Each control starts at screen centre and only gets its real place in setupPositions.
		// Z-orders rise from 2 to 7, so later controls draw over earlier ones, and the badge at 11
		// sits above all of them.
		if (mGamePointIconPath != null)
		{
			mGamePointIcon = new DCSprite(mGamePointIconPath);
			mGamePointIcon.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(mGamePointIcon, false);
			mGamePointIcon.setPosition(posFromXIB(screenCenter().x, screenCenter().y));
			this.addChild(mGamePointIcon, 2);
		}
		
		if (mGetGamePtButtonPath != null)
		{
			mGetGamePtButton = new CCButton(mGetGamePtButtonPath);
			mGetGamePtButton.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(mGetGamePtButton, false);
			mGetGamePtButton.setPosition(posFromXIB(screenCenter().x, screenCenter().y));
			this.addChild(mGetGamePtButton, 3);
		}
		
		if (mMoneyIconPath != null)
		{
			mMoneyIcon = new DCSprite(mMoneyIconPath);
			mMoneyIcon.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(mMoneyIcon, false);
			mMoneyIcon.setPosition(posFromXIB(screenCenter().x, screenCenter().y));
			this.addChild(mMoneyIcon, 4);
		}
		
		if (mGetMoneyButtonPath != null)
		{
			mGetMoneyButton = new CCButton(mGetMoneyButtonPath);
			mGetMoneyButton.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(mGetMoneyButton, false);
			mGetMoneyButton.setPosition(posFromXIB(screenCenter().x, screenCenter().y));
			this.addChild(mGetMoneyButton, 5);
		}
		
		if (mPurchaseOKButtonPath != null)
		{
			mPurchaseOKButton = new CCButton(mPurchaseOKButtonPath);
			mPurchaseOKButton.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(mPurchaseOKButton, false);
			mPurchaseOKButton.setPosition(posFromXIB(screenCenter().x, screenCenter().y));
			this.addChild(mPurchaseOKButton, 6);
		}
		
		if (mPurchaseCancelButtonPath != null)
		{
			mPurchaseCancelButton = new CCButton(mPurchaseCancelButtonPath);
			mPurchaseCancelButton.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(mPurchaseCancelButton, false);
			mPurchaseCancelButton.setPosition(posFromXIB(screenCenter().x, screenCenter().y));
			this.addChild(mPurchaseCancelButton, 7);
		}
		
		if(gamePointStatusPath != null)
		{
			_ppStatus = new DCSprite(gamePointStatusPath);
			_ppStatus.setAnchorPoint(CGPoint.make(0.5f, 0.5f));
			_ppStatus.setPosition(posFromXIB(screenCenter().x, screenCenter().y));
			this.addChild(_ppStatus, 11);
			
			if(ppFont != null)
			{
				// The count is read once here; update keeps it current afterwards.
				_ppLabel = CCLabel_iPhone.makeLabel("" + GamePointManager.sharedManager().gamePoint(), ppFont, false);
				// The label is centred on the badge, but with an anchor x of 0.4, 40% of its width
				// lies left of that point, which shifts it right by 10% of its width, away from
				// the icon.
				_ppLabel.setPosition(_ppStatus.getContentSize().width/2f, _ppStatus.getContentSize().height/2f);
				_ppLabel.setAnchorPoint(CGPoint.make(0.4f, 0.5f));
				_ppStatus.addChild(_ppLabel, 1);
			}
			
			DCSprite _ppIcon = new DCSprite("wheel_pt.png");
			_ppIcon.setAnchorPoint(0.5f, 0.5f);
			_ppIcon.setScale(1);
			// The icon sits 20 SD-scale pixels in from the badge's left edge and is centred
			// vertically.
			_ppIcon.setPosition(GameUnit.pixelWidthFromSDScale(20), _ppStatus.getContentSize().height/2f);
			_ppStatus.addChild(_ppIcon, 1);
		}
	}
	
	@Override
	public void setPurchaseViewTitle(String title, String imageName, String name, String desc, int money, int gamePoint)
	{
		super.setPurchaseViewTitle(title, imageName, name, desc, money, gamePoint);
		
		// Reads _money as the base call left it; when the item costs money the point badge is
		// hidden, and nothing in this class makes it visible again.
		if (_money > 0)
		{
			_ppStatus.setVisible(false);
		}
	}
	
	/**
	 * Dereferences every sprite and button without null checks, so it must run after
	 * setupBackgroundSprite and setupButtons, with every path and the title base set.
	 */
	@Override
	public void setupPositions()
	{
		// XIB coordinate		
		mBGImage.setPosition(posFromXIB(240, 159));
		mPurchaseViewTitle.setPosition(posFromXIB(240, 40));
		mPurchaseItemThumbnail.setPosition(posFromXIB(135, 135));
		mGamePointIcon.setPosition(posFromXIB(234, 91));
		mMoneyIcon.setPosition(posFromXIB(240, 91));
		mPurchaseItemCost.setPosition(posFromXIB(306, 89));
		mPurchaseItemName.setPosition(posFromXIB(315, 124));
		mPurchaseItemDesc.setPosition(posFromXIB(330, 180));
		mPurchaseOKButton.setPosition(posFromXIB(126, 243));
		mPurchaseCancelButton.setPosition(posFromXIB(228, 243));
		// Both "get more" buttons share one spot.
		mGetGamePtButton.setPosition(posFromXIB(349, 250));
		mGetMoneyButton.setPosition(posFromXIB(349, 250));
		_ppStatus.setPosition(posFromXIB(412, 21));

		// Scale size
		setViewScale(GameUnit.ScaleType.SCREEN_HEIGHT_SCALE);
		tuneViewForSmallDevices(0.93f);
		// Only the x scale is stretched, by 240/86 ≈ 2.79; a title base whose scale is 0.93 after
		// the small-device tuning ends up with an x scale of about 2.60.
		mPurchaseTitleBase.setScaleX((mPurchaseTitleBase.getScale() * 240f) / 86f);
	}

	@Override
	public void showView()
	{
		// The sound plays first; stopAllActions cancels any animation still running before the
		// scale-in starts.
		SoundEngine.sharedManager().playSoundEffect("ui_popup.ogg");
		if (this != null)
		{
			stopAllActions();
			CCScaleAppear();
		}
	}
	
	@Override
	public void update()
	{
		super.update();
		// Refreshed on each update, so points gained while the view is open show up;
		// checkItemCanBuy then re-evaluates the purchase.
		if(_ppLabel != null)
			_ppLabel.setString("" + GamePointManager.sharedManager().gamePoint());
		checkItemCanBuy();
	}
}
