// Stand-in for the Tencent MTA analytics SDK (com.tencent.stat.StatService): accepts every call,
// repeated ones included, and records or sends nothing.
package com.tencent.stat;

import android.content.Context;

public class StatService {
	/**
	 * Starts nothing; answers true. Declares MtaSDkException because the callers catch it.
	 */
	public static boolean startStatService(Context context, String appKey, String mtaVersion) throws MtaSDkException {
		return true;
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
