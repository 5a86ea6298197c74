// Stand-in for the cocos2d-android engine: sprite frames read from XML plists in assets.
package org.cocos2d.nodes;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2d.types.CGRect;
import org.xmlpull.v1.XmlPullParser;

import android.util.Log;
import android.util.Xml;

/**
 * Parses the plist into nested maps, lists and strings, finds the texture beside the plist, then
 * stores one frame per key from its frame or textureRect string. For example, {{2,4},{30,40}}
 * becomes x 2, y 4, 30 by 40. Unlike the engine, offsets, rotation and original sizes are ignored.
 */
public class CCSpriteFrameCache {
	private static final CCSpriteFrameCache sCache = new CCSpriteFrameCache();
	private final HashMap<String, CCSpriteFrame> mFrames = new HashMap<String, CCSpriteFrame>();

	public static CCSpriteFrameCache sharedSpriteFrameCache() { return sCache; }

	@SuppressWarnings("unchecked")
	public synchronized void addSpriteFrames(String plist) {
		Map<String, Object> root;
		try (InputStream in = CCDirector.sharedDirector().getActivity().getAssets().open(plist)) {
			XmlPullParser p = Xml.newPullParser();
			p.setInput(in, null);
			while (p.next() != XmlPullParser.START_TAG || !p.getName().equals("dict")) { }
			root = (Map<String, Object>) value(p);
		} catch (Exception e) {
			Log.e("cocos2d", "cannot read sprite frames " + plist + ": " + e);
			return;
		}
		Map<String, Object> meta = (Map<String, Object>) root.get("metadata");
		String tex = meta == null ? null : (String) meta.get("textureFileName");
		if (tex == null) tex = plist.replaceAll("\\.plist$", "") + ".png";
		else if (plist.contains("/")) tex = plist.substring(0, plist.lastIndexOf('/') + 1) + tex;
		org.cocos2d.opengl.CCTexture2D t = CCTextureCache.sharedTextureCache().addImage(tex);
		Map<String, Object> frames = (Map<String, Object>) root.get("frames");
		if (frames == null) return;
		for (Map.Entry<String, Object> e : frames.entrySet()) {
			Map<String, Object> f = (Map<String, Object>) e.getValue();
			Object r = f.get("frame") != null ? f.get("frame") : f.get("textureRect");
			if (r == null) continue;
			String[] v = r.toString().replaceAll("[{}\\s]", "").split(",");
			mFrames.put(e.getKey(), new CCSpriteFrame(t, CGRect.make(Float.parseFloat(v[0]), Float.parseFloat(v[1]),
				Float.parseFloat(v[2]), Float.parseFloat(v[3]))));
		}
	}
	private static Object value(XmlPullParser p) throws Exception {
		String tag = p.getName();
		if (tag.equals("dict")) {
			Map<String, Object> m = new HashMap<String, Object>();
			while (p.nextTag() == XmlPullParser.START_TAG) {
				String k = p.nextText();
				p.nextTag();
				m.put(k, value(p));
			}
			return m;
		}
		if (tag.equals("array")) {
			List<Object> l = new ArrayList<Object>();
			while (p.nextTag() == XmlPullParser.START_TAG) l.add(value(p));
			return l;
		}
		if (tag.equals("true") || tag.equals("false")) { p.nextTag(); return tag; }
		return p.nextText();
	}
	public synchronized CCSpriteFrame getSpriteFrame(String name) { return mFrames.get(name); }
	public synchronized void removeSpriteFrame(String name) { mFrames.remove(name); }
	public synchronized void removeSpriteFrames() { mFrames.clear(); }
	public synchronized void removeAllSpriteFrames() { mFrames.clear(); }
}
