/*
 * A base layer for popup views. Subclasses set mBGImagePath and withDimBackGroundShown, call
 * setupBackgroundSprite, and place children with posFromXIB, which maps a 480 by 320 top-left
 * layout onto the screen. showView adds the dim sprite once and attaches the view to the running
 * scene if it has no parent; removeView detaches it along with any parentScene.
 */
package com.velvovan.dcgt;

import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.gamesystem.GameUnit.ScaleType;
import com.velvovan.dcgt.stage.StageViewController;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

import java.util.ArrayList;

public class CCBaseView extends CCLayer {
	public static final int VIEW_Z = 100;
	protected static final String DIM_IMAGE = "gd_dim.png";

	public StageViewController stageViewController;
	protected boolean withDimBackGroundShown;
	protected DCSprite mBGImage;
	protected String mBGImagePath;
	protected DCSprite mDimBG;
	protected CGSize STAGESIZE;
	protected boolean PUSHSCENE;
	protected CCScene parentScene;
	protected boolean isUnderAnimation;

	public CCBaseView() {
		CGSize s = GameUnit.getDeviceScreenSize();
		// Taken once at construction; all posFromXIB layout uses this size.
		STAGESIZE = CGSize.make(s.width, s.height);
		setIsTouchEnabled(true);
	}

	protected void onConfigureImagePaths() {
	}

	protected void setupBackgroundSprite() {
		if (mBGImagePath != null) {
			mBGImage = centred(mBGImagePath);
			willScaleToScreenSize(mBGImage, false);
			// The background sits at z 1 and the dim layer from showView at -1, behind it.
			addChild(mBGImage, 1);
		}
	}

	protected DCSprite centred(String path) {
		DCSprite s = new DCSprite(path);
		s.setAnchorPoint(0.5f, 0.5f);
		s.setPosition(posFromXIB(240, 160));
		return s;
	}

	public void setupPositions() {
	}

	public CGPoint posFromXIB(float xibX, float xibY) {
		// Scales x by width/480 and flips y from top-down: on an 800 by 480 screen, (240, 160)
		// maps to (400, 240).
		return CGPoint.ccp(xibX * STAGESIZE.width / 480f, STAGESIZE.height - xibY * STAGESIZE.height / 320f);
	}

	public CGPoint posFromXIBInParent(float xibX, float xibY, CCNode parent) {
		// Maps to the HD or LD grid in the parent's content space, with no screen scaling: on HD,
		// (240, 160) becomes (512, 384) before y is flipped against the parent's height.
		if (GameSetting.DETECT_HD && GameUnit.isUsingHD()) {
			xibX = 1024 * xibX / 480;
			xibY = 768 * xibY / 320;
		}
		if (GameSetting.DETECT_LD && GameUnit.isUsingLD()) {
			xibX = 320 * xibX / 480;
			xibY = 240 * xibY / 320;
		}
		return CGPoint.ccp(xibX, parent.getContentSize().height - xibY);
	}

	public CGPoint screenCenter() {
		return CGPoint.ccp(240, 160);
	}

	public void willScaleToScreenSize(CCNode node, boolean stretch) {
		if (node != null)
			GameUnit.scale(node, stretch ? ScaleType.STRETCH_TO_FULL_SCREEN : ScaleType.SCREEN_HEIGHT_SCALE);
	}

	public void setViewScale(ScaleType scale) {
		for (CCNode c : new ArrayList<CCNode>(children_))
			GameUnit.scale(c, scale);
	}

	public void tuneViewForSmallDevices(float factor) {
		if (!GameUnit.isSmallDevice())
			return;
		for (CCNode c : children_) {
			c.setScaleX(c.getScaleX() * factor);
			c.setScaleY(c.getScaleY() * factor);
		}
	}

	public void withDimBackGroundShown(boolean shown) {
		withDimBackGroundShown = shown;
	}

	public void setStageViewController(StageViewController controller) {
		stageViewController = controller;
	}

	public void showView() {
		// The mDimBG check keeps a second showView from adding the dim sprite again.
		if (withDimBackGroundShown && mDimBG == null) {
			mDimBG = centred(DIM_IMAGE);
			GameUnit.scale(mDimBG, ScaleType.STRETCH_TO_FULL_SCREEN);
			addChild(mDimBG, -1);
		}
		if (getParent() == null) {
			CCScene s = CCDirector.sharedDirector().getRunningScene();
			// With no running scene, the view is left unattached and no error is raised.
			if (s != null)
				s.addChild(this, VIEW_Z);
		}
	}

	public void removeView() {
		stopAllActions();
		removeFromParentAndCleanup(true);
		// A parentScene, when set, is removed too and then dropped.
		if (parentScene != null && parentScene.getParent() != null)
			parentScene.removeFromParentAndCleanup(true);
		parentScene = null;
	}
}
