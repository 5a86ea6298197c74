/*
 * Base for the Robolectric game tests: an 800x480 mdpi landscape device, a fresh set of program
 * singletons before each test, and helpers that drive the program the way a player would. Time
 * advances only through idle(), which runs the paused main looper for simulated time; background
 * threads also need real Thread.sleep calls, as the polling loops show. Screen queries walk the
 * visible cocos2d scene from the running scene, and taps are injected as MotionEvents into the GL
 * surface view with the y axis flipped. menu(), restart(), enterStage() and run() combine these
 * into whole steps of play.
 */
package com.dalmevia.GarfieldDiner;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tapjoy.TapjoyConnect;
import com.velvovan.PathFindingSystem.PathFindingManager;
import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.dcgraphicengine.DCTextureManager;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.Localization;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.dcgt.dailyRewards.DailyRewardsManager;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNotificationCenter;
import com.velvovan.prettytemplate.DialogueView;
import com.velvovan.prettytemplate.PrettyConsumableItemController;
import com.velvovan.prettytemplate.PrettyManager;
import com.velvovan.prettytemplate.PrettyStage;
import com.velvovan.sound.SoundEngine;
import com.velvovan.text.TextFormatManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.types.CGPoint;

import muneris.android.core.Muneris;
import muneris.android.social.Social;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Starts the app as the launcher does and plays it through the engine's view. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public abstract class GameTest {
	/**
	 * Both are set by startApp(); touch() dispatches through activity, so tapping before
	 * startApp() throws a NullPointerException.
	 */
	protected SplashScreenActivity splash;
	protected GarfieldDinerActivity activity;

	/** The singletons of the program live as long as the test JVM: each test starts a fresh program. */
	@Before
	public void freshProgram() throws Exception {
		// Each listed class loses every static, non-final, reference-typed field, dropping the
		// objects held there. Field.set on a primitive with null throws, and writing a static
		// final field throws, so both kinds are skipped.
		for (Class<?> c : new Class<?>[] { NSNotificationCenter.class, GamePointManager.class, SoundEngine.class, TextFormatManager.class,
				PathFindingManager.class, DCGraphicEngine.class, DCTextureManager.class, PrettyManager.class, PrettyConsumableItemController.class,
				GameSetting.class, Localization.class, DailyRewardsManager.class, DCProfileManager.class, CCDirector.class, Social.class,
				TapjoyConnect.class, RootActivity.class })
			for (Field f : c.getDeclaredFields())
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()) {
					f.setAccessible(true);
					f.set(null, null);
				}
		Muneris.reset();
		memory(512);
	}

	/** The device's memory as Android reports it. */
	protected static void memory(int megabytes) {
		ActivityManager.MemoryInfo m = new ActivityManager.MemoryInfo();
		// 512 << 20 is 536,870,912 bytes.
		m.totalMem = (long) megabytes << 20;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(m);
	}

	/** From the launcher's splash to the title screen, with the preload thread done. */
	protected void startApp() throws Exception {
		splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// Three seconds lets the splash start its next activity, whose Intent the shadow then
		// hands back.
		idle(3);
		Intent next = shadowOf(splash).getNextStartedActivity();
		activity = Robolectric.buildActivity(GarfieldDinerActivity.class, next).setup().get();
		// Up to 100 rounds of 20 ms real and 100 ms looper time while the preload thread finishes
		// and the menu view appears.
		for (int i = 0; i < 100 && find(FruitCCMenuView.class) == null; i++) {
			Thread.sleep(20);
			idle(0.1);
		}
		idle(1);
	}

	protected static void idle(double seconds) {
		// Milliseconds are truncated, so 0.05 seconds becomes 50 ms of main-looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	protected static List<CCNode> nodes() {
		List<CCNode> all = new ArrayList<CCNode>();
		collect(CCDirector.sharedDirector().getRunningScene(), all);
		return all;
	}

	private static void collect(CCNode n, List<CCNode> out) {
		// An invisible node cuts off its whole subtree, so every query skips children of hidden
		// parents.
		if (!n.getVisible()) return;
		out.add(n);
		// Walks a copy, so a change to the child list during the walk doesn't disturb the loop;
		// order is depth-first pre-order, which is the order find, sprite and label search.
		for (CCNode c : new ArrayList<CCNode>(n.getChildren())) collect(c, out);
	}

	@SuppressWarnings("unchecked")
	protected static <T> T find(Class<T> type) {
		for (CCNode n : nodes()) if (type.isInstance(n)) return (T) n;
		return null;
	}

	/** The visible sprite showing this image, or null. */
	protected static CCSprite sprite(String image) {
		for (CCNode n : nodes())
			if (n instanceof CCSprite && ((CCSprite) n).getTexture() != null && image.equals(((CCSprite) n).getTexture().getName())) return (CCSprite) n;
		return null;
	}

	protected static CCLabel label(String text) {
		for (CCNode n : nodes())
			if (n instanceof CCLabel && text.equals(((CCLabel) n).getString())) return (CCLabel) n;
		return null;
	}

	/** Touches the middle of the node on the screen, as a finger would. */
	protected void tap(CCNode n) {
		// The centre of the node's content box, converted to world coordinates.
		CGPoint p = n.convertToWorldSpace(n.getContentSize().width / 2, n.getContentSize().height / 2);
		tapAt(p.x, p.y);
	}

	protected void tapAt(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		idle(0.1);
	}

	protected void touch(int action, float x, float y) {
		// cocos2d counts y up from the bottom and Android down from the top; in a 480-high window
		// y = 100 becomes 380.
		float sy = CCDirector.sharedDirector().winSize().height - y;
		long t = SystemClock.uptimeMillis();
		glView(activity.getWindow().getDecorView()).dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, sy, 0));
	}

	private static View glView(View v) {
		// Depth-first search for the first CCGLSurfaceView; null if there is none.
		if (v instanceof CCGLSurfaceView) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View g = glView(((ViewGroup) v).getChildAt(i));
				if (g != null) return g;
			}
		return null;
	}

	protected static CCNode layer() {
		return DCGraphicEngine.sharedManager().layer();
	}

	/** Started, the title touched and the menu popped in. */
	protected void menu() throws Exception {
		startApp();
		tapAt(400, 240);
		idle(3);
	}

	/** The next start of the program on the same device: the saved profiles stay. */
	protected void restart() throws Exception {
		freshProgram();
		menu();
	}

	protected static NSMutableDictionary sys() {
		return DCProfileManager.sharedManager().getSystemProfile().dict();
	}

	/** Menu, Play, the first dialogue and the gift closed: the stage's prepare phase. */
	protected PrettyStage enterStage() throws Exception {
		menu();
		tap(sprite("title_resume.png"));
		// One second of run() closes the first dialogue before waiting for the update message.
		run(1);
		for (int i = 0; i < 100 && find(FruitCCGameUpdateMsgView.class) == null; i++) {
			Thread.sleep(20);
			idle(0.1);
		}
		tap(sprite("btn_confirm.png"));
		return PrettyConsumableItemController.runningStage();
	}

	/** Runs the main looper, touching on through dialogues and the level-up view. */
	protected void run(double seconds) {
		// Half-second steps, so a fraction rounds up: run(1.2) runs three steps, 1.5 seconds.
		for (; seconds > 0; seconds -= 0.5) {
			idle(0.5);
			if (find(DialogueView.class) != null) tapAt(400, 240);
			if (find(FruitCCStageLevelUpView.class) != null) tap(sprite("btn_confirm.png"));
		}
	}
}
