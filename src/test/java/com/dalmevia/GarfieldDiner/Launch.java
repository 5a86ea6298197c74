/*
 * Starts the program through the splash and prints the splash's Android view tree, then the
 * visible cocos2d scene, as indented text. Each view line gives its class and size. Each node line
 * gives its class, a label's text in quotes or a sprite's texture name, and its position. Children
 * are indented two spaces deeper than their parent.
 */
package com.dalmevia.GarfieldDiner;

import android.view.View;
import android.view.ViewGroup;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.junit.Test;

/** Starts the program as the launcher would and prints what the screen holds (README: "Start the program"). */
public class Launch extends GameTest {
	@Test
	public void start() throws Exception {
		startApp();
		System.out.println("Splash screen:");
		printViews(splash.getWindow().getDecorView(), "  ");
		System.out.println("Splash started " + activity.getClass().getName() + "\nScene:");
		printNode(CCDirector.sharedDirector().getRunningScene(), "  ");
	}

	static void printViews(View v, String indent) {
		System.out.println(indent + v.getClass().getSimpleName() + " " + v.getWidth() + "x" + v.getHeight());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printViews(((ViewGroup) v).getChildAt(i), indent + "  ");
	}

	static void printNode(CCNode n, String indent) {
		// Hidden nodes and everything below them are skipped, matching what GameTest's queries can
		// see.
		if (!n.getVisible()) return;
		String what = n instanceof CCLabel ? "\"" + ((CCLabel) n).getString() + "\""
				: n instanceof CCSprite && ((CCSprite) n).getTexture() != null ? ((CCSprite) n).getTexture().getName() : "";
		System.out.println(indent + n.getClass().getSimpleName() + " " + what + " at (" + n.getPosition().x + ", " + n.getPosition().y + ")");
		for (CCNode c : n.getChildren()) printNode(c, indent + "  ");
	}
}
