package com.dalmevia.GarfieldDiner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.velvovan.dcgt.GameSetting;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends GameTest {
	@Test
	public void splashHandsOffAndTheTitleScreenShows() {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		idle(3);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(GarfieldDinerActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		activity = Robolectric.buildActivity(GarfieldDinerActivity.class, next).setup().get();
		idle(3);
		assertEquals("com.dalmevia.GarfieldDiner.Fruit", GameSetting.CLASS_PREFIX);
		assertEquals(150, (int) GameSetting.TIME_OF_ONE_DAY);
		assertSame(activity, GameSetting.getContext());
		assertNotNull(find(FruitCCMenuView.class));
		assertNotNull(sprite("gd_dim.png"));
		assertNotNull(sprite("tap_start.png"));
		assertNotNull(sprite("title_icon.png"));
	}
}
