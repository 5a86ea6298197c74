/*
 * Builds a challenge banner for success or failure: both paths use the same image and text format,
 * and only the label text differs. Each init builds the bar, places the label inside it, adds it,
 * then calls `layout` and `show`. `layout` centres the banner horizontally with its top edge one
 * bar height below y = 0. That places it below the bottom edge in the usual cocos2d coordinates.
 */
package com.dalmevia.GarfieldDiner;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.prettytemplate.QuestSystem.PrettyQuestNotification;
import com.velvovan.text.TextFormatManager;

import org.cocos2d.types.CGPoint;

public class FruitPrettyQuestNotification extends PrettyQuestNotification {
	protected final float moveOffset = 5.4f;

	public FruitPrettyQuestNotification(boolean success) {
		super(success);
	}

	public void initComplete() {
		// `mBar` and `mInfo` must exist before `layout`, which reads the bar's content size.
		mBar = new DCSprite("Challeng_banner.png");
		mInfo = new CCLabel_iPhone(
				"Challenge Complete", TextFormatManager.sharedManager().getTextFormat("quest_notification_text"));
		mInfo.setAnchorPoint(0.5f, 0.5f);
		
		mBar.setAnchorPoint(0.5f, 1f);
		
		mBar.addChild(mInfo);
		
		this.addChild(mBar);
		this.layout();
		this.show();
	}
	
	public void initFail() {
		mBar = new DCSprite("Challeng_banner.png");
		mInfo = new CCLabel_iPhone(
				"Challenge Fail", TextFormatManager.sharedManager().getTextFormat("quest_notification_text"));
		mInfo.setAnchorPoint(0.5f, 0.5f);
		
		mBar.setAnchorPoint(0.5f, 1f);
		
		mBar.addChild(mInfo);
		
		this.addChild(mBar);
		this.layout();
		this.show();
	}
	
	public void layout() {
		// With a 480-wide screen and a 40-high bar, the bar is at (240, -40); anchor (0.5, 1)
		// makes that its top-centre.
		mBar.setPosition(CGPoint.ccp(GameUnit.getDeviceScreenSize().width*.5f, -mBar.getContentSize().height));
		// Centres the label in the bar, since the label anchor is (0.5, 0.5).
		mInfo.setPosition(CGPoint.ccp(mBar.getContentSize().width*.5f, mBar.getContentSize().height*.5f));
	}
}
