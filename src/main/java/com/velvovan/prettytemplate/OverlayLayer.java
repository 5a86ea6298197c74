/*
 * Subclasses supply closed. Ending a touch removes the layer and disables its touches, then calls
 * closed.
 */
package com.velvovan.prettytemplate;

import android.view.MotionEvent;

import org.cocos2d.layers.CCLayer;

/** A layer over everything that a touch closes. */
public abstract class OverlayLayer extends CCLayer {
	protected boolean mTouched;

	protected abstract void closed();

	public void removeView() {
		setIsTouchEnabled(false);
		if (getParent() != null) removeFromParentAndCleanup(true);
	}

	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		mTouched = true;
		return true;
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		// An end with no earlier began on this layer is consumed without closing.
		if (!mTouched) return true;
		removeView();
		closed();
		return true;
	}
}
