/*
 * The base class of the NS types, holding the app's shared Activity in a static field, which
 * StageViewController reads to return to the main menu.
 */
package com.velvovan.iPhoneToAndroid;

import android.app.Activity;

public class NSObject {
	public static Activity sharedActivity;
}
