// Stand-in for the Muneris SDK's ads: a plain banner view and a record of featured-apps requests.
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

	public static synchronized int featuredAppsRequests() { return sFeaturedAppsRequests; }
}
