// Stand-in for the cocos2d-android engine: an RGB colour (0-255 each).
package org.cocos2d.types;

public class ccColor3B {
	public int r, g, b;
	public static final ccColor3B ccRED = new ccColor3B(255, 0, 0), ccWHITE = new ccColor3B(255, 255, 255),
		ccBLACK = new ccColor3B(0, 0, 0), ccYELLOW = new ccColor3B(255, 255, 0), ccGREEN = new ccColor3B(0, 255, 0);

	public ccColor3B(int r, int g, int b) { this.r = r; this.g = g; this.b = b; }
}
