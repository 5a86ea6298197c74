// Stand-in for the Muneris SDK's social service: Facebook sign-in with a local session, no network.
package muneris.android.social;

import android.app.Activity;
import android.util.Log;

import com.facebook.android.Facebook;

import muneris.android.facebook.FacebookListener;

public final class Social {
	public static final String LOCAL_USER_ID = "100001";
	private static Facebook sSession;

	private Social() {}

	public static synchronized boolean isFbLoggedIn() { return sSession != null; }

	public static void fbAccess(Activity activity, FacebookListener listener) {
		Facebook session;
		synchronized (Social.class) {
			if (sSession == null)
				sSession = new Facebook(LOCAL_USER_ID);
			session = sSession;
		}
		Log.i("Social", "signed in as " + LOCAL_USER_ID);
		listener.onFbReady(session);
	}

	public static void fbLogout(Activity activity, FacebookListener listener) {
		Facebook session;
		synchronized (Social.class) {
			session = sSession;
			sSession = null;
		}
		if (session != null)
			session.closeSession();
		Log.i("Social", "signed out");
		listener.onFbLogout(session);
	}
}
