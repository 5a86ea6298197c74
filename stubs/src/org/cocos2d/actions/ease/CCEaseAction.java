// Stand-in for the cocos2d-android engine: runs an inner action with eased time.
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.nodes.CCNode;

public abstract class CCEaseAction extends CCIntervalAction {
	protected final CCIntervalAction other;

	protected CCEaseAction(CCIntervalAction a) { super(a.getDuration()); other = a; }
	@Override public void startWithTarget(CCNode t) { super.startWithTarget(t); other.startWithTarget(t); }
	@Override public void stop() { other.stop(); super.stop(); }
	@Override public void update(float t) { other.update(ease(t)); }
	protected abstract float ease(float t);
}
