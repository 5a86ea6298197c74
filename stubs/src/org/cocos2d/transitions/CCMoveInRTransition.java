// Stand-in for the cocos2d-android engine: CCMoveInLTransition from the right.
package org.cocos2d.transitions;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;

/**
 * Only startX differs: the slide starts at the window width.
 */
public class CCMoveInRTransition extends CCMoveInLTransition {
	protected CCMoveInRTransition(float t, CCScene s) { super(t, s); }
	public static CCMoveInRTransition transition(float t, CCScene s) { return new CCMoveInRTransition(t, s); }
	@Override protected float startX() { return CCDirector.sharedDirector().winSize().width; }
}
