// Stand-in for the cocos2d-android engine: moves the node by an offset.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCMoveBy extends CCMoveTo {
	private final CGPoint mDelta;

	protected CCMoveBy(float d, CGPoint delta) { super(d, delta); mDelta = CGPoint.make(delta.x, delta.y); }
	public static CCMoveBy action(float d, CGPoint delta) { return new CCMoveBy(d, delta); }
	@Override public void startWithTarget(CCNode t) { super.startWithTarget(t); mEnd = CGPoint.ccpAdd(mStart, mDelta); }
}
