/*
 * Receives callbacks from the push service. Most callbacks only log. onRegisterResult sets this
 * device's tag from AppUtils.getPushTag. onTextMessage parses the message body as JSON into an
 * Announcement, and for type 0 posts a notification. That notification opens the announcement's
 * router URI when some activity can handle it, and ActivitySplash otherwise; other types are
 * ignored.
 */
package com.valbelix.beidanci;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.valbelix.beidanci.entity.Announcement;
import com.valbelix.beidanci.util.AppInstallUtils;
import com.valbelix.beidanci.util.AppUtils;
import com.valbelix.beidanci.util.Logger;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONObject;

public class ReceiverPush extends XGPushBaseReceiver {
	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		Logger.logInfo("ReceiverPush", "onDeleteTagResult:" + tagName);
	}

	// 通知被点击回调
	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult result) {
		Logger.logInfo("ReceiverPush", "onNotifactionClickedResult:" + result.toString());
	}

	// 通知展示回调
	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult result) {
		Logger.logInfo("ReceiverPush", "onNotifactionShowedResult:" + result.toString());
	}

	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult result) {
		Logger.logInfo("ReceiverPush", "onRegisterResult:" + result.toString());
		// The tag is set on every registration callback, with no check of errorCode.
		XGPushManager.setTag(context, AppUtils.getPushTag(context));
	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		Logger.logInfo("ReceiverPush", "onSetTagResult:" + tagName);
	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		String content = message.getContent();
		// A message with no content produces nothing.
		if (content == null) {
			return;
		}
		try {
			Logger.logDebug("ReceiverPush", "onTextMessage:" + content);
			// Bad JSON, or a failing Announcement constructor, is caught below and no notification
			// is shown.
			JSONObject jsonObject = new JSONObject(content);
			Announcement announcement = new Announcement(jsonObject);
			if (announcement.type == 0) {
				Intent intentRouter = new Intent(Intent.ACTION_VIEW,
						Uri.parse(announcement.router));
				// 有router, 并且能被打开,才跳转router
				if (!TextUtils.isEmpty(announcement.router)
						&& AppInstallUtils.isIntentAvailable(context, intentRouter)) {
					showPushNotification(context, announcement, intentRouter);
				} else {
					showPushNotification(context, announcement, new Intent(
							context, ActivitySplash.class));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		Logger.logDebug("ReceiverPush", "onUnregisterResult");
	}

	public static void showPushNotification(Context context,
			Announcement announcement, Intent intent) {
		// Request code 0 with FLAG_UPDATE_CURRENT means notifications whose target intents are
		// equal share one PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(
				R.drawable.ic_launcher,
				announcement.content, System.currentTimeMillis());
		notification.setLatestEventInfo(context, announcement.title,
				announcement.content, pendingIntent);
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE;
		// Math.random() * 100000 truncates to 0..99999, so ids fall in 10000..109999 (0.5 gives
		// 60000); a random id lets successive pushes usually show side by side rather than replace
		// each other.
		manager.notify((int) (Math.random() * 100000) + 10000, notification);
	}

}
