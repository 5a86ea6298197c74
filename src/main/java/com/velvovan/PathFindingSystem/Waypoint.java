package com.velvovan.PathFindingSystem;

import org.cocos2d.types.CGPoint;

/** A cell of a path, in units. */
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
