/*
 * An integer grid cell produced by path finding, which converts to a cocos2d point and prints as
 * (x,y).
 */
package com.velvovan.PathFindingSystem;

import org.cocos2d.types.CGPoint;

public class Waypoint {
	public int x, y;

	public Waypoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public CGPoint toPoint() { return CGPoint.make(x, y); }

	@Override
	public String toString() { return "(" + x + "," + y + ")"; }
}
