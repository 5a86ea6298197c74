/*
 * A singleton that owns one DCLayer in a scene, posts a per-frame update notification with the
 * delta time, and sends touches to DCSprites. The layer's scheduled engineUpdate drives update,
 * which posts UPDATE_NOTIFICATION unless paused. On touch start the layer gathers
 * interaction-enabled sprites across its parent's tree, sorts them by touch priority and keeps the
 * first that accepts. Moves and ends go only to that sprite.
 */
package com.velvovan.dcgraphicengine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.view.MotionEvent;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNotificationCenter;
import com.velvovan.iPhoneToAndroid.NSNumber;

public class DCGraphicEngine {
	public static final String UPDATE_NOTIFICATION = "DCGraphicEngineUpdateNotification";
	public static final String USERINFO_DELTATIME = "DCGraphicEngine_UserInfo_DeltaTime";

	private static DCGraphicEngine sManager;
	protected CCScene mScene;
	protected DCLayer mLayer;
	protected boolean mPausing;

	public static DCGraphicEngine sharedManager() {
		if (sManager == null)
			sManager = new DCGraphicEngine();
		return sManager;
	}

	public void init(CCScene scene) {
		// A second init removes the previous layer, so only one layer posts updates.
		if (mLayer != null)
			mLayer.removeFromParentAndCleanup(true);
		mScene = scene;
		mLayer = new DCLayer();
		mPausing = false;
		scene.addChild(mLayer);
	}

	public CCScene scene() { return mScene; }

	public DCLayer layer() { return mLayer; }

	public boolean isPausing() { return mPausing; }

	public void pause() { mPausing = true; }

	public void resume() { mPausing = false; }

	public CGSize screenSize() { return GameUnit.getDeviceScreenSize(); }

	public void update(float dt) {
		if (mPausing)
			return;
		NSMutableDictionary info = new NSMutableDictionary();
		info.setObject(new NSNumber(dt), USERINFO_DELTATIME);
		NSNotificationCenter.defaultCenter().postNotification(UPDATE_NOTIFICATION, this, info);
	}

	public static class DCLayer extends CCLayer {
		protected DCSprite mTouchedSprite;

		public DCLayer() {
			setIsTouchEnabled(true);
		}

		@Override
		public void onEnter() {
			super.onEnter();
			schedule("engineUpdate");
		}

		public void engineUpdate(float dt) {
			// Only the layer the manager currently holds forwards ticks, so an old layer still
			// scheduled does not double the updates.
			if (sManager != null && sManager.mLayer == this)
				sManager.update(dt);
		}

		@Override
		public boolean ccTouchesBegan(MotionEvent e) {
			mTouchedSprite = null;
			CGPoint p = CCDirector.sharedDirector().convertToGL(e.getX(), e.getY());
			// Searching from the parent lets sprites in the layer's sibling nodes receive touches.
			CCNode root = getParent() != null ? getParent() : this;
			for (DCSprite s : touchableSprites(root)) {
				// The first sprite whose delegate returns true from dcTouchesBegan keeps the
				// gesture.
				if (s.isRunning() && s.getUserInteractionEnabled() && s.isVisibleInTree() && s.containsPoint(p) && s.dcTouchesBegan(e)) {
					mTouchedSprite = s;
					return true;
				}
			}
			return false;
		}

		@Override
		public boolean ccTouchesMoved(MotionEvent e) {
			DCSprite s = mTouchedSprite;
			if (s == null)
				return false;
			s.dcTouchesMoved(e);
			return true;
		}

		@Override
		public boolean ccTouchesEnded(MotionEvent e) {
			DCSprite s = mTouchedSprite;
			// Cleared before the sprite is called, so the capture ends even if the sprite's
			// handler throws.
			mTouchedSprite = null;
			if (s == null)
				return false;
			s.dcTouchesEnded(e);
			return true;
		}

		@Override
		public boolean ccTouchesCancelled(MotionEvent e) {
			// A cancel is handled as an end and releases the captured sprite.
			return ccTouchesEnded(e);
		}

		public static List<DCSprite> touchableSprites(CCNode root) {
			final List<DCSprite> list = new ArrayList<DCSprite>();
			collect(root, list);
			// collect gives back-to-front draw order; reversing puts the front-most first, and the
			// stable sort then orders by priority while keeping front-to-back order among equal
			// priorities.
			Collections.reverse(list);
			Collections.sort(list, (a, b) -> Integer.compare(b.getTouchPriority(), a.getTouchPriority()));
			return list;
		}

		private static void collect(CCNode n, List<DCSprite> out) {
			// An invisible node cuts off its whole subtree.
			if (!n.getVisible())
				return;
			List<CCNode> children = new ArrayList<CCNode>(n.getChildren());
			int i = 0;
			// Children with negative z are visited before the node and the rest after it, which
			// follows draw order as long as children stay sorted by z.
			for (; i < children.size() && children.get(i).getZOrder() < 0; i++)
				collect(children.get(i), out);
			if (n instanceof DCSprite && ((DCSprite) n).getUserInteractionEnabled())
				out.add((DCSprite) n);
			for (; i < children.size(); i++)
				collect(children.get(i), out);
		}
	}
}
