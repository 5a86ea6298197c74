/*
 * Static helpers for device checks, network state, and downloading and saving bitmaps. context
 * prefers the shared activity and falls back to the game setting context. isiPad and
 * haveInternetConnection return false when no context is available.
 */
package com.velvovan.utilities;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import com.velvovan.dcgt.GameSetting;
import com.velvovan.iPhoneToAndroid.NSObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Utilities {
	public static Context context() {
		return NSObject.sharedActivity != null ? NSObject.sharedActivity : GameSetting.getContext();
	}

	public static boolean isKindleFire() {
		// This is true only for a device whose manufacturer is Amazon and whose model name starts
		// with Kindle Fire or KF.
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER) && (Build.MODEL.startsWith("Kindle Fire") || Build.MODEL.startsWith("KF"));
	}

	public static boolean isiPad() {
		Context c = context();
		// An extra-large screen layout size is treated as tablet size.
		return c != null && (c.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	@SuppressWarnings("deprecation")
	public static boolean haveInternetConnection() {
		Context c = context();
		if (c == null)
			return false;
		ConnectivityManager cm = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static Bitmap getBitmapFromWeb(String url) throws IOException {
		// This refuses to run on the main thread, where Android disallows network access, and
		// fails before connecting when no network is connected.
		if (Looper.myLooper() == Looper.getMainLooper())
			throw new IOException("No network access on the main thread: " + url);
		if (!haveInternetConnection())
			throw new IOException("No internet connection for " + url);
		HttpURLConnection con = (HttpURLConnection)new URL(url).openConnection();
		// Connecting and reading each time out after 10 seconds.
		con.setConnectTimeout(10000);
		con.setReadTimeout(10000);
		try (InputStream in = con.getInputStream()) {
			Bitmap b = BitmapFactory.decodeStream(in);
			// decodeStream gives null for data it cannot decode. That case becomes an IOException,
			// so callers have one failure path.
			if (b == null)
				throw new IOException("Not a picture: " + url);
			return b;
		} finally {
			con.disconnect();
		}
	}

	public static void saveBitmap(Bitmap bitmap, String name) {
		// Writes name + ".png" to the app's private files, replacing any earlier file. IOException
		// is logged rather than thrown.
		try (FileOutputStream out = context().openFileOutput(name + ".png", Context.MODE_PRIVATE)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Log.w("Utilities", "Cannot save " + name + ": " + e);
		}
	}
}
