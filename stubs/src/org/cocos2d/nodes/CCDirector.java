// Stand-in for the cocos2d-android engine: runs scenes with a frame loop on the main looper and passes touches on.
package org.cocos2d.nodes;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class CCDirector {
	private static CCDirector sDirector;
	private CCGLSurfaceView mView;
	private CCScene mRunning;
	private final ArrayList<CCScene> mStack = new ArrayList<CCScene>();
	private CGSize mSize;
	private Handler mHandler;
	private boolean mLoop;
	private long mLast;
	private final Runnable mFrame = new Runnable() {
		@Override public void run() {
			if (!mLoop) return;
			long now = SystemClock.uptimeMillis();
			float dt = Math.max(0, now - mLast) / 1000f;
			mLast = now;
			// This stub ticks nodes from a main-looper Handler about every 16 ms and draws
			// nothing, unlike cocos2d-android, whose director steps and draws each frame in its
			// GLSurfaceView renderer's onDrawFrame.
			mHandler.postDelayed(this, 1000 / 60);
			step(dt);
		}
	};

	public static synchronized CCDirector sharedDirector() {
		if (sDirector == null) sDirector = new CCDirector();
		return sDirector;
	}

	public void attachInView(CCGLSurfaceView view) { mView = view; }
	public Activity getActivity() {
		return mView != null && mView.getContext() instanceof Activity ? (Activity) mView.getContext() : null;
	}
	public void setScreenSize(float w, float h) { mSize = CGSize.make(w, h); }
	public CGSize winSize() {
		if (mView != null && mView.getWidth() > 0) return CGSize.make(mView.getWidth(), mView.getHeight());
		if (mSize != null) return CGSize.make(mSize.width, mSize.height);
		Activity a = getActivity();
		if (a == null) return CGSize.make(480, 320);
		DisplayMetrics m = a.getResources().getDisplayMetrics();
		return CGSize.make(m.widthPixels, m.heightPixels);
	}
	public CGPoint convertToGL(float x, float y) { return CGPoint.make(x, winSize().height - y); }

	public CCScene getRunningScene() { return mRunning; }
	public void runWithScene(CCScene s) { replaceScene(s); }
	public void replaceScene(CCScene s) { setScene(s, true); }
	public void pushScene(CCScene s) {
		if (mRunning != null) mStack.add(mRunning);
		setScene(s, false);
	}
	public void popScene() {
		if (mStack.isEmpty()) end();
		else setScene(mStack.remove(mStack.size() - 1), true);
	}
	/**
	 * The stub switches scenes at once, running onExit and cleanup on the old one here, unlike
	 * cocos2d, which stores the next scene and swaps it in at the start of the next frame.
	 */
	private void setScene(CCScene s, boolean cleanupOld) {
		CCScene old = mRunning;
		mRunning = s;
		if (old != null && old != s) {
			if (old.isRunning()) old.onExit();
			if (cleanupOld) old.cleanup();
		}
		if (!s.isRunning()) s.onEnter();
		start();
	}
	public void end() {
		stop();
		CCScene old = mRunning;
		mRunning = null;
		mStack.clear();
		if (old != null) {
			if (old.isRunning()) old.onExit();
			old.cleanup();
		}
	}
	public void onPause() { stop(); }
	public void onResume() { if (mRunning != null) start(); }

	private void start() {
		mLast = SystemClock.uptimeMillis();
		mLoop = true;
		if (mHandler != null) mHandler.removeCallbacks(mFrame);
		mHandler = new Handler(Looper.getMainLooper());
		mHandler.postDelayed(mFrame, 1000 / 60);
	}
	private void stop() {
		mLoop = false;
		if (mHandler != null) mHandler.removeCallbacks(mFrame);
	}
	private void step(float dt) {
		if (mRunning == null) return;
		List<CCNode> nodes = new ArrayList<CCNode>();
		mRunning.collect(nodes);
		for (CCNode n : nodes) n.tick(dt);
	}

	public boolean onTouchEvent(MotionEvent e) {
		if (mRunning == null) return false;
		List<CCNode> nodes = new ArrayList<CCNode>();
		((CCNode) mRunning).collectVisible(nodes);
		for (int i = nodes.size() - 1; i >= 0; i--) {
			if (!(nodes.get(i) instanceof CCLayer)) continue;
			CCLayer l = (CCLayer) nodes.get(i);
			if (!l.isTouchEnabled() || !l.isRunning()) continue;
			boolean handled;
			switch (e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: handled = l.ccTouchesBegan(e); break;
			case MotionEvent.ACTION_MOVE: handled = l.ccTouchesMoved(e); break;
			case MotionEvent.ACTION_UP: handled = l.ccTouchesEnded(e); break;
			case MotionEvent.ACTION_CANCEL: handled = l.ccTouchesCancelled(e); break;
			default: return false;
			}
			if (handled) return true;
		}
		return false;
	}
}
