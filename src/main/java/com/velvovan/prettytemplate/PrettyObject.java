/*
 * Base for stage units that combine a sprite with a DNA dictionary. It reads per-level DNA values,
 * moves the sprite along queued waypoints at walkPPS per unit of dt, forwards sprite touches and
 * shows an upgrade bubble. The owner calls updateMovement each frame. Movement, depth updates and
 * arrival are reported through signals.
 */
package com.velvovan.prettytemplate;

import java.util.Vector;

import android.view.MotionEvent;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.types.CGPoint;

import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.gamesystem.GameObject;
import com.velvovan.dcgt.gamesystem.Signal;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;

public class PrettyObject extends GameObject {
	protected DCSprite mSprite;
	protected int mId, mDnaID, mLevel;
	protected CGPoint mUnitPos = CGPoint.zero();
	protected float walkPPS = 100f;
	protected NSDictionary mDNA;
	protected final Vector<CGPoint> mWaypoints = new Vector<CGPoint>();
	protected final Signal mReachDestSignal = new Signal(), mTouchBeganSignal = new Signal(), mSpriteChangeSignal = new Signal(),
			mUpdateZSignal = new Signal();
	protected DCSprite mUpgradeBubble;

	public DCSprite sprite() { return mSprite; }

	protected void setSprite(DCSprite s, boolean touchable) {
		mSprite = s;
		// The object becomes the sprite's touch delegate, which routes the dc touch methods here.
		s.setTouchDelegate(this);
		s.setUserInteractionEnabled(touchable);
	}

	public int getId() { return mId; }

	public int getDnaID() { return mDnaID; }

	public int getLevel() { return mLevel; }

	public CGPoint getUnitPos() { return mUnitPos; }

	protected Object levelData(int level, String key) {
		if (mDNA == null)
			return null;
		// The level-specific key wins: levelData(2, "image") tries level/2/image first, then
		// image.
		Object o = mDNA.getData(String.format("level/%d/%s", level, key));
		return o != null ? o : mDNA.getData(key);
	}

	protected float levelNum(int level, String key, float def) {
		Object o = levelData(level, key);
		return o instanceof NSNumber ? ((NSNumber) o).floatValue() : def;
	}

	/**
	 * Returns -1 when level mLevel+1 has no upgrade/money entry. At level 3 this reads
	 * level/4/upgrade/money.
	 */
	public float getUpgradeMoney() { return mDNA != null && mDNA.getData(String.format("level/%d/upgrade/money", mLevel + 1)) != null ? levelNum(mLevel + 1, "upgrade/money", -1) : -1; }

	/**
	 * If the next level exists but has no gamePoint cost, the result is 0. If the next level does
	 * not exist, it is -1.
	 */
	public float getUpgradeGamePoint() { return mDNA != null && mDNA.getData(String.format("level/%d", mLevel + 1)) != null ? levelNum(mLevel + 1, "upgrade/gamePoint", 0) : -1; }

	public String getUpgradePic() { return (String) levelData(mLevel + 1, "upgradePic"); }

	public String getUpgradeDesc() { return (String) levelData(mLevel + 1, "upgrade/desc"); }

	public String getName() { return mDNA == null ? "" : String.valueOf(mDNA.objectForKey("name", "")); }

	public void setSpriteWithFile(String file) {
		mSprite.setTextureWithFilename(file);
		mSpriteChangeSignal.dispatchWithSender(this);
	}

	public Signal reachDestSignal() { return mReachDestSignal; }

	public Signal touchBeganSignal() { return mTouchBeganSignal; }

	public Signal spriteChangeSignal() { return mSpriteChangeSignal; }

	public Signal updateZSignal() { return mUpdateZSignal; }

	public void removeAllSignal() {
		mReachDestSignal.removeAllListeners();
		mTouchBeganSignal.removeAllListeners();
		mSpriteChangeSignal.removeAllListeners();
		mUpdateZSignal.removeAllListeners();
	}

	public void addWaypoint(CGPoint p) { mWaypoints.add(p); }

	public void addWaypointArray(Vector<CGPoint> points) {
		if (points != null)
			mWaypoints.addAll(points);
	}

	public void clearWaypoints() { mWaypoints.clear(); }

	public boolean isWalking() { return !mWaypoints.isEmpty(); }

	public void updateMovement(float dt) {
		if (mWaypoints.isEmpty() || mSprite == null)
			return;
		// The distance for this frame is spent across as many waypoints as it reaches. walkPPS 100
		// and dt 0.5 give 50, so with waypoints 30 and then 40 away, the unit reaches the first
		// and moves 20 toward the second.
		float step = walkPPS * dt;
		CGPoint start = mSprite.getPosition();
		while (step > 0 && !mWaypoints.isEmpty()) {
			CGPoint p = mSprite.getPosition(), t = mWaypoints.firstElement();
			float d = CGPoint.ccpDistance(p, t);
			if (d <= step) {
				mSprite.setPosition(t);
				mWaypoints.remove(0);
				step -= d;
			} else {
				// Moves the remaining step along the straight line to the target without
				// overshooting.
				mSprite.setPosition(p.x + (t.x - p.x) * step / d, p.y + (t.y - p.y) * step / d);
				step = 0;
			}
		}
		// The signals fire once per frame after the whole step. Reach-destination fires on the
		// frame the last waypoint is used up.
		onMoved(start, mSprite.getPosition());
		mUpdateZSignal.dispatchWithSender(this);
		if (mWaypoints.isEmpty())
			mReachDestSignal.dispatchWithSender(this);
	}

	protected void onMoved(CGPoint from, CGPoint to) {
	}

	public boolean dcTouchesBegan(MotionEvent event) {
		mTouchBeganSignal.dispatchWithSender(this);
		return true;
	}

	public boolean dcTouchesMoved(MotionEvent event) { return true; }

	public boolean dcTouchesEnded(MotionEvent event) { return true; }

	protected void showUpgradeBubble(String file) {
		hideUpgradeBubble();
		mUpgradeBubble = new DCSprite(file);
		// The bubble's centre is half its own height above the sprite's top edge.
		mUpgradeBubble.setPosition(mSprite.getContentSize().width / 2, mSprite.getContentSize().height + mUpgradeBubble.getContentSize().height / 2);
		mSprite.addChild(mUpgradeBubble, 10);
		// Pulses between 1.0 and 1.15 every 0.8 seconds until hidden.
		mUpgradeBubble.runAction(CCRepeatForever.action(CCSequence.actions(CCScaleTo.action(0.4f, 1.15f), CCScaleTo.action(0.4f, 1f))));
	}

	protected void hideUpgradeBubble() {
		if (mUpgradeBubble != null) {
			mUpgradeBubble.stopAllActions();
			mUpgradeBubble.removeFromParentAndCleanup(true);
			mUpgradeBubble = null;
		}
	}

	public void removeSprite() {
		// Only detaches the sprite; mSprite stays set and signals are not cleared.
		if (mSprite != null) {
			mSprite.stopAllActions();
			mSprite.removeFromParentAndCleanup(true);
		}
	}
}
