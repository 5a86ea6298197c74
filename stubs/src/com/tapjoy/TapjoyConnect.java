// Stand-in for the Tapjoy offer SDK's connection: records each completed action id; no network.
package com.tapjoy;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TapjoyConnect {
	private static TapjoyConnect sInstance;
	private final List<String> mActions = new ArrayList<String>();

	public static synchronized TapjoyConnect getTapjoyConnectInstance() {
		if (sInstance == null)
			sInstance = new TapjoyConnect();
		return sInstance;
	}

	public synchronized void actionComplete(String actionId) {
		mActions.add(actionId);
		Log.i("Tapjoy", "action " + actionId);
	}

	public synchronized List<String> completedActions() { return new ArrayList<String>(mActions); }
}
