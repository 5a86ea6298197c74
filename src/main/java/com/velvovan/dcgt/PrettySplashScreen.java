/*
 * Shows a splash layout, then after SPLASH_DELAY_MS opens the root activity named by the subclass
 * and finishes itself. Subclasses supply both the layout id and the activity class.
 */
package com.velvovan.dcgt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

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
		// Drops the pending launch, so a splash destroyed before the delay ends does not start the
		// root activity afterwards.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
