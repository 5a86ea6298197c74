/*
 * Slides a quest result banner in from above the screen top, holds it, slides it back out and then
 * removes itself. The constructor flag picks which subclass hook builds the content: initComplete
 * or initFail. show reads mBar's height to place the node, so a subclass must set mBar in those
 * hooks before show runs.
 */
package com.velvovan.prettytemplate.QuestSystem;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.gamesystem.GameUnit;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public abstract class PrettyQuestNotification extends CCNode {
	/**
	 * These are the seconds for each slide and for the pause between them. One full cycle lasts
	 * MOVE_TIME + SHOW_TIME + MOVE_TIME, which is 2.6 s with the values set here.
	 */
	public static float SHOW_TIME = 2.0f, MOVE_TIME = 0.3f;
	protected DCSprite mBar;
	protected CCLabel_iPhone mInfo;

	public PrettyQuestNotification(boolean success) {
		if (success) initComplete();
		else initFail();
	}

	public abstract void initComplete();

	public abstract void initFail();

	public abstract void layout();

	public void show() {
		// The node is attached to the engine layer only if it has no parent yet. The z order (1 <<
		// 30) + 1 places it above siblings at 1 << 30 or lower in that layer.
		if (getParent() == null) DCGraphicEngine.sharedManager().layer().addChild(this, (1 << 30) + 1);
		float top = GameUnit.getDeviceScreenSize().height, h = mBar.getContentSize().height;
		// The node starts two bar heights above the top edge, moves to one height above it, then
		// moves back. For example, with a screen 480 high and a bar 40 high, y goes 560, then 520,
		// then 560.
		setPosition(0, top + 2 * h);
		// CCCallFunc finds dismiss by its name, so that method must stay public and keep that
		// exact name.
		runAction(CCSequence.actions(
				CCMoveTo.action(MOVE_TIME, CGPoint.ccp(0, top + h)),
				CCDelayTime.action(SHOW_TIME),
				CCMoveTo.action(MOVE_TIME, CGPoint.ccp(0, top + 2 * h)),
				CCCallFunc.action(this, "dismiss")));
	}

	public void dismiss() {
		// Actions are stopped first, so a manual call in the middle of a slide does not leave the
		// sequence running on a detached node.
		stopAllActions();
		removeFromParentAndCleanup(true);
	}
}
