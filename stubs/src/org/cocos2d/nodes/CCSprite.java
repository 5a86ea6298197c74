// Stand-in for the cocos2d-android engine: a node showing a texture or sprite frame (sizes only).
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;

/**
 * Sizes the node from its texture or frame; unlike the engine, setTexture also resizes it.
 */
public class CCSprite extends CCNode {
	private CCTexture2D mTexture;
	private CCSpriteFrame mFrame;

	public CCSprite() { setAnchorPoint(0.5f, 0.5f); }
	public CCSprite(String imageFile) { this(); setTexture(CCTextureCache.sharedTextureCache().addImage(imageFile)); }
	public CCSprite(CCSpriteFrame frame) { this(); setDisplayFrame(frame); }
	public void setTexture(CCTexture2D t) {
		mTexture = t;
		mFrame = null;
		setContentSize(t == null ? 0 : t.getWidth(), t == null ? 0 : t.getHeight());
	}
	public CCTexture2D getTexture() { return mTexture; }
	public void setDisplayFrame(CCSpriteFrame f) {
		if (f == null) return;
		mFrame = f;
		mTexture = f.getTexture();
		setContentSize(f.getRect().size);
	}
	public CCSpriteFrame displayedFrame() { return mFrame; }
}
