/*
 * Converts between game units and device pixels and scales nodes for the screen. One unit is 10
 * pixels on a 480x320 SD reference, stretched separately along x and y to the landscape screen
 * size given to init. Image scale is measured against a 1024x768 HD, 320x240 LD or 480x320 SD
 * reference, depending on the chosen mode.
 */
package com.velvovan.dcgt.gamesystem;

import java.util.Vector;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

import com.velvovan.PathFindingSystem.Waypoint;
import com.velvovan.dcgt.GameSetting;

public class GameUnit {
	public enum ScaleType { SCREEN_WIDTH_SCALE, SCREEN_HEIGHT_SCALE, STRETCH_TO_FULL_SCREEN }

	public static final float SD_WIDTH = 480, SD_HEIGHT = 320, UNIT_SD_PIXELS = 10;
	public static final float HD_WIDTH = 1024, HD_HEIGHT = 768, LD_WIDTH = 320, LD_HEIGHT = 240;

	private static float sWidth, sHeight;
	private static boolean sHD, sInit;

	/**
	 * Stores the screen in landscape form, longer side as width, and marks the class as
	 * initialised.
	 */
	public static void init(float screenW, float screenH, boolean hd) {
		sWidth = Math.max(screenW, screenH);
		sHeight = Math.min(screenW, screenH);
		sHD = hd;
		sInit = true;
	}

	/**
	 * Before init, falls back to the director's window size, also turned to landscape.
	 */
	public static CGSize getDeviceScreenSize() {
		if (!sInit) {
			CGSize s = CCDirector.sharedDirector().winSize();
			return CGSize.make(Math.max(s.width, s.height), Math.min(s.width, s.height));
		}
		return CGSize.make(sWidth, sHeight);
	}

	public static boolean isUsingHD() { return sHD; }

	/**
	 * LD applies only when HD is off, LD detection is on, and both screen sides fit within the LD
	 * limits.
	 */
	public static boolean isUsingLD() {
		CGSize s = getDeviceScreenSize();
		return !sHD && GameSetting.DETECT_LD && s.width <= GameSetting.DEFINED_LD_WIDTH && s.height <= GameSetting.DEFINED_LD_HEIGHT;
	}

	public static boolean isSmallDevice() {
		CGSize s = getDeviceScreenSize();
		return s.width < GameSetting.DEFINED_HD_WIDTH || s.height < GameSetting.DEFINED_HD_HEIGHT;
	}

	/**
	 * Example: in SD mode on a 960x640 screen the image scale is 2 by 2. In HD mode on 2048x1536
	 * it is also 2 by 2.
	 */
	public static CGSize getImageScale() {
		CGSize s = getDeviceScreenSize();
		if (sHD)
			return CGSize.make(s.width / HD_WIDTH, s.height / HD_HEIGHT);
		if (isUsingLD())
			return CGSize.make(s.width / LD_WIDTH, s.height / LD_HEIGHT);
		return CGSize.make(s.width / SD_WIDTH, s.height / SD_HEIGHT);
	}

	public static float pixelWidthFromSDScale(float sd) { return sd * getDeviceScreenSize().width / SD_WIDTH; }

	public static float pixelHeightFromSDScale(float sd) { return sd * getDeviceScreenSize().height / SD_HEIGHT; }

	/**
	 * Example: on a 960x640 screen one unit is 10 * 960 / 480 = 20 pixels wide and 10 * 640 / 320
	 * = 20 pixels high.
	 */
	public static float pixelWidthFromUnitWidth(float u) { return pixelWidthFromSDScale(u * UNIT_SD_PIXELS); }

	public static float pixelHeightFromUnitHeight(float u) { return pixelHeightFromSDScale(u * UNIT_SD_PIXELS); }

	/**
	 * The average of the x and y pixel sizes, for lengths with no single axis.
	 */
	public static float pixelLengthFromUnitLength(float u) { return (pixelWidthFromUnitWidth(u) + pixelHeightFromUnitHeight(u)) / 2; }

	public static CGPoint pixelFromUnit(CGPoint u) {
		return CGPoint.make(pixelWidthFromUnitWidth(u.x), pixelHeightFromUnitHeight(u.y));
	}

	/**
	 * Rounds to whole units. With 20-pixel units, (45, 30) gives 2.25 and 1.5, which round to (2,
	 * 2).
	 */
	public static CGPoint unitFromPixel(CGPoint p) {
		return CGPoint.make(Math.round(p.x / pixelWidthFromUnitWidth(1)), Math.round(p.y / pixelHeightFromUnitHeight(1)));
	}

	/**
	 * A null list gives an empty result instead of failing.
	 */
	public static Vector<CGPoint> pixelArrayFromUnitArray(Vector<Waypoint> units) {
		Vector<CGPoint> res = new Vector<CGPoint>();
		if (units != null)
			for (Waypoint w : units)
				res.add(pixelFromUnit(w.toPoint()));
		return res;
	}

	public static void scale(CCNode node, ScaleType type) {
		if (node == null)
			return;
		CGSize img = getImageScale();
		switch (type) {
		case SCREEN_WIDTH_SCALE:
			node.setScale(img.width);
			break;
		case SCREEN_HEIGHT_SCALE:
			node.setScale(img.height);
			break;
		// Stretches each axis on its own to fill the screen. Nodes with zero-size content are left
		// unscaled to avoid dividing by zero.
		case STRETCH_TO_FULL_SCREEN:
			CGSize c = node.getContentSize(), s = getDeviceScreenSize();
			if (c.width > 0 && c.height > 0) {
				node.setScaleX(s.width / c.width);
				node.setScaleY(s.height / c.height);
			}
			break;
		}
	}
}
