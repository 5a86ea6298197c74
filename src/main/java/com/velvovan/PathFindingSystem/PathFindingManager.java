/*
 * Runs an A* search over a PathMap grid with four-way moves, unit step cost and Manhattan distance
 * as the estimate. It returns the route as Waypoints from the step after the start up to the goal.
 * Cells are packed into long keys; seen maps each key to its best known cost and predecessor, and
 * each queue entry holds estimate, cost and key.
 */
package com.velvovan.PathFindingSystem;

import java.util.HashMap;
import java.util.PriorityQueue;
import java.util.Vector;

import org.cocos2d.types.CGPoint;

public class PathFindingManager {
	private static PathFindingManager sManager;

	public static PathFindingManager sharedManager() {
		if (sManager == null)
			sManager = new PathFindingManager();
		return sManager;
	}

	public Vector<Waypoint> findPathForMap(PathMap map, CGPoint fromUnit, CGPoint toUnit) {
		Vector<Waypoint> path = new Vector<Waypoint>();
		int sx = Math.round(fromUnit.x), sy = Math.round(fromUnit.y);
		int gx = Math.round(toUnit.x), gy = Math.round(toUnit.y);
		// A null map, start and goal rounding to the same cell, or an unreachable goal all give an
		// empty path.
		if (map == null || (sx == gx && sy == gy))
			return path;
		HashMap<Long, long[]> seen = new HashMap<Long, long[]>();
		// On equal estimates the entry with the larger cost so far, the one nearer the goal, comes
		// first.
		PriorityQueue<long[]> open = new PriorityQueue<long[]>((a, b) -> a[0] != b[0] ? Long.compare(a[0], b[0]) : Long.compare(b[1], a[1]));
		long start = key(sx, sy), goal = key(gx, gy);
		seen.put(start, new long[] { 0, start });
		open.add(new long[] { dist(sx, sy, gx, gy), 0, start });
		int[][] dirs = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };
		// Caps queue pops at four per cell or 10000, whichever is larger; a 50 by 50 map allows
		// 10000.
		int limit = Math.max(map.getWidth() * map.getHeight() * 4, 10000);
		while (!open.isEmpty() && limit-- > 0) {
			long[] cur = open.poll();
			if (cur[2] == goal)
				break;
			// Skips stale entries whose cell got a cheaper cost after they were queued.
			if (cur[1] > seen.get(cur[2])[0])
				continue;
			int cx = kx(cur[2]), cy = ky(cur[2]);
			for (int[] d : dirs) {
				int nx = cx + d[0], ny = cy + d[1];
				long k = key(nx, ny);
				// The goal cell is entered even if it is blocked, so a route can end on a blocked
				// cell.
				if (k != goal && !map.isWalkable(nx, ny))
					continue;
				long g = cur[1] + 1;
				long[] old = seen.get(k);
				if (old != null && old[0] <= g)
					continue;
				seen.put(k, new long[] { g, cur[2] });
				open.add(new long[] { g + dist(nx, ny, gx, gy), g, k });
			}
		}
		if (!seen.containsKey(goal))
			return path;
		// Walks predecessors back from the goal, inserting each at the front, so the start cell is
		// left out.
		for (long k = goal; k != start; k = seen.get(k)[1])
			path.add(0, new Waypoint(kx(k), ky(k)));
		return path;
	}

	private static long dist(int x, int y, int gx, int gy) { return Math.abs(x - gx) + Math.abs(y - gy); }

	/**
	 * Masking y keeps a negative y from spreading sign bits over x; ky gets y back by truncating
	 * and kx by shifting.
	 */
	private static long key(int x, int y) { return ((long) x << 32) ^ (y & 0xffffffffL); }

	private static int kx(long k) { return (int) (k >> 32); }

	private static int ky(long k) { return (int) k; }
}
