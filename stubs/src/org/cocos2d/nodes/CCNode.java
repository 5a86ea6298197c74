// Stand-in for the cocos2d-android engine: a scene-graph node that draws nothing.
package org.cocos2d.nodes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

/**
 * Keeps children sorted by z, with a later child of equal z placed after earlier ones, and steps
 * its own actions and named schedules in tick only while running and not paused. Unlike the
 * engine, there is no shared action manager or scheduler and no rotation or skew, so bounds and
 * space conversions use only position, anchor and scale.
 */
public class CCNode {
	protected List<CCNode> children_ = new ArrayList<CCNode>();
	private CCNode mParent;
	private CGPoint mPosition = CGPoint.zero(), mAnchor = CGPoint.zero();
	private CGSize mSize = CGSize.zero();
	private float mScaleX = 1, mScaleY = 1;
	private boolean mVisible = true, mRunning, mPaused;
	private int mTag = -1, mZ, mOpacity = 255;
	private final List<CCAction> mActions = new ArrayList<CCAction>();
	// selector -> {interval, time since last call}
	private final LinkedHashMap<String, float[]> mSchedules = new LinkedHashMap<String, float[]>();

	public List<CCNode> getChildren() { return children_; }
	public void addChild(CCNode child) { addChild(child, child.mZ, child.mTag); }
	public void addChild(CCNode child, int z) { addChild(child, z, child.mTag); }
	public void addChild(CCNode child, int z, int tag) {
		child.mTag = tag;
		insert(child, z);
		child.mParent = this;
		if (mRunning) child.onEnter();
	}
	private void insert(CCNode child, int z) {
		child.mZ = z;
		int i = children_.size();
		while (i > 0 && children_.get(i - 1).mZ > z) i--;
		children_.add(i, child);
	}
	public void reorderChild(CCNode child, int z) {
		if (children_.remove(child)) insert(child, z);
	}
	public void removeChild(CCNode child, boolean cleanup) {
		if (child == null || !children_.remove(child)) return;
		if (child.mRunning) child.onExit();
		if (cleanup) child.cleanup();
		child.mParent = null;
	}
	public void removeChildByTag(int tag, boolean cleanup) { removeChild(getChildByTag(tag), cleanup); }
	public void removeAllChildren(boolean cleanup) {
		for (CCNode c : new ArrayList<CCNode>(children_)) removeChild(c, cleanup);
	}
	public CCNode getChildByTag(int tag) {
		for (CCNode c : children_) if (c.mTag == tag) return c;
		return null;
	}
	public CCNode getParent() { return mParent; }
	public void removeFromParentAndCleanup(boolean cleanup) { if (mParent != null) mParent.removeChild(this, cleanup); }

	public void setPosition(CGPoint p) { setPosition(p.x, p.y); }
	public void setPosition(float x, float y) { mPosition = CGPoint.make(x, y); }
	public CGPoint getPosition() { return CGPoint.make(mPosition.x, mPosition.y); }
	public void setAnchorPoint(CGPoint p) { setAnchorPoint(p.x, p.y); }
	public void setAnchorPoint(float x, float y) { mAnchor = CGPoint.make(x, y); }
	public CGPoint getAnchorPoint() { return CGPoint.make(mAnchor.x, mAnchor.y); }
	public CGSize getContentSize() { return CGSize.make(mSize.width, mSize.height); }
	public void setContentSize(CGSize s) { setContentSize(s.width, s.height); }
	public void setContentSize(float w, float h) { mSize = CGSize.make(w, h); }
	public void setScale(float s) { mScaleX = mScaleY = s; }
	public float getScale() { return mScaleX; }
	public void setScaleX(float s) { mScaleX = s; }
	public void setScaleY(float s) { mScaleY = s; }
	public float getScaleX() { return mScaleX; }
	public float getScaleY() { return mScaleY; }
	public void setVisible(boolean v) { mVisible = v; }
	public boolean getVisible() { return mVisible; }
	public int getTag() { return mTag; }
	public void setTag(int t) { mTag = t; }
	public int getZOrder() { return mZ; }
	public void setOpacity(int o) { mOpacity = o; }
	public int getOpacity() { return mOpacity; }

	public CCAction runAction(CCAction a) {
		a.startWithTarget(this);
		mActions.add(a);
		return a;
	}
	public void stopAction(CCAction a) { if (mActions.remove(a)) a.stop(); }
	public void stopAllActions() {
		List<CCAction> l = new ArrayList<CCAction>(mActions);
		mActions.clear();
		for (CCAction a : l) a.stop();
	}
	public int numberOfRunningActions() { return mActions.size(); }
	public void pauseSchedulerAndActions() { mPaused = true; }
	public void resumeSchedulerAndActions() { mPaused = false; }

	// calls public selector(float dt) by name every interval seconds (0: every frame)
	public void schedule(String selector) { schedule(selector, 0); }
	public void schedule(String selector, float interval) { mSchedules.put(selector, new float[] { interval, 0 }); }
	public void unschedule(String selector) { mSchedules.remove(selector); }

	public void onEnter() {
		mRunning = true;
		for (CCNode c : new ArrayList<CCNode>(children_)) c.onEnter();
	}
	public void onExit() {
		mRunning = false;
		for (CCNode c : new ArrayList<CCNode>(children_)) c.onExit();
	}
	public boolean isRunning() { return mRunning; }
	public void cleanup() {
		stopAllActions();
		mSchedules.clear();
		for (CCNode c : new ArrayList<CCNode>(children_)) c.cleanup();
	}

	public void collect(List<CCNode> out) {
		if (!mRunning) return;
		out.add(this);
		for (CCNode c : children_) c.collect(out);
	}
	void collectVisible(List<CCNode> out) {
		if (!mVisible || !mRunning) return;
		out.add(this);
		for (CCNode c : children_) c.collectVisible(out);
	}
	/**
	 * A schedule fires once its summed time reaches the interval and is passed that sum. For
	 * example, with interval 0.5 and frames of 0.3, it fires on the second frame with 0.6 and then
	 * starts again from 0.
	 */
	void tick(float dt) {
		if (!mRunning || mPaused) return;
		for (CCAction a : new ArrayList<CCAction>(mActions)) {
			if (!mActions.contains(a)) continue;
			a.step(dt);
			if (a.isDone() && mActions.remove(a)) a.stop();
		}
		for (String s : new ArrayList<String>(mSchedules.keySet())) {
			float[] e = mSchedules.get(s);
			if (e == null || !mRunning || mPaused) continue;
			e[1] += dt;
			if (e[1] < e[0]) continue;
			float t = e[1];
			e[1] = 0;
			CCCallFunc.perform(this, s, t);
		}
	}

	public CGRect getBoundingBox() {
		float w = mSize.width * mScaleX, h = mSize.height * mScaleY;
		float x = mPosition.x - mAnchor.x * w, y = mPosition.y - mAnchor.y * h;
		if (w < 0) { x += w; w = -w; }
		if (h < 0) { y += h; h = -h; }
		return CGRect.make(x, y, w, h);
	}
	public CGPoint convertToWorldSpace(float x, float y) {
		for (CCNode n = this; n != null; n = n.mParent) {
			x = n.mPosition.x + (x - n.mAnchor.x * n.mSize.width) * n.mScaleX;
			y = n.mPosition.y + (y - n.mAnchor.y * n.mSize.height) * n.mScaleY;
		}
		return CGPoint.make(x, y);
	}
	public CGPoint convertToNodeSpace(float x, float y) {
		CGPoint p = mParent == null ? CGPoint.make(x, y) : mParent.convertToNodeSpace(x, y);
		return CGPoint.make((p.x - mPosition.x) / mScaleX + mAnchor.x * mSize.width,
			(p.y - mPosition.y) / mScaleY + mAnchor.y * mSize.height);
	}
}
