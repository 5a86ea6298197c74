// Stand-in for the cocos2d-android engine: runs actions one after another.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

public class CCSequence extends CCIntervalAction {
	private final CCFiniteTimeAction[] mActions;
	private int mCur;
	private boolean mStarted;

	protected CCSequence(CCFiniteTimeAction[] a) {
		super(0);
		mActions = a;
		for (CCFiniteTimeAction x : a) duration += x.getDuration();
	}
	public static CCSequence actions(CCFiniteTimeAction first, CCFiniteTimeAction... rest) {
		CCFiniteTimeAction[] a = new CCFiniteTimeAction[rest.length + 1];
		a[0] = first;
		System.arraycopy(rest, 0, a, 1, rest.length);
		return new CCSequence(a);
	}
	@Override public void startWithTarget(CCNode t) { super.startWithTarget(t); mCur = 0; mStarted = false; }
	@Override public void stop() {
		if (mStarted && mCur < mActions.length) mActions[mCur].stop();
		mStarted = false;
		super.stop();
	}
	@Override public void update(float t) {
		float e = t * duration, start = 0;
		for (int i = 0; i < mCur; i++) start += mActions[i].getDuration();
		while (mCur < mActions.length && target != null) {
			CCFiniteTimeAction a = mActions[mCur];
			if (!mStarted) { a.startWithTarget(target); mStarted = true; }
			float d = a.getDuration(), local = e - start;
			if (d > 0 && local < d && t < 1) { a.update(local / d); return; }
			a.update(1);
			if (target == null) return;
			a.stop();
			mStarted = false;
			mCur++;
			start += d;
		}
	}
}
