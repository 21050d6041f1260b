package com.valbelix.beidanci.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.valbelix.beidanci.ActivityScreen;
import com.valbelix.beidanci.R;
import com.valbelix.beidanci.entity.WallpaperSettings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

/**
 * App-wide helpers: toasts, screen transitions, screen metrics, package info, user agents, hashing,
 * the stored wallpaper settings and analytics events.
 */
public class AppUtils {

	public static void showToast(Context context, int resId) {
		// Toast needs a Looper thread, so call these from the main thread.
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Opens a screen with the slide-in transition. ActivityNotFoundException is passed to the
	 * caller.
	 */
	public static void startActivity(Activity activity, Intent intent) {
		activity.startActivity(intent);
		// Created after startActivity, and only above DONUT; on DONUT and below the screen opens
		// without it.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {
			new ActivityTransition(activity, R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	public static void startActivityWithAnim(Activity activity, Intent intent, int enterAnim, int exitAnim) {
		activity.startActivity(intent);
		// Unlike startActivity, there is no SDK check here.
		new ActivityTransition(activity, enterAnim, exitAnim);
	}

	/**
	 * Closes a screen with the reverse of the slide used by startActivity.
	 */
	public static void finishActivity(Activity activity) {
		activity.finish();
		// Created after finish, with the same DONUT check as startActivity.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {
			new ActivityTransition(activity, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
	}

	/**
	 * Starts the lock screen again in a new task, as ServiceScreen does on SCREEN_OFF.
	 */
	public static void restartScreen(Context context, boolean flag) {
		Intent intent = new Intent(context, ActivityScreen.class);
		// setFlags replaces any other flags. NEW_TASK lets a Service or application context start
		// the screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * SWITCH_ON is harmless when ServiceScreen already runs, so the service is always started.
	 */
	public static boolean shouldStartService(Context context) {
		return true;
	}

	public static int getScreenWidth(Context context) {
		// Pixels in the current orientation, so width and height swap on rotation.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * For example 40 dp gives 120 px at density 3.
	 */
	public static int dipToPx(Context context, float dp) {
		// Adding 0.5 rounds positive values to the nearest pixel: 1 dp at density 1.5 gives 1.5 +
		// 0.5 = 2 px, not 1.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static void init(Context context) {
	}

	public static int getVersionCode(Context context) {
		try {
			// 0 only when the package lookup fails.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Reads a meta-data string of the application; "" when it is absent, never null.
	 */
	public static String getMetaData(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData != null) {
				String value = metaData.getString(key);
				if (value != null) {
					return value;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Also "" when the value was stored as a number, because Bundle.getString returns null for
		// non-String entries.
		return "";
	}

	/**
	 * The push tag is the version name, so pushes can target one version.
	 */
	public static String getPushTag(Context context) {
		return getVersionName(context);
	}

	/**
	 * Value of the HTTP "user-agent" header.
	 */
	public static String getUserAgent(Context context) {
		return "beidanci/" + getVersionName(context);
	}

	/**
	 * The WebView's own user agent with the app's name and version appended.
	 */
	public static String getWebUserAgent(Context context, WebSettings settings) {
		return settings.getUserAgentString() + " beidanci/" + getVersionName(context);
	}

	/**
	 * Today's local midnight in ms, so the day rolls over at midnight.
	 */
	public static long getChangeTime() {
		// Default time zone, so the rollover follows the device's local midnight.
		Calendar calendar = Calendar.getInstance();
		// HOUR_OF_DAY, not HOUR: setting the 12-hour field to 0 in the afternoon would give noon.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * MD5 of the UTF-8 bytes as lowercase hex; the server names audio files and checks the
	 * wallpaper key the same way.
	 */
	public static String hash(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Two digits per byte, e.g. 0x0a becomes "0a", so the result is always 32
				// characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is not expected to happen.
			throw new RuntimeException(e);
		}
	}

	/**
	 * The last path segment of the URL without query or fragment, e.g. "http://h/a/b.jpg?x=1"
	 * gives "b.jpg".
	 */
	public static String getFileName(String url) {
		String path = url;
		int end = path.indexOf('?');
		if (end >= 0) {
			path = path.substring(0, end);
		}
		end = path.indexOf('#');
		if (end >= 0) {
			path = path.substring(0, end);
		}
		// A url without '/' comes back whole; one ending in '/' gives "".
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * A byte count as text: "12.3M", "456K" or "789B".
	 */
	public static String formatSize(int size) {
		// Integer division truncates K: 1536 gives "1K". 1572864 gives "1.5M"; Locale.US keeps the
		// decimal point a dot.
		if (size >= 1024 * 1024) {
			return String.format(Locale.US, "%.1fM", size / (1024f * 1024f));
		} else if (size >= 1024) {
			return (size / 1024) + "K";
		}
		return size + "B";
	}

	/**
	 * Never null: the defaults of WallpaperSettings (the bundled asset) when nothing is stored.
	 */
	public static WallpaperSettings getWallpaperSettings(Context context) {
		WallpaperSettings settings = new WallpaperSettings();
		// Keys must stay paired with saveWallpaperSettings: url is stored under "wallpaper_title"
		// and thumbUrl under "wallpaper_description".
		settings.kind = PrefUtils.getInt(context, "wallpaper_kind", settings.kind);
		settings.wallpaperPath = PrefUtils.getString(context, "wallpaper_path", settings.wallpaperPath);
		settings.url = PrefUtils.getString(context, "wallpaper_title", settings.url);
		settings.thumbUrl = PrefUtils.getString(context, "wallpaper_description", settings.thumbUrl);
		settings.source = PrefUtils.getString(context, "wallpaper_source", settings.source);
		return settings;
	}

	public static void saveWallpaperSettings(Context context, WallpaperSettings settings) {
		// Same key names as getWallpaperSettings; renaming one side loses the stored value.
		PrefUtils.putInt(context, "wallpaper_kind", settings.kind);
		PrefUtils.putString(context, "wallpaper_path", settings.wallpaperPath);
		PrefUtils.putString(context, "wallpaper_title", settings.url);
		PrefUtils.putString(context, "wallpaper_description", settings.thumbUrl);
		PrefUtils.putString(context, "wallpaper_source", settings.source);
	}

	public static void logEvent(Context context, String id) {
		MobclickAgent.onEvent(context, id);
	}

	public static void logEvent(Context context, String id, Map<String, String> map) {
		// map holds event attributes, e.g. the ciku name for download_audio.
		MobclickAgent.onEvent(context, id, map);
	}

	public static void beginEvent(Context context, String id) {
		// Pair with endEvent using the same id.
		MobclickAgent.onEventBegin(context, id);
	}

	public static void endEvent(Context context, String id) {
		MobclickAgent.onEventEnd(context, id);
	}
}
