// Stand-in for the cocos2d-android engine: a screen-sized node that can receive touches from the director.
package org.cocos2d.layers;

import android.view.MotionEvent;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;

public class CCLayer extends CCNode {
	private boolean mTouchEnabled;

	public CCLayer() { setContentSize(CCDirector.sharedDirector().winSize()); }
	public void setIsTouchEnabled(boolean e) { mTouchEnabled = e; }
	public boolean isTouchEnabled() { return mTouchEnabled; }
	public boolean ccTouchesBegan(MotionEvent e) { return false; }
	public boolean ccTouchesMoved(MotionEvent e) { return false; }
	public boolean ccTouchesEnded(MotionEvent e) { return false; }
	public boolean ccTouchesCancelled(MotionEvent e) { return false; }
}
