// Stand-in for the cocos2d-android engine: runs actions at the same time.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

public class CCSpawn extends CCIntervalAction {
	private final CCFiniteTimeAction[] mActions;

	protected CCSpawn(CCFiniteTimeAction[] a) {
		super(0);
		mActions = a;
		for (CCFiniteTimeAction x : a) duration = Math.max(duration, x.getDuration());
	}
	public static CCSpawn actions(CCFiniteTimeAction first, CCFiniteTimeAction... rest) {
		CCFiniteTimeAction[] a = new CCFiniteTimeAction[rest.length + 1];
		a[0] = first;
		System.arraycopy(rest, 0, a, 1, rest.length);
		return new CCSpawn(a);
	}
	@Override public void startWithTarget(CCNode t) { super.startWithTarget(t); for (CCFiniteTimeAction a : mActions) a.startWithTarget(t); }
	@Override public void stop() { for (CCFiniteTimeAction a : mActions) a.stop(); super.stop(); }
	@Override public void update(float t) {
		for (CCFiniteTimeAction a : mActions) {
			if (target == null) return;
			float d = a.getDuration();
			a.update(d <= 0 ? 1 : Math.min(1, t * duration / d));
		}
	}
}
