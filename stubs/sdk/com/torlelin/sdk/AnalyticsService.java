// Stand-in for the com.torlelin.sdk background service that ServiceIntent aims at. Nothing starts
// it (the stand-in Torlelin.start is a no-op) and it does nothing.
package com.torlelin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AnalyticsService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
