// Stand-in for the Muneris SDK's banner callback.
package muneris.android.banner;

import android.view.View;

public interface BannerListener {
	void onBannerLoaded(View banner);
}
