/*
 * A cocos2d label that passes its text through Localization and takes font name, size and colour
 * from an optional TextFormat, falling back to Arial at size 12.
 */
package com.velvovan.cocos2DiPhoneToAndroid;

import org.cocos2d.nodes.CCLabel;

import com.velvovan.dcgt.Localization;
import com.velvovan.text.TextFormat;

public class CCLabel_iPhone extends CCLabel {
	public static final String DEFAULT_FONT = "Arial";
	public static final float DEFAULT_SIZE = 12;

	public CCLabel_iPhone(String text, TextFormat format) {
		// A null format or a null font name selects DEFAULT_FONT; fontSize is used whenever a
		// format exists.
		super(Localization.localizingLabel(text), format != null && format.fontName != null ? format.fontName : DEFAULT_FONT,
			format != null ? format.fontSize : DEFAULT_SIZE);
		// Colour is applied only when the format gives one; otherwise the label keeps the CCLabel
		// default.
		if (format != null && format.color != null)
			setColor(format.color);
	}

	/** Label texts are localization keys; a text with no entry shows as it is. */
	public void setString(String text) {
		super.setString(Localization.localizingLabel(text));
	}

	public static CCLabel_iPhone makeLabel(String text, TextFormat format) {
		return new CCLabel_iPhone(text, format);
	}

	public static CCLabel_iPhone makeLabel(String text, TextFormat format, boolean flag) {
		return new CCLabel_iPhone(text, format);
	}
}
