// Stand-in for the cocos2d-android engine: calls public name(node) on an object by reflection.
package org.cocos2d.actions.instant;

public class CCCallFuncN extends CCCallFunc {
	protected CCCallFuncN(Object t, String s) { super(t, s); }
	public static CCCallFuncN action(Object t, String selector) { return new CCCallFuncN(t, selector); }
	@Override protected void execute() { perform(mObject, mSelector, target); }
}
