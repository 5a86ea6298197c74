// Stand-in for the cocos2d-android engine: base of the actions, stepped by the director's frame loop.
package org.cocos2d.actions.base;

import org.cocos2d.nodes.CCNode;

public abstract class CCAction {
	protected CCNode target;

	public void startWithTarget(CCNode t) { target = t; }
	public void stop() { target = null; }
	public abstract void step(float dt);
	public abstract boolean isDone();
}
