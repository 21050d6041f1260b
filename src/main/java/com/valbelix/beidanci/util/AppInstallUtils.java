/*
 * Asks the PackageManager whether a package is installed, opens its launcher screen, or checks
 * that an intent has a handling activity.
 */
package com.valbelix.beidanci.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Checks for and opens other installed apps.
 */
public class AppInstallUtils {

	public static boolean isInstalled(Context context, String pkg) {
		try {
			// Flags 0, since only presence matters; an unknown package throws
			// NameNotFoundException.
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Opens the app's launcher screen; does nothing when it cannot be started.
	 */
	public static void launch(Context context, String pkg) {
		try {
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
			if (!(context instanceof Activity)) {
				// A non-Activity context, such as a service, needs FLAG_ACTIVITY_NEW_TASK to start
				// an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		} catch (Exception e) {
			// A null launch intent, as for a package without a launcher, ends here too.
			e.printStackTrace();
		}
	}

	public static boolean isIntentAvailable(Context context, Intent intent) {
		// MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, the set an
		// implicit startActivity uses.
		return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}
}
