// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush.XGPushManager). No push server
// exists here: registerPush and setTag succeed at once and report their result to the app's own
// receivers as the push service would, through a FEEDBACK broadcast limited to the app's package
// (extras described in XGPushBaseReceiver).
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;

public class XGPushManager {
	public static void registerPush(Context context) {
		sendFeedback(context, XGPushBaseReceiver.TYPE_REGISTER, null);
	}

	public static void setTag(Context context, String tag) {
		sendFeedback(context, XGPushBaseReceiver.TYPE_SET_TAG, tag);
	}

	private static void sendFeedback(Context context, String type, String tag) {
		Intent intent = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
		intent.setPackage(context.getPackageName());
		intent.putExtra(XGPushBaseReceiver.EXTRA_TYPE, type);
		intent.putExtra(XGPushBaseReceiver.EXTRA_TAG, tag);
		context.sendBroadcast(intent);
	}
}
