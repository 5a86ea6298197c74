/*
 * A sprite that plays frame animations using names from the sprite-frame cache. Animations are
 * kept in an NSDictionary keyed by name, each holding a frames array and an optional delay. The
 * single-file constructor builds one "default" animation from a .plist's frame names, or an empty
 * one for a plain image; the two-plist constructor reads an animations dictionary. playAnimation
 * schedules animationStep, which moves through frames by elapsed time and, once the loops run out,
 * stops and notifies the signal and the delegates.
 */
package com.velvovan.dcgraphicengine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.util.Log;

import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;

import com.velvovan.dcgt.gamesystem.Signal;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSMutableArray;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;

public class DCAnimatedSprite extends DCSprite {
	public static final float DEFAULT_DELAY = 0.1f;
	public static final String DEFAULT_ANIMATION = "default";

	protected NSDictionary mAnimations;
	/**
	 * Fires with this sprite as sender each time an animation finishes its last loop.
	 */
	protected final Signal mAnimationDidFinishSignal = new Signal();
	/**
	 * Delegates are reached by reflection through a public animationDidFinish(DCAnimatedSprite)
	 * method; objects without one are skipped.
	 */
	protected final ArrayList<Object> mDelegates = new ArrayList<Object>();
	protected List<String> mFrames;
	protected float mDelay, mElapsed;
	/**
	 * mLoopsLeft of 0 means repeat forever.
	 */
	protected int mFrameIndex, mLoopsLeft;
	protected boolean mPlaying;

	public DCAnimatedSprite(String file, boolean loop, boolean autoPlay) {
		// Only names ending in .plist are read as frame lists; any other file is loaded as a
		// texture with an empty default animation.
		this(file.endsWith(".plist") ? framesOfPlist(file) : null, file, loop, autoPlay);
	}

	private DCAnimatedSprite(List<String> frames, String file, boolean loop, boolean autoPlay) {
		super(frames == null ? null : firstFrame(frames));
		if (frames == null)
			setTextureWithFilename(file);
		mAnimations = animationsOf(frames == null ? new ArrayList<String>() : frames);
		// With autoPlay, loop plays forever (0 loops) and no loop plays once.
		if (autoPlay)
			playAnimation(DEFAULT_ANIMATION, loop ? 0 : 1, 0);
	}

	public DCAnimatedSprite(String framesPlist, String animPlist) {
		this(framesPlist, animationsOfPlist(animPlist));
	}

	private DCAnimatedSprite(String framesPlist, NSDictionary animations) {
		super(firstFrame(framesOfAnim(framesPlist, animations)));
		mAnimations = animations;
	}

	public Signal animationDidFinishSignal() { return mAnimationDidFinishSignal; }

	public void addDelegate(Object delegate) {
		if (delegate != null && !mDelegates.contains(delegate))
			mDelegates.add(delegate);
	}

	public boolean isPlaying() { return mPlaying; }

	public void playAnimation(String name, int loops, float fps) {
		Object o = mAnimations == null ? null : mAnimations.objectForKey(name);
		// An unknown name logs a warning and leaves any running animation as it was.
		if (!(o instanceof NSDictionary)) {
			Log.w("DCAnimatedSprite", "no animation " + name);
			return;
		}
		NSDictionary anim = (NSDictionary) o;
		List<String> frames = new ArrayList<String>();
		Object fs = anim.objectForKey("frames");
		if (fs instanceof NSMutableArray)
			for (Object f : (NSMutableArray) fs)
				frames.add(String.valueOf(f));
		Object delay = anim.objectForKey("delay");
		// A positive fps overrides the stored delay; otherwise a positive delay entry is used,
		// then DEFAULT_DELAY. At 20 fps, mDelay is 0.05 seconds.
		mDelay = fps > 0 ? 1f / fps : delay instanceof NSNumber && ((NSNumber) delay).floatValue() > 0 ? ((NSNumber) delay).floatValue() : DEFAULT_DELAY;
		mFrames = frames;
		mLoopsLeft = loops;
		mFrameIndex = 0;
		mElapsed = 0;
		mPlaying = true;
		// The first frame shows at once, so the first advance comes after one full delay.
		showFrame(0);
		schedule("animationStep");
	}

	public void stopAnimation() {
		mPlaying = false;
		unschedule("animationStep");
	}

	public void animationStep(float dt) {
		if (!mPlaying)
			return;
		mElapsed += dt;
		// The loop catches up several frames when dt covers more than one delay, and stops as soon
		// as the animation ends.
		while (mPlaying && mElapsed >= mDelay) {
			mElapsed -= mDelay;
			if (mFrameIndex + 1 < mFrames.size()) {
				showFrame(++mFrameIndex);
			} else if (mLoopsLeft == 0 || --mLoopsLeft > 0) {
				mFrameIndex = 0;
				showFrame(0);
			} else {
				stopAnimation();
				animationDidFinish();
			}
		}
	}

	protected void animationDidFinish() {
		mAnimationDidFinishSignal.dispatchWithSender(this);
		// Iterates over a copy so a delegate can add delegates during its callback.
		for (Object d : new ArrayList<Object>(mDelegates)) {
			try {
				d.getClass().getMethod("animationDidFinish", DCAnimatedSprite.class).invoke(d, this);
			} catch (NoSuchMethodException e) {
			} catch (Exception e) {
				Log.e("DCAnimatedSprite", "delegate failed", e);
			}
		}
	}

	protected void showFrame(int i) {
		// Out-of-range indices and names missing from the frame cache leave the current frame
		// shown.
		if (i < mFrames.size()) {
			CCSpriteFrame f = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame(mFrames.get(i));
			if (f != null)
				setDisplayFrame(f);
		}
	}

	private static NSDictionary animationsOf(List<String> frames) {
		NSMutableArray a = new NSMutableArray();
		for (String f : frames)
			a.addObject(f);
		NSMutableDictionary anim = new NSMutableDictionary();
		anim.setObject(a, "frames");
		anim.setObject(new NSNumber(DEFAULT_DELAY), "delay");
		NSMutableDictionary d = new NSMutableDictionary();
		d.setObject(anim, DEFAULT_ANIMATION);
		return d;
	}

	private static List<String> framesOfPlist(String plist) {
		// Registers the frames with the shared cache, then lists the plist's frame keys sorted as
		// strings, so "frame10" comes before "frame2".
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(plist);
		ArrayList<String> names = new ArrayList<String>();
		NSMutableDictionary d = NSDictionary.dictionaryWithContentsOfFile(plist);
		Object frames = d == null ? null : d.objectForKey("frames");
		if (frames instanceof NSDictionary)
			names.addAll(((NSDictionary) frames).allKeys());
		Collections.sort(names);
		return names;
	}

	private static NSDictionary animationsOfPlist(String animPlist) {
		NSMutableDictionary d = NSDictionary.dictionaryWithContentsOfFile(animPlist);
		Object a = d == null ? null : d.objectForKey("animations");
		return a instanceof NSDictionary ? (NSDictionary) a : new NSMutableDictionary();
	}

	private static List<String> framesOfAnim(String framesPlist, NSDictionary anims) {
		List<String> res = new ArrayList<String>();
		// Goes through animations in sorted name order and takes the first frame of the first one
		// whose frames array is not empty.
		List<String> names = anims.allKeys();
		Collections.sort(names);
		for (String n : names) {
			Object a = anims.objectForKey(n);
			Object fs = a instanceof NSDictionary ? ((NSDictionary) a).objectForKey("frames") : null;
			if (fs instanceof NSMutableArray && ((NSMutableArray) fs).count() > 0) {
				res.add(String.valueOf(((NSMutableArray) fs).objectAtIndex(0)));
				break;
			}
		}
		// Loads the frames plist only when no frame was found or the chosen frame is not yet
		// cached.
		if (res.isEmpty() || CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame(res.get(0)) == null)
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(framesPlist);
		return res;
	}

	private static CCSpriteFrame firstFrame(List<String> frames) {
		// Returns null for an empty list or a name that is not cached.
		return frames.isEmpty() ? null : CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame(frames.get(0));
	}
}
