/*
 * Plain holder for the font name, size and RGB colour used to style a text label.
 */
package com.velvovan.text;

import org.cocos2d.types.ccColor3B;

public class TextFormat {
	public String fontName;
	public float fontSize;
	public ccColor3B color;

	public TextFormat(String fontName, float fontSize, ccColor3B color) {
		this.fontName = fontName;
		this.fontSize = fontSize;
		this.color = color;
	}
}
