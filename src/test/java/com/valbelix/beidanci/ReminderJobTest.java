/*
 * Drives the daily study reminder from start to end under Robolectric. A time picked in the
 * settings screen is stored in preferences and becomes an RTC_WAKEUP alarm. Firing that alarm's
 * PendingIntent posts notification 1000 and sets the next alarm, and the switch cancels it. A boot
 * broadcast to ReceiverScreen sets the alarm again from the stored hour and minute. setUp fetches
 * the AlarmManager, the NotificationManager and their shadows for each test. Every check reads the
 * shadows, so each step drains the main looper before it checks.
 */
package com.valbelix.beidanci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.valbelix.beidanci.util.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

/** J21: the daily study reminder (ActivityNotifSetting, ReceiverNotif, ReceiverScreen). */
@RunWith(RobolectricTestRunner.class)
public class ReminderJobTest {
	private Context app;
	private AlarmManager alarmManager;
	/**
	 * getNextScheduledAlarm on this shadow returns null once every set alarm is cancelled, which
	 * is how the tests tell that no alarm is set.
	 */
	private ShadowAlarmManager alarms;
	private NotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshInstall();
		app = RuntimeEnvironment.getApplication();
		alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		alarms = shadowOf(alarmManager);
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Wraps an epoch time in a default-zone Calendar so that an alarm's trigger time can be
	 * checked by hour and minute, the two values the reminder stores.
	 */
	private static Calendar at(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return c;
	}

	@Test
	public void aPickedTimeSchedulesTheDailyReminderThatOpensTheMainScreenAndTheSwitchCancelsIt() throws Exception {
		ActivityNotifSetting settings = Robolectric.buildActivity(ActivityNotifSetting.class).setup().get();
		TextView time = (TextView) settings.findViewById(R.id.ac_setting_daily_notif_time_txt);
		// With nothing stored yet, the summary reads 21:00.
		assertEquals("21:00", time.getText().toString());

		settings.findViewById(R.id.ac_setting_daily_notif_time).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(7, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button's work is posted, so the looper must run before the preferences, the
		// summary and the alarm are read.
		ShadowLooper.idleMainLooper();
		assertEquals(7, PrefUtils.getInt(app, "notif_time_hour", 21));
		assertEquals(30, PrefUtils.getInt(app, "notif_time_minute", 0));
		assertEquals("07:30", time.getText().toString());

		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// Only the hour and minute are checked, because the trigger can fall today or tomorrow
		// depending on the clock when the test runs.
		assertEquals(7, at(alarm.triggerAtTime).get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at(alarm.triggerAtTime).get(Calendar.MINUTE));

		// The alarm goes off (and so is no longer set): the reminder is posted and the next one set.
		alarmManager.cancel(alarm.operation);
		assertNull(alarms.getNextScheduledAlarm());
		// Because the alarm was cancelled before send, a non-null next alarm afterwards can only
		// be one that the receiver set while handling it.
		alarm.operation.send();
		ShadowLooper.idleMainLooper();
		// The receiver posts under id 1000, and the saved Intent inside the content PendingIntent
		// shows that a tap opens ActivityMain.
		Notification reminder = shadowOf(notifications).getNotification(1000);
		assertNotNull(reminder);
		assertEquals("今天的复习时间到了", shadowOf(reminder).getContentText().toString());
		Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
		assertEquals(ActivityMain.class.getName(), open.getComponent().getClassName());
		assertNotNull(alarms.getNextScheduledAlarm());

		// Switching the reminder off cancels the alarm.
		settings.findViewById(R.id.ac_setting_daily_notif_switch).performClick();
		// The default of true passed here makes a missing key fail the check, so the click must
		// have written false.
		assertFalse(PrefUtils.getBoolean(app, "notif_on", true));
		assertNull(alarms.getNextScheduledAlarm());
	}

	/** Boots with the reminder at hh:mm of now plus the given minutes; returns the alarm set. */
	private ShadowAlarmManager.ScheduledAlarm bootWithReminderAt(long now, int minutes) {
		// Example: with now at 12:00:00 and minutes 2, the stored time is 12:02; with minutes -2
		// it is 11:58, which has already passed.
		Calendar time = at(now + minutes * 60000L);
		PrefUtils.putInt(app, "notif_time_hour", time.get(Calendar.HOUR_OF_DAY));
		PrefUtils.putInt(app, "notif_time_minute", time.get(Calendar.MINUTE));
		// setClass makes the broadcast explicit so that only ReceiverScreen gets it, and the
		// looper run lets its onReceive finish.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, ReceiverScreen.class));
		ShadowLooper.idleMainLooper();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The alarm found is cancelled so that the next call cannot return it again; null means
		// the receiver set nothing.
		if (alarm != null) {
			alarmManager.cancel(alarm.operation);
		}
		return alarm;
	}

	@Test
	public void bootSetsTheReminderAtItsNextTimeTodayOrTomorrowOnlyWhileItIsOn() {
		// Rounding now down to a whole minute lines it up with a reminder kept as hour and minute,
		// and the 60000 ms delta covers any seconds in the trigger time.
		long now = System.currentTimeMillis() / 60000L * 60000L;
		assertEquals(now + 2 * 60000L, bootWithReminderAt(now, 2).triggerAtTime, 60000L);
		// A time two minutes in the past must move a full day, 86400000 ms, ahead.
		assertEquals(now - 2 * 60000L + 86400000L, bootWithReminderAt(now, -2).triggerAtTime, 60000L);

		// With the flag off, a boot must leave no alarm at all.
		PrefUtils.putBoolean(app, "notif_on", false);
		assertNull(bootWithReminderAt(now, 2));
	}
}
