// Stand-in for the cocos2d-android engine: moves the node to a position.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCMoveTo extends CCIntervalAction {
	protected CGPoint mStart, mEnd;

	protected CCMoveTo(float d, CGPoint p) { super(d); mEnd = CGPoint.make(p.x, p.y); }
	public static CCMoveTo action(float d, CGPoint p) { return new CCMoveTo(d, p); }
	@Override public void startWithTarget(CCNode t) { super.startWithTarget(t); mStart = t.getPosition(); }
	@Override public void update(float t) {
		target.setPosition(mStart.x + (mEnd.x - mStart.x) * t, mStart.y + (mEnd.y - mStart.y) * t);
	}
}
