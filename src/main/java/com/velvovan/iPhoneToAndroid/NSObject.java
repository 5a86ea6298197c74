package com.velvovan.iPhoneToAndroid;

import android.app.Activity;

/** Root of the iPhone-style classes; holds the running activity (set by RootActivity.onCreate). */
public class NSObject {
	public static Activity sharedActivity;
}
