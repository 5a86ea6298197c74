package com.dalmevia.GarfieldDiner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Starts the program as the launcher would and prints what the screen holds (README: "Start the program"). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class Launch {
	@Test
	public void start() {
		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		System.out.println("Splash screen:");
		printViews(splash.getWindow().getDecorView(), "  ");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("Splash starts " + next.getComponent().getClassName());
		Robolectric.buildActivity(GarfieldDinerActivity.class, next).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		System.out.println("Scene:");
		printNode(CCDirector.sharedDirector().getRunningScene(), "  ");
	}

	static void printViews(View v, String indent) {
		System.out.println(indent + v.getClass().getSimpleName() + " " + v.getWidth() + "x" + v.getHeight());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printViews(((ViewGroup) v).getChildAt(i), indent + "  ");
	}

	static void printNode(CCNode n, String indent) {
		if (!n.getVisible()) return;
		String what = n instanceof CCLabel ? "\"" + ((CCLabel) n).getString() + "\""
				: n instanceof CCSprite && ((CCSprite) n).getTexture() != null ? ((CCSprite) n).getTexture().getName() : "";
		System.out.println(indent + n.getClass().getSimpleName() + " " + what + " at (" + n.getPosition().x + ", " + n.getPosition().y + ")");
		for (CCNode c : n.getChildren()) printNode(c, indent + "  ");
	}
}
