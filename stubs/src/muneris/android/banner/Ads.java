// Stand-in for the Muneris SDK's ads: a plain banner view (no ad content) and a record of the
// featured-apps screens asked for. Nothing reaches a network.
package muneris.android.banner;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public final class Ads {
	private static int sFeaturedAppsRequests;

	private Ads() {}

	/** Hands a plain 320x50 dp banner view to the listener on the main looper. */
	public static void loadBanner(final Activity activity, final BannerListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				View banner = new View(activity);
				float dp = activity.getResources().getDisplayMetrics().density;
				banner.setMinimumWidth((int)(320 * dp));
				banner.setMinimumHeight((int)(50 * dp));
				banner.setBackgroundColor(Color.DKGRAY);
				listener.onBannerLoaded(banner);
			}
		});
	}

	public static synchronized void showFeaturedApps(Activity activity) {
		sFeaturedAppsRequests++;
		Log.i("Ads", "featured apps screen asked for");
	}

	/** How many featured-apps screens were asked for. */
	public static synchronized int featuredAppsRequests() { return sFeaturedAppsRequests; }
}
