/*
 * Runs on each broadcast it receives. It starts the app's service when the "app_on" preference
 * (true by default) and AppUtils.shouldStartService both allow it, and it re-arms the daily
 * reminder. After boot it also registers for push messages with debug logging off.
 */
package com.valbelix.beidanci;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valbelix.beidanci.util.AppUtils;
import com.valbelix.beidanci.util.PrefUtils;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

public class ReceiverScreen extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		//是否打开App
		if(PrefUtils.getBoolean(context, "app_on", true)){
			if(AppUtils.shouldStartService(context)){
				// setPackage limits this action-based intent to this app's own package, which
				// newer Android versions require before startService accepts it.
				Intent appIntent = new Intent("com.valbelix.beidanci.SWITCH_ON").setPackage(context.getPackageName());
				context.startService(appIntent);
			}
		}
		
		//更新通知
		ReceiverNotif.scheduleNotification(context);
		
		// Push registration happens only on boot; any other action skips it.
		if(Intent.ACTION_BOOT_COMPLETED.equals(action)){
			XGPushConfig.enableDebug(context, false);
			XGPushManager.registerPush(context);
		}
	}
}
