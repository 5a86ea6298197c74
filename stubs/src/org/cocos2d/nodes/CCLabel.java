// Stand-in for the cocos2d-android engine: a text node (size estimated from the font size, nothing drawn).
package org.cocos2d.nodes;

import org.cocos2d.types.ccColor3B;

public class CCLabel extends CCNode {
	private final float mFontSize;
	private String mString = "";
	private ccColor3B mColor = ccColor3B.ccWHITE;

	protected CCLabel(String text, String fontName, float size) {
		mFontSize = size;
		setAnchorPoint(0.5f, 0.5f);
		setString(text);
	}
	public static CCLabel makeLabel(String text, String fontName, float size) { return new CCLabel(text, fontName, size); }
	public void setString(CharSequence s) {
		mString = s == null ? "" : s.toString();
		setContentSize(0.6f * mFontSize * mString.length(), mFontSize);
	}
	public String getString() { return mString; }
	public void setColor(ccColor3B c) { mColor = c; }
	public ccColor3B getColor() { return mColor; }
}
