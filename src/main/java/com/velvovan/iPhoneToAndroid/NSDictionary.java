/*
 * A string-keyed map kept in insertion order, with slash-separated path lookup and reading and
 * writing of XML property lists. Reading uses a pull parser to build a tree of
 * NSMutableDictionary, NSMutableArray, NSNumber and String, and writing walks the same types back
 * to plist XML. Read and write failures are logged and reported as null or false instead of
 * thrown.
 */
package com.velvovan.iPhoneToAndroid;

import android.content.Context;
import android.util.Log;

import com.velvovan.utilities.Utilities;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NSDictionary extends NSObject {
	protected final LinkedHashMap<String, Object> mDict = new LinkedHashMap<String, Object>();

	public Object objectForKey(String key) { return mDict.get(key); }

	public Object objectForKey(String key, Object defaultValue) {
		Object o = mDict.get(key);
		return o == null ? defaultValue : o;
	}

	public List<String> allKeys() { return new ArrayList<String>(mDict.keySet()); }

	public int count() { return mDict.size(); }

	/**
	 * Each "/"-separated segment is a dictionary key or a decimal array index, e.g.
	 * "profiles/0/name". A missing key, a bad or out-of-range index, or a step into a scalar
	 * returns null.
	 */
	public Object getData(String keyPath) {
		Object cur = this;
		for (String k : keyPath.split("/")) {
			if (cur instanceof NSDictionary)
				cur = ((NSDictionary)cur).mDict.get(k);
			else if (cur instanceof NSMutableArray) {
				NSMutableArray a = (NSMutableArray)cur;
				try {
					int i = Integer.parseInt(k);
					cur = i >= 0 && i < a.count() ? a.objectAtIndex(i) : null;
				} catch (NumberFormatException e) {
					cur = null;
				}
			} else
				cur = null;
			if (cur == null)
				return null;
		}
		return cur;
	}

	public NSNumber getNSNumber(String keyPath) {
		Object o = getData(keyPath);
		return o instanceof NSNumber ? (NSNumber)o : null;
	}

	/**
	 * Reads from the app's assets, unlike the File overload below, and returns null when no
	 * context is available.
	 */
	public static NSMutableDictionary dictionaryWithContentsOfFile(String assetPath) {
		Context ctx = Utilities.context();
		if (ctx == null) {
			Log.w("NSDictionary", "No context to read " + assetPath);
			return null;
		}
		try (InputStream in = ctx.getAssets().open(assetPath)) {
			return read(in);
		} catch (Exception e) {
			Log.w("NSDictionary", "Cannot read plist " + assetPath + ": " + e);
			return null;
		}
	}

	/**
	 * A missing file returns null without logging.
	 */
	public static NSMutableDictionary dictionaryWithContentsOfFile(File file) {
		if (!file.exists())
			return null;
		try (InputStream in = new FileInputStream(file)) {
			return read(in);
		} catch (Exception e) {
			Log.w("NSDictionary", "Cannot read plist " + file + ": " + e);
			return null;
		}
	}

	/**
	 * The first nextTag reaches the plist element and the second its root element; only a
	 * dictionary root is returned, so an array root gives null.
	 */
	static NSMutableDictionary read(InputStream in) throws Exception {
		XmlPullParser p = XmlPullParserFactory.newInstance().newPullParser();
		p.setInput(in, "UTF-8");
		p.nextTag();
		p.nextTag();
		Object root = parse(p);
		return root instanceof NSMutableDictionary ? (NSMutableDictionary)root : null;
	}

	/**
	 * Called with the parser on a start tag, and it returns after that element's end tag. For a
	 * dictionary, nextText reads each key and nextTag moves on to its value. Boolean tags are
	 * empty, so one nextTag reaches their end tag. Integer and real become NSNumber, and any other
	 * tag comes back as its trimmed text.
	 */
	private static Object parse(XmlPullParser p) throws Exception {
		String tag = p.getName();
		if (tag.equals("dict")) {
			NSMutableDictionary d = new NSMutableDictionary();
			while (p.nextTag() == XmlPullParser.START_TAG) {
				String key = p.nextText();
				p.nextTag();
				d.setObject(parse(p), key);
			}
			return d;
		}
		if (tag.equals("array")) {
			NSMutableArray a = new NSMutableArray();
			while (p.nextTag() == XmlPullParser.START_TAG)
				a.addObject(parse(p));
			return a;
		}
		if (tag.equals("true") || tag.equals("false")) {
			p.nextTag();
			return NSNumber.numberWithBoolean(tag.equals("true"));
		}
		String text = p.nextText().trim();
		if (tag.equals("integer"))
			return NSNumber.numberWithInt(Long.parseLong(text));
		if (tag.equals("real"))
			return NSNumber.numberWithFloat(Float.parseFloat(text));
		return text;
	}

	/**
	 * The whole document is built in memory before writing, so a write failure leaves no partly
	 * built text in the stream; it returns false on failure.
	 */
	public boolean writeToFile(File file) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
				+ "<plist version=\"1.0\">\n");
		write(sb, this, "");
		sb.append("</plist>\n");
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(sb.toString().getBytes("UTF-8"));
			return true;
		} catch (Exception e) {
			Log.w("NSDictionary", "Cannot write plist " + file + ": " + e);
			return false;
		}
	}

	/**
	 * Indentation grows by one tab per nesting level. Numbers use NSNumber.toString, and anything
	 * that is not a dictionary, array or number is written as a string of its String.valueOf.
	 */
	private static void write(StringBuilder sb, Object o, String in) {
		if (o instanceof NSDictionary) {
			sb.append(in).append("<dict>\n");
			for (Map.Entry<String, Object> e : ((NSDictionary)o).mDict.entrySet()) {
				sb.append(in).append("\t<key>").append(escape(e.getKey())).append("</key>\n");
				write(sb, e.getValue(), in + "\t");
			}
			sb.append(in).append("</dict>\n");
		} else if (o instanceof NSMutableArray) {
			sb.append(in).append("<array>\n");
			for (Object v : (NSMutableArray)o)
				write(sb, v, in + "\t");
			sb.append(in).append("</array>\n");
		} else if (o instanceof NSNumber) {
			NSNumber n = (NSNumber)o;
			if (n.mKind == NSNumber.BOOL)
				sb.append(in).append(n.boolValue() ? "<true/>\n" : "<false/>\n");
			else
				sb.append(in).append(n.mKind == NSNumber.INT ? "<integer>" : "<real>").append(n)
						.append(n.mKind == NSNumber.INT ? "</integer>\n" : "</real>\n");
		} else
			sb.append(in).append("<string>").append(escape(String.valueOf(o))).append("</string>\n");
	}

	/**
	 * "&" is replaced first so the "&" in the entities for "<" and ">" is not escaped again.
	 */
	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	@Override
	public String toString() { return mDict.toString(); }
}
