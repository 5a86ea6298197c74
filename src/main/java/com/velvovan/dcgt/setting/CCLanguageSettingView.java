package com.velvovan.dcgt.setting;

import com.velvovan.dcgt.CCBaseView;
import com.velvovan.dcgt.RootActivity;

/** The language settings view; only what the menu calls (it opens it when it has a language button). */
public class CCLanguageSettingView extends CCBaseView {
	protected RootActivity rootViewController;

	public void setRootViewController(RootActivity controller) {
		rootViewController = controller;
	}
}
