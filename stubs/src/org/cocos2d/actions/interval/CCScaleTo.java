// Stand-in for the cocos2d-android engine: scales the node to a value.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

public class CCScaleTo extends CCIntervalAction {
	private final float mEndX, mEndY;
	private float mStartX, mStartY;

	protected CCScaleTo(float d, float sx, float sy) { super(d); mEndX = sx; mEndY = sy; }
	public static CCScaleTo action(float d, float s) { return new CCScaleTo(d, s, s); }
	public static CCScaleTo action(float d, float sx, float sy) { return new CCScaleTo(d, sx, sy); }
	@Override public void startWithTarget(CCNode t) { super.startWithTarget(t); mStartX = t.getScaleX(); mStartY = t.getScaleY(); }
	@Override public void update(float t) {
		target.setScaleX(mStartX + (mEndX - mStartX) * t);
		target.setScaleY(mStartY + (mEndY - mStartY) * t);
	}
}
