/*
 * Boots the game and hosts it. It loads profiles, chooses HD or SD from screen size, memory and a
 * saved preference, and attaches the cocos2d director to a GL surface. It then queues textures and
 * frame sheets for preload and shows the menu once the texture manager posts its finish
 * notification. Lifecycle callbacks forward pause and resume to the director and poll Muneris
 * messages, with callingAPI keeping at most one request outstanding. Ad banners sit in a
 * RelativeLayout laid over the GL view, and the wanted visibility is remembered across banner
 * reloads. Subclasses supply the Facebook actions.
 */
package com.velvovan.dcgt;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.android.Facebook;
import com.tapjoy.TapjoyConnect;
import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.dcgraphicengine.DCTextureManager;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.menu.CCMenuView;
import com.velvovan.dcgt.stage.StageViewController;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.iPhoneToAndroid.AutoClass;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSNotificationCenter;
import com.velvovan.iPhoneToAndroid.NSObject;
import com.velvovan.text.TextFormatManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import muneris.android.banner.Ads;
import muneris.android.banner.BannerListener;
import muneris.android.core.Muneris;
import muneris.android.core.messages.Message;
import muneris.android.core.messages.MessagesListener;
import muneris.android.social.Social;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.opengl.CCGLSurfaceView;

public abstract class RootActivity extends Activity implements MessagesListener, BannerListener {
	public static Facebook facebook;
	/**
	 * True while a Muneris message check is in flight. onResume sets it and onMessagesReceived
	 * clears it.
	 */
	public final AtomicBoolean callingAPI = new AtomicBoolean(false);

	protected CCGLSurfaceView mGLView;
	protected View mBannerView;
	private RelativeLayout mBannerLayout;
	/**
	 * Vertical RelativeLayout rule applied to the banner. It defaults to the top edge and is
	 * changed by setBannerPosition.
	 */
	private int mBannerRule = RelativeLayout.ALIGN_PARENT_TOP;
	/**
	 * Last visibility asked for through showAdBanner or hideAdBanner, applied to any banner that
	 * loads later.
	 */
	private boolean mBannerWanted;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shared activity and settings context are set first, because the managers started below
		// may look them up.
		NSObject.sharedActivity = this;
		GameSetting.setContext(this);
		// Profiles must be loaded before the system profile is read for RESOLUTION_KEY below.
		DCProfileManager.sharedManager().loadAllProfiles();

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// w is always the longer side and h the shorter, so the game is laid out in landscape
		// whatever the current orientation.
		float w = Math.max(dm.widthPixels, dm.heightPixels), h = Math.min(dm.widthPixels, dm.heightPixels);
		ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
		((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryInfo(mem);
		// DEFINED_HD_MEMORY is in kB
		boolean hd = GameSetting.DETECT_HD && w >= GameSetting.DEFINED_HD_WIDTH && h >= GameSetting.DEFINED_HD_HEIGHT
				&& mem.totalMem / 1024f >= GameSetting.DEFINED_HD_MEMORY;
		// A saved "HD" or "SD" choice overrides detection when USING_USER_PREFER_RESOLUTION is
		// set. Any other value, including none, keeps the detected result.
		Object pref = DCProfileManager.sharedManager().getSystemProfile().dict().objectForKey("RESOLUTION_KEY");
		if (GameSetting.USING_USER_PREFER_RESOLUTION && ("HD".equals(pref) || "SD".equals(pref)))
			hd = "HD".equals(pref);
		// GameUnit must be initialised before any node is built, since sizes and scales are read
		// from it.
		GameUnit.init(w, h, hd);

		// The GL view becomes the content view. Banners are later added on top of it through
		// addContentView.
		mGLView = new CCGLSurfaceView(this);
		setContentView(mGLView);
		CCDirector director = CCDirector.sharedDirector();
		director.setScreenSize(w, h);
		director.attachInView(mGLView);
		CCScene scene = CCScene.node();
		director.runWithScene(scene);
		// The graphics engine is handed the root scene that the director is already running.
		DCGraphicEngine.sharedManager().init(scene);

		// Releasing and then re-requesting the shared text format manager gives each launch a
		// fresh instance.
		TextFormatManager.releaseManager();
		TextFormatManager.sharedManager();
		Localization.load();
		Ads.loadBanner(this, this);

		// Observers are registered before startPreload, so progress and finish notifications
		// posted by the preload are not missed.
		NSNotificationCenter nc = NSNotificationCenter.defaultCenter();
		nc.addObserver(this, DCTextureManager.DCTextureManagerPreloadProgressNotification, "preloadProgress", null);
		nc.addObserver(this, DCTextureManager.DCTextureManagerPreloadDidFinishedNotification, "preloadDidFinish", null);
		DCTextureManager tm = DCTextureManager.sharedManager();
		tm.addArrayToPreloadTextureQueue(preloadTextures());
		tm.addArrayToPreloadFramesQueue(preloadFrames());
		tm.startPreload();
	}

	/**
	 * Texture files queued for preload before the menu appears. Subclasses may override this list.
	 */
	protected String[] preloadTextures() {
		return new String[] { "gd_dim.png", "tap_start.png", "gd_title_bg.png", "title_icon.png", "title_resume.png",
				"title_coin_base.png", "title_profile_base.png", "title_setting.png", "title_more_apps.png", "title_profile.png",
				"title_add_btn.png", "title_privacy_btn.png", "gd_title_bonus_board.png", "gd_title_bonus1.png",
				"gd_title_bonus1a.png", "title_card.png", "title_sd_btn.png", "title_hd_btn.png", "gd_ad_apps_btn.png",
				"gd_title_house1.png", "gd_title_trees.png", "gd_title_stand.png" };
	}

	/**
	 * Builds the frame sheet list: cus01.plist through cus10.plist in slots 0 to 9, then
	 * menucar.plist in slot 10.
	 */
	protected String[] preloadFrames() {
		String[] f = new String[11];
		for (int i = 0; i < 10; i++)
			f[i] = String.format("cus%02d.plist", i + 1);
		f[10] = "menucar.plist";
		return f;
	}

	/**
	 * Notification handler that only logs the percentage reported by the texture manager.
	 */
	public void preloadProgress(Object sender, NSDictionary userInfo) {
		Log.i("RootActivity", "preload " + userInfo.objectForKey(DCTextureManager.DCTEXTUREMANAGER_USERINFO_PERCENT));
	}

	/**
	 * Drops every notification observation of this activity so the handlers run no more, then
	 * shows the menu.
	 */
	public void preloadDidFinish() {
		NSNotificationCenter.defaultCenter().removeObserver(this);
		showMenu();
	}

	/**
	 * Builds the menu view through AutoClass by name and links it back to this activity before
	 * showing it.
	 */
	public void showMenu() {
		CCMenuView menu = (CCMenuView)AutoClass.newInstance("com.velvovan.dcgt.menu.CCMenuView");
		menu.rootViewController = this;
		menu.showView();
	}

	public void showStage() {
		((StageViewController)AutoClass.newInstance("com.velvovan.dcgt.stage.StageViewController")).startStage();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CCDirector.sharedDirector().onResume();
		// compareAndSet lets a check start only when none is pending, so repeated resumes do not
		// stack requests. The flag stays set until onMessagesReceived runs.
		if (callingAPI.compareAndSet(false, true))
			Muneris.checkMessages(this);
	}

	@Override
	protected void onPause() {
		// The director is paused before super.onPause, mirroring onResume, where it resumes after
		// super.
		CCDirector.sharedDirector().onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		NSNotificationCenter.defaultCenter().removeObserver(this);
		// The director is ended only when it is still bound to this activity, so another activity
		// that has since taken it over keeps running.
		if (CCDirector.sharedDirector().getActivity() == this)
			CCDirector.sharedDirector().end();
		super.onDestroy();
	}

	@Override
	public void onMessagesReceived(List<Message> messages) {
		// Clears the in-flight flag so the next onResume may check messages again.
		callingAPI.set(false);
	}

	public void showMsgDailog(String msg) { alert(msg, false); }

	/**
	 * Uses the closing form, which finishes the activity when OK is pressed.
	 */
	public void showForceCloseAlertBox() { alert(Localization.localizingLabel("RESTART_FOR_RESOLUTION"), true); }

	/**
	 * Builds the dialog on the UI thread, so callers on other threads can use it. With close true
	 * the dialog cannot be dismissed by back or an outside tap, and OK finishes the activity.
	 * Otherwise OK only cancels the dialog.
	 */
	private void alert(final String msg, final boolean close) {
		runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(RootActivity.this).setTitle(Localization.localizingLabel("")).setMessage(msg).setCancelable(!close)
						.setNeutralButton(Localization.localizingLabel("OK"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (close)
									finish();
								else
									dialog.cancel();
							}
						}).create().show();
			}
		});
	}

	public void addPoints(int points) {
		GamePointManager.sharedManager().addGamePoint(points);
	}

	public boolean isFbLoggedIn() {
		return Social.isFbLoggedIn();
	}

	public static void actionComplete(String actionId) {
		TapjoyConnect.getTapjoyConnectInstance().actionComplete(actionId);
	}

	public abstract void FBbuttonOnClick();

	public abstract void newsFeedPostToMyWallPopUp(Facebook facebook);

	public abstract void updateProfilePicture();

	/**
	 * Creates the full-screen overlay layout on the first banner only, replaces any earlier
	 * banner, and applies the last requested visibility. A hide that came before loading therefore
	 * still holds.
	 */
	@Override
	public void onBannerLoaded(View banner) {
		if (mBannerLayout == null) {
			mBannerLayout = new RelativeLayout(this);
			addContentView(mBannerLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		if (mBannerView != null)
			mBannerLayout.removeView(mBannerView);
		mBannerView = banner;
		mBannerLayout.addView(banner, bannerParams());
		banner.setVisibility(mBannerWanted ? View.VISIBLE : View.GONE);
	}

	/**
	 * Stores the rule for future banners and re-lays out the current one, if any.
	 */
	public void setBannerPosition(int rule) {
		mBannerRule = rule;
		if (mBannerView != null)
			mBannerView.setLayoutParams(bannerParams());
	}

	/**
	 * Centres the banner horizontally and adds mBannerRule, for example ALIGN_PARENT_TOP by
	 * default.
	 */
	private RelativeLayout.LayoutParams bannerParams() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.addRule(mBannerRule);
		return lp;
	}

	public void showAdBanner() { setBannerShown(true); }

	public void hideAdBanner() { setBannerShown(false); }

	/**
	 * Records the wish and changes visibility on the UI thread. If no banner exists yet,
	 * onBannerLoaded applies the wish later.
	 */
	private void setBannerShown(final boolean shown) {
		runOnUiThread(new Runnable() {
			public void run() {
				mBannerWanted = shown;
				if (mBannerView != null)
					mBannerView.setVisibility(shown ? View.VISIBLE : View.GONE);
			}
		});
	}

	public void showFeaturedApps() {
		Ads.showFeaturedApps(this);
	}
}
