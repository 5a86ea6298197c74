/*
 * A number stored as a double with a kind tag (integer, real or boolean) that picks its plist
 * element and its toString form.
 */
package com.velvovan.iPhoneToAndroid;

public class NSNumber extends NSObject {
	static final int INT = 0, REAL = 1, BOOL = 2;
	final double mValue;
	final int mKind;

	NSNumber(double value, int kind) {
		mValue = value;
		mKind = kind;
	}

	public NSNumber(int value) { this(value, INT); }

	public NSNumber(float value) { this(value, REAL); }

	public static NSNumber numberWithInt(long value) { return new NSNumber(value, INT); }

	public static NSNumber numberWithFloat(float value) { return new NSNumber(value, REAL); }

	/**
	 * Booleans are stored as 1 or 0, so boolValue is true for any non-zero value.
	 */
	public static NSNumber numberWithBoolean(boolean value) { return new NSNumber(value ? 1 : 0, BOOL); }

	public int intValue() { return (int)mValue; }

	public long longValue() { return (long)mValue; }

	public float floatValue() { return (float)mValue; }

	public boolean boolValue() { return mValue != 0; }

	/**
	 * Equality ignores the kind, so integer 1, real 1.0 and boolean true are all equal and share a
	 * hash code.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof NSNumber && ((NSNumber)o).mValue == mValue;
	}

	@Override
	public int hashCode() { return Double.hashCode(mValue); }

	@Override
	public String toString() {
		// Integers print through long, e.g. "5" rather than "5.0", reals through float such as
		// "2.5", and booleans as "true" or "false".
		return mKind == BOOL ? String.valueOf(boolValue()) : mKind == INT ? String.valueOf(longValue()) : String.valueOf(floatValue());
	}
}
