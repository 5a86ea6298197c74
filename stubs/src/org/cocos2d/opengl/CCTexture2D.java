// Stand-in for the cocos2d-android engine: a texture known only by its file and pixel size.
package org.cocos2d.opengl;

public class CCTexture2D {
	private final String mName;
	private final float mWidth, mHeight;

	public CCTexture2D(String name, float w, float h) { mName = name; mWidth = w; mHeight = h; }
	public String getName() { return mName; }
	public float getWidth() { return mWidth; }
	public float getHeight() { return mHeight; }
}
