/*
 * Drives the daily review reminder. onReceive posts a fixed-id notification that opens
 * ActivityMain, then calls scheduleNotification, so each firing arms the next one.
 * scheduleNotification sets a one-shot wake-up alarm at the saved hour and minute (21:00 by
 * default) only while the "notif_on" preference is true. cancelNotification builds the same
 * broadcast intent so AlarmManager can match and remove that alarm; both methods must keep the
 * same action and request code.
 */
package com.valbelix.beidanci;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.format.DateUtils;

import java.util.Calendar;

import com.valbelix.beidanci.util.PrefUtils;

public class ReceiverNotif extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intentMain = new Intent(context, ActivityMain.class);
		intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intentMain, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification(
				R.drawable.ic_download_notif, context.getString(R.string.app_name),
				System.currentTimeMillis());
		notification.setLatestEventInfo(context,
				context.getString(R.string.app_name), "今天的复习时间到了",
				pendingIntent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.defaults = Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE;
		notification.ledARGB = Color.GREEN;
		notification.ledOnMS = 500;// 闪光时间，毫秒
		notification.ledOffMS = 2000;
		// The fixed id 1000 makes each new reminder replace the previous one rather than stack.
		manager.notify(1000, notification);
		
		//设置新闹钟
		scheduleNotification(context);
	}

	public static void scheduleNotification(Context context) {
		if (PrefUtils.getBoolean(context, "notif_on", true)) {
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					0, new Intent("com.valbelix.beidanci.action.NOTIF"),
					PendingIntent.FLAG_CANCEL_CURRENT);
			long notifTime = getNotifTimeMillis(context);
			long current = System.currentTimeMillis();
			// If today's time has already passed, the alarm moves to tomorrow: scheduling at 22:30
			// for 21:00 gives 21:00 the next day.
			if(current > notifTime){
				notifTime += DateUtils.DAY_IN_MILLIS;
			}
			am.set(AlarmManager.RTC_WAKEUP, notifTime, pendingIntent);
		}
	}

	public static void cancelNotification(Context context) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// AlarmManager cancels by intent match, so this must use the same action and request code
		// as scheduleNotification.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				new Intent("com.valbelix.beidanci.action.NOTIF"),
				PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(pendingIntent);
	}

	public static long getNotifTimeMillis(Context context) {
		int hour = PrefUtils.getInt(context, "notif_time_hour",
				21);
		int minute = PrefUtils.getInt(context, "notif_time_minute",
				0);
		// Starts from the current date and replaces only the time of day; zeroing seconds and
		// milliseconds makes the alarm fire on the exact minute.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
}
