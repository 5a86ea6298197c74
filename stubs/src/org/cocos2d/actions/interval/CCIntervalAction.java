// Stand-in for the cocos2d-android engine: an action that runs over its duration.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

public abstract class CCIntervalAction extends CCFiniteTimeAction {
	protected float elapsed;

	protected CCIntervalAction(float d) { duration = d; }
	@Override public void startWithTarget(CCNode t) { super.startWithTarget(t); elapsed = 0; }
	@Override public void step(float dt) {
		elapsed += dt;
		update(duration <= 0 ? 1 : Math.min(1, elapsed / duration));
	}
	@Override public boolean isDone() { return elapsed >= duration; }
}
