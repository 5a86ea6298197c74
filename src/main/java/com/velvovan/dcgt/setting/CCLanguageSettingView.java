/*
 * A base view that only holds a reference to the root activity, set through its setter.
 */
package com.velvovan.dcgt.setting;

import com.velvovan.dcgt.CCBaseView;
import com.velvovan.dcgt.RootActivity;

public class CCLanguageSettingView extends CCBaseView {
	protected RootActivity rootViewController;

	public void setRootViewController(RootActivity controller) {
		rootViewController = controller;
	}
}
