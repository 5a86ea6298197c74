/*
 * A CCSprite that takes part in DCGraphicEngine touch dispatch. It keeps an interaction flag, a
 * priority offset, padding that enlarges the hit rectangle, and a delegate object. Hit tests
 * convert screen touches to node space and check the padded content rectangle, and the dcTouches
 * methods forward to the delegate by reflection.
 */
package com.velvovan.dcgraphicengine;

import java.lang.reflect.Method;

import android.util.Log;
import android.view.MotionEvent;

import com.velvovan.iPhoneToAndroid.AutoClass;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.types.CGPoint;

// Touches go to the touch delegate's public boolean dcTouchesBegan/Moved/Ended(MotionEvent), by name.
public class DCSprite extends CCSprite {
	protected boolean mUserInteractionEnabled;
	protected int mTouchPriorityOffset;
	protected float mPadLeft, mPadBottom, mPadRight, mPadTop;
	protected Object mTouchDelegate;

	public DCSprite(String imageFile) {
		super(imageFile);
	}

	public DCSprite(CCSpriteFrame frame) {
		super(frame);
	}

	public void setTextureWithFilename(String imageFile) {
		setTexture(CCTextureCache.sharedTextureCache().addImage(imageFile));
	}

	public void setUserInteractionEnabled(boolean enabled) { mUserInteractionEnabled = enabled; }

	public boolean getUserInteractionEnabled() { return mUserInteractionEnabled; }

	public void setTouchPriorityOffset(int offset) { mTouchPriorityOffset = offset; }

	public int getTouchPriority() {
		// Priority is the offset plus the z order of this node and every ancestor, summed as a
		// long and clamped to int range: offset 10, own z 2 and parent z 3 give 15.
		long p = mTouchPriorityOffset;
		for (CCNode n = this; n != null; n = n.getParent())
			p += n.getZOrder();
		return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, p));
	}

	public void padTouchRectLeft(float left, float bottom, float right, float top) {
		mPadLeft = left;
		mPadBottom = bottom;
		mPadRight = right;
		mPadTop = top;
	}

	public void setTouchDelegate(Object delegate) { mTouchDelegate = delegate; }

	public boolean isVisibleInTree() {
		for (CCNode n = this; n != null; n = n.getParent())
			if (!n.getVisible())
				return false;
		return true;
	}

	public boolean containsTouch(MotionEvent event) {
		// Converts the event's view coordinates to GL space, whose origin is at bottom-left,
		// before the hit test.
		return containsPoint(CCDirector.sharedDirector().convertToGL(event.getX(), event.getY()));
	}

	public boolean containsPoint(CGPoint world) {
		CGPoint p = convertToNodeSpace(world.x, world.y);
		// Padding pushes the content rectangle outward: a left pad of 10 accepts points down to x
		// = -10 in node space.
		return p.x >= -mPadLeft && p.x <= getContentSize().width + mPadRight
			&& p.y >= -mPadBottom && p.y <= getContentSize().height + mPadTop;
	}

	public boolean dcTouchesBegan(MotionEvent event) { return toDelegate("dcTouchesBegan", event); }

	public boolean dcTouchesMoved(MotionEvent event) { return toDelegate("dcTouchesMoved", event); }

	public boolean dcTouchesEnded(MotionEvent event) { return toDelegate("dcTouchesEnded", event); }

	protected boolean toDelegate(String name, MotionEvent event) {
		if (mTouchDelegate == null)
			return false;
		try {
			// getMethod finds public methods only, inherited ones included.
			Method m = mTouchDelegate.getClass().getMethod(name, MotionEvent.class);
			// Only a Boolean true result counts as handled; a void or any other result counts as
			// not handled.
			return Boolean.TRUE.equals(m.invoke(mTouchDelegate, event));
		} catch (NoSuchMethodException e) {
			return false;
		} catch (java.lang.reflect.InvocationTargetException e) {
			// An exception thrown inside the delegate goes to AutoClass.unwrap and the result is
			// thrown, so it is not swallowed here.
			throw AutoClass.unwrap(e);
		} catch (IllegalAccessException e) {
			Log.e("DCSprite", "cannot call " + name + ": " + e);
			return false;
		}
	}
}
