// Stand-in for the cocos2d-android engine: sine ease-out.
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

public class CCEaseSineOut extends CCEaseAction {
	protected CCEaseSineOut(CCIntervalAction a) { super(a); }
	public static CCEaseSineOut action(CCIntervalAction a) { return new CCEaseSineOut(a); }
	@Override protected float ease(float t) { return (float) Math.sin(t * Math.PI / 2); }
}
