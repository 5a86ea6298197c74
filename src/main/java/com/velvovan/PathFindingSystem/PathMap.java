/*
 * Loads a grid of path types from an asset. The first line gives width and height, then each grid
 * row is one line of digit characters, where 0 is walkable. Lookups outside the grid report
 * blocked.
 */
package com.velvovan.PathFindingSystem;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import android.content.Context;
import android.util.Log;

import com.velvovan.utilities.Utilities;

public class PathMap {
	public static final int PATH_WALKABLE = 0, PATH_BLOCKED = 1;

	protected int mWidth, mHeight;
	protected int[][] mGrid = new int[0][0];

	public PathMap(String mapFile) {
		Context ctx = Utilities.context();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(ctx.getAssets().open(mapFile)))) {
			String[] wh = r.readLine().trim().split("\\s+");
			mWidth = Integer.parseInt(wh[0]);
			mHeight = Integer.parseInt(wh[1]);
			mGrid = new int[mHeight][mWidth];
			for (int y = 0; y < mHeight; y++) {
				String line = r.readLine();
				for (int x = 0; x < mWidth; x++)
					mGrid[y][x] = line != null && x < line.length() ? line.charAt(x) - '0' : PATH_BLOCKED;
			}
		} catch (Exception e) {
			// Errors are logged and not thrown, so construction always returns a map; if the
			// header was never read, width and height stay 0.
			Log.e("PathMap", "cannot read map " + mapFile + ": " + e);
		}
	}

	public int getWidth() { return mWidth; }

	public int getHeight() { return mHeight; }

	public boolean isInside(int x, int y) { return x >= 0 && y >= 0 && x < mWidth && y < mHeight; }

	public int getPathTypeAtPoint(int x, int y) { return isInside(x, y) ? mGrid[y][x] : PATH_BLOCKED; }

	public boolean isWalkable(int x, int y) { return getPathTypeAtPoint(x, y) == PATH_WALKABLE; }

	/**
	 * Reverses the loader's digit mapping: type 1 gives "1".
	 */
	public String pathTypeDesc(int type) { return String.valueOf((char) ('0' + type)); }
}
