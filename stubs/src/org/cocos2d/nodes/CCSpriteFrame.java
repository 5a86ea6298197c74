// Stand-in for the cocos2d-android engine: a rectangle of a texture.
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGRect;

public class CCSpriteFrame {
	private final CCTexture2D mTexture;
	private final CGRect mRect;

	public CCSpriteFrame(CCTexture2D texture, CGRect rect) { mTexture = texture; mRect = rect; }
	public CGRect getRect() { return CGRect.make(mRect.origin.x, mRect.origin.y, mRect.size.width, mRect.size.height); }
	public CCTexture2D getTexture() { return mTexture; }
}
