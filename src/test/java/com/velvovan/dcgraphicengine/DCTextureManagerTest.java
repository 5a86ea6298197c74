/*
 * Checks texture preloading: duplicate files are queued once, progress notifications arrive in
 * steps of at least 0.05 ending at exactly 1, and the finish notification follows the last
 * progress. The test registers itself as the observer; the center calls its public methods by the
 * names "onProgress" and "onFinish".
 */
package com.velvovan.dcgraphicengine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalmevia.GarfieldDiner.GameTest;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSNotificationCenter;
import com.velvovan.iPhoneToAndroid.NSNumber;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DCTextureManagerTest extends GameTest {
	public final List<Float> progress = new ArrayList<Float>();
	public int finishedAfter = -1;

	public void onProgress(Object sender, NSDictionary info) {
		progress.add(((NSNumber) info.objectForKey(DCTextureManager.DCTEXTUREMANAGER_USERINFO_PERCENT)).floatValue());
	}

	/**
	 * Records how many progress values had arrived when the finish came.
	 */
	public void onFinish() { finishedAfter = progress.size(); }

	@Test
	public void preloadReportsProgressInStepsAndFinishesOnce() throws Exception {
		startApp();
		NSNotificationCenter.defaultCenter().addObserver(this, DCTextureManager.DCTextureManagerPreloadProgressNotification, "onProgress", null);
		NSNotificationCenter.defaultCenter().addObserver(this, DCTextureManager.DCTextureManagerPreloadDidFinishedNotification, "onFinish", null);
		DCTextureManager tm = DCTextureManager.sharedManager();
		for (int i = 1; i <= 10; i++) tm.addFileToPreloadTextureQueue("gd_title_house" + i + ".png");
		for (int i = 1; i <= 5; i++) tm.addFileToPreloadTextureQueue("gd_title_house" + i + ".png");
		tm.addArrayToPreloadFramesQueue(new String[] { "cus01.plist", "cus02.plist", "cus01.plist" });
		// Ten distinct textures plus five repeats give 10 entries; three plist names with one
		// repeat give 2.
		assertEquals(10, tm.mPreloadTextureQueue.size());
		assertEquals(2, tm.mPreloadFrameQueue.size());
		tm.startPreload();
		// Up to 200 rounds of 10 ms real sleep while the main looper delivers the notifications.
		for (int i = 0; i < 200 && finishedAfter < 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(progress.size(), finishedAfter);
		// With steps of at least 0.05 up to 1, no more than 20 notifications can arrive.
		assertTrue(progress.size() <= 20);
		for (int i = 1; i < progress.size(); i++) assertTrue(progress.get(i) - progress.get(i - 1) >= 0.05f - 1e-6f);
		assertEquals(1f, progress.get(progress.size() - 1), 0f);
		assertNotNull(tm.getFrame("cus02_r1"));
		// While loading is flagged, a new file isn't queued.
		tm.mLoading = true;
		tm.addFileToPreloadTextureQueue("gd_bg2.png");
		assertTrue(tm.mPreloadTextureQueue.isEmpty());
	}
}
