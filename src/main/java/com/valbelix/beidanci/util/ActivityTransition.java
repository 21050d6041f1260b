/*
 * Creating an instance applies a pending activity transition, and startForegroundCompat promotes a
 * service to the foreground.
 */
package com.valbelix.beidanci.util;

import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.os.Build;

public class ActivityTransition {
	public ActivityTransition(Activity activity, int enterAnim, int exitAnim) {
		activity.overridePendingTransition(enterAnim, exitAnim);
	}
	
	@SuppressWarnings("deprecation")
	public static void startForegroundCompat(Service service) {
		// Runs only on API 17 and below, with notification id 1; newer releases skip the call.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			service.startForeground(1, new Notification());
		}
	}
}
