// Stand-in for the cocos2d-android engine: the incoming scene slides in from the left, then becomes the running scene.
package org.cocos2d.transitions;

import java.util.List;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

/**
 * Unlike the engine, the outgoing scene is not shown during the slide; only the incoming scene is
 * collected.
 */
public class CCMoveInLTransition extends CCScene {
	protected final CCScene mIn;
	protected final float mDuration;

	protected CCMoveInLTransition(float t, CCScene s) { mDuration = t; mIn = s; }
	public static CCMoveInLTransition transition(float t, CCScene s) { return new CCMoveInLTransition(t, s); }
	protected float startX() { return -CCDirector.sharedDirector().winSize().width; }

	@Override public void onEnter() {
		super.onEnter();
		mIn.setPosition(startX(), 0);
		if (!mIn.isRunning()) mIn.onEnter();
		mIn.runAction(CCSequence.actions(CCMoveTo.action(mDuration, CGPoint.zero()), CCCallFunc.action(this, "finish")));
	}
	public void finish() { CCDirector.sharedDirector().replaceScene(mIn); }
	@Override public void onExit() {
		super.onExit();
		if (mIn.isRunning() && CCDirector.sharedDirector().getRunningScene() != mIn) mIn.onExit();
	}
	@Override public void collect(List<CCNode> out) {
		super.collect(out);
		if (mIn.isRunning()) mIn.collect(out);
	}
}
