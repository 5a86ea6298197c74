// Stand-in for the cocos2d-android engine: repeats an interval action until stopped.
package org.cocos2d.actions.base;

import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.nodes.CCNode;

public class CCRepeatForever extends CCAction {
	private final CCIntervalAction mInner;

	protected CCRepeatForever(CCIntervalAction a) { mInner = a; }
	public static CCRepeatForever action(CCIntervalAction a) { return new CCRepeatForever(a); }
	@Override public void startWithTarget(CCNode t) { super.startWithTarget(t); mInner.startWithTarget(t); }
	@Override public void stop() { mInner.stop(); super.stop(); }
	@Override public void step(float dt) {
		mInner.step(dt);
		// Unlike cocos2d, the restarted action is not stepped by the leftover overrun time.
		if (target != null && mInner.isDone()) mInner.startWithTarget(target);
	}
	@Override public boolean isDone() { return false; }
}
