// Stand-in for the cocos2d-android engine: the incoming scene slides in from the right, then becomes the running scene.
package org.cocos2d.transitions;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;

public class CCMoveInRTransition extends CCMoveInLTransition {
	protected CCMoveInRTransition(float t, CCScene s) { super(t, s); }
	public static CCMoveInRTransition transition(float t, CCScene s) { return new CCMoveInRTransition(t, s); }
	@Override protected float startX() { return CCDirector.sharedDirector().winSize().width; }
}
