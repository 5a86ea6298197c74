// Stand-in for the cocos2d-android engine: caches textures, reading only PNG sizes; thread-safe (preloading runs on a worker).
package org.cocos2d.nodes;

import java.io.InputStream;
import java.util.HashMap;

import android.util.Log;

import org.cocos2d.opengl.CCTexture2D;

/**
 * Width and height come from the big-endian header fields at bytes 16 and 20; a failed read caches
 * nothing and returns null.
 */
public class CCTextureCache {
	private static final CCTextureCache sCache = new CCTextureCache();
	private final HashMap<String, CCTexture2D> mTextures = new HashMap<String, CCTexture2D>();

	public static CCTextureCache sharedTextureCache() { return sCache; }
	public synchronized CCTexture2D addImage(String file) {
		CCTexture2D t = mTextures.get(file);
		if (t != null || file == null) return t;
		try (InputStream in = CCDirector.sharedDirector().getActivity().getAssets().open(file)) {
			byte[] b = new byte[24];
			int n = 0, r;
			while (n < 24 && (r = in.read(b, n, 24 - n)) > 0) n += r;
			boolean png = n == 24 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
			if (!png) Log.w("cocos2d", "not a PNG, size 0: " + file);
			t = new CCTexture2D(file, png ? be(b, 16) : 0, png ? be(b, 20) : 0);
			mTextures.put(file, t);
		} catch (Exception e) {
			Log.e("cocos2d", "cannot read image " + file + ": " + e);
		}
		return t;
	}
	private static int be(byte[] b, int o) {
		return (b[o] & 0xff) << 24 | (b[o + 1] & 0xff) << 16 | (b[o + 2] & 0xff) << 8 | (b[o + 3] & 0xff);
	}
	public synchronized void removeTexture(String file) { mTextures.remove(file); }
	public synchronized void removeAllTextures() { mTextures.clear(); }
}
