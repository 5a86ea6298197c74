package com.velvovan.cocos2DiPhoneToAndroid;

import org.cocos2d.nodes.CCLabel;

import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.text.TextFormat;

/**
 * A label styled by a TextFormat. The format's size is in SD points; it is converted to the
 * pixels of the art set in use, so the label scales with its parents like the art does.
 */
public class CCLabel_iPhone extends CCLabel {
	public static final String DEFAULT_FONT = "Arial";
	public static final float DEFAULT_SIZE = 12;

	public CCLabel_iPhone(String text, TextFormat format) {
		super(text, format != null && format.fontName != null ? format.fontName : DEFAULT_FONT,
			(format != null ? format.fontSize : DEFAULT_SIZE) * GameUnit.pixelWidthFromSDScale(1) / GameUnit.getImageScale().width);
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
