/*
 * A shared sound front end that records the requested music track, loop flag, music volume and
 * last effect. Each play request is logged only after the file is confirmed to exist in the app
 * assets; otherwise it is warned about. Volume fades run on the main looper's handler in 50 ms
 * steps. Every field access, including those inside the fade callback, happens under the instance
 * lock.
 */
package com.velvovan.sound;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.velvovan.utilities.Utilities;

import java.io.InputStream;
import java.util.HashMap;

public class SoundEngine {
	static final long FADE_STEP_MS = 50;
	private static SoundEngine sManager;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Asset lookups are cached per file name, misses included, so each file is opened at most
	 * once. A missing file is still warned about on every request.
	 */
	private final HashMap<String, Boolean> mExists = new HashMap<String, Boolean>();
	private String mMusicTrack, mLastEffect;
	private boolean mLoop;
	private float mVolume = 1f;
	/**
	 * Holds the pending fade step. A step that finds a different value here has been replaced and
	 * stops.
	 */
	private Runnable mFade;

	public static synchronized SoundEngine sharedManager() {
		if (sManager == null)
			sManager = new SoundEngine();
		return sManager;
	}

	public synchronized void playSoundEffect(String file) {
		mLastEffect = file;
		if (check(file))
			Log.i("SoundEngine", "effect " + file);
	}

	public synchronized void playMusicTrack(String file) {
		mMusicTrack = file;
		if (check(file))
			Log.i("SoundEngine", "music " + file);
	}

	public synchronized void setMusicTrackLoop(boolean loop) { mLoop = loop; }

	public synchronized void setVolumeMusicTrack(float volume) {
		stopFade();
		// The volume is clamped to 0..1. Any running fade is cancelled first so that a later fade
		// step cannot overwrite the value set here.
		mVolume = Math.max(0f, Math.min(1f, volume));
	}

	public synchronized void fadeToVolumeMusicTrack(float volume, float seconds) {
		stopFade();
		final float from = mVolume, to = Math.max(0f, Math.min(1f, volume));
		// The volume is interpolated by elapsed uptime rather than by step count, so late steps
		// catch up. For example, fading from 1.0 to 0.2 over 2 s, a step at 500 ms sets 0.8. A
		// duration of zero or less jumps straight to the target.
		final long start = SystemClock.uptimeMillis(), duration = (long)(seconds * 1000);
		if (duration <= 0) {
			mVolume = to;
			return;
		}
		mFade = new Runnable() {
			public void run() {
				synchronized (SoundEngine.this) {
					// This drops a step whose fade was cancelled or replaced while it waited for
					// the lock.
					if (mFade != this)
						return;
					float t = Math.min(1f, (SystemClock.uptimeMillis() - start) / (float)duration);
					mVolume = from + (to - from) * t;
					if (t < 1f)
						mHandler.postDelayed(this, FADE_STEP_MS);
					else
						mFade = null;
				}
			}
		};
		mHandler.postDelayed(mFade, FADE_STEP_MS);
	}

	/**
	 * Only synchronized callers use this, so the lock is held whenever it runs.
	 */
	private void stopFade() {
		if (mFade != null)
			mHandler.removeCallbacks(mFade);
		mFade = null;
	}

	public synchronized String currentMusicTrack() { return mMusicTrack; }

	public synchronized boolean isMusicTrackLooping() { return mLoop; }

	public synchronized float musicVolume() { return mVolume; }

	public synchronized String lastSoundEffect() { return mLastEffect; }

	private boolean check(String file) {
		Boolean ok = mExists.get(file);
		if (ok == null) {
			ok = false;
			Context c = Utilities.context();
			// Without a context the file counts as missing, and that result is cached too.
			if (c != null)
				try (InputStream in = c.getAssets().open(file)) {
					ok = true;
				} catch (Exception e) {
				}
			mExists.put(file, ok);
		}
		if (!ok)
			Log.w("SoundEngine", "Missing sound file " + file);
		return ok;
	}
}
