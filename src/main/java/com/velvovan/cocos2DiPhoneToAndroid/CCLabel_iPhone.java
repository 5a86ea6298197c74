package com.velvovan.cocos2DiPhoneToAndroid;

import org.cocos2d.nodes.CCLabel;

import com.velvovan.text.TextFormat;

/**
 * A label styled by a TextFormat. The format's size (SD points) is used as is, like the art's
 * pixels: the label scales with its parents as the art does.
 */
public class CCLabel_iPhone extends CCLabel {
	public static final String DEFAULT_FONT = "Arial";
	public static final float DEFAULT_SIZE = 12;

	public CCLabel_iPhone(String text, TextFormat format) {
		super(text, format != null && format.fontName != null ? format.fontName : DEFAULT_FONT,
			format != null ? format.fontSize : DEFAULT_SIZE);
		if (format != null && format.color != null)
			setColor(format.color);
	}

	public static CCLabel_iPhone makeLabel(String text, TextFormat format) {
		return new CCLabel_iPhone(text, format);
	}

	/** The callers' flag has no effect that the game shows; the label is the same. */
	public static CCLabel_iPhone makeLabel(String text, TextFormat format, boolean flag) {
		return new CCLabel_iPhone(text, format);
	}
}
