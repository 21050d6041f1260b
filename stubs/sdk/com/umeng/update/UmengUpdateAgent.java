// Stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateAgent). No update server exists
// here: update(Context) answers the listener last set, on the main thread, with status 1 (no
// update), and showUpdateDialog has nothing to show.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static UmengUpdateListener listener;

	/**
	 * Ignored here, unlike the Umeng SDK's setting.
	 */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				UmengUpdateListener current = listener;
				if (current != null) {
					current.onUpdateReturned(1, null);
				}
			}
		});
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
