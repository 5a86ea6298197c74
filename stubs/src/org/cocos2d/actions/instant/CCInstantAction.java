// Stand-in for the cocos2d-android engine: an action that happens once, at once.
package org.cocos2d.actions.instant;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

public abstract class CCInstantAction extends CCFiniteTimeAction {
	private boolean mDone;

	@Override public void startWithTarget(CCNode t) { super.startWithTarget(t); mDone = false; }
	@Override public void step(float dt) { update(1); }
	@Override public boolean isDone() { return mDone; }
	@Override public void update(float t) {
		if (mDone) return;
		mDone = true;
		execute();
	}
	protected abstract void execute();
}
