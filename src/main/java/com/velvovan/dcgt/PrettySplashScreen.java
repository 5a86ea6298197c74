package com.velvovan.dcgt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Shows the game's splash layout, then after SPLASH_DELAY_MS on the main looper starts the game's
 * root activity and finishes.
 */
public abstract class PrettySplashScreen extends Activity {
	public static final long SPLASH_DELAY_MS = 1500;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public abstract Class getRootActiviClass();

	public abstract int getContentView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentView());
		mHandler.postDelayed(new Runnable() {
			public void run() {
				startActivity(new Intent(PrettySplashScreen.this, getRootActiviClass()));
				finish();
			}
		}, SPLASH_DELAY_MS);
	}

	@Override
	protected void onDestroy() {
		// Leaving the splash early (Back) cancels the hand-off.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
