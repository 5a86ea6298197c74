package com.dalmevia.GarfieldDiner;

import com.velvovan.dcgt.PrettySplashScreen;
import com.bririfen.google.GarfieldsDinerHawii.R;

/**
 * Splash screen that shows the splash layout and
 * names the main activity class to start.
 */

public class SplashScreenActivity extends PrettySplashScreen{

	@Override
	public Class getRootActiviClass() {
		// The splash hands off to GarfieldDinerActivity, whose onCreate initialises
		// FruitGameSetting before RootActivity setup.
		return GarfieldDinerActivity.class;
	}
	
	@Override
	public int getContentView(){
		 return R.layout.splash;
	}
	
}
