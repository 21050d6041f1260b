/*
 * Saves the reminder time picked in the dialog, reschedules the notification when reminders are
 * on, then closes the dialog and updates the shown time.
 */
package com.valbelix.beidanci;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.TimePicker;

import com.valbelix.beidanci.util.PrefUtils;

class NotifTimeListener implements TimePickerDialog.OnTimeSetListener {
    final ActivityNotifSetting activity;

    NotifTimeListener(ActivityNotifSetting activityNotifSetting) {
        this.activity = activityNotifSetting;
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        View focused = activity.timePicker.getCurrentFocus();
        if (focused != null) {
            focused.clearFocus();
        }
        // The new hour and minute are stored whether or not reminders are on.
        PrefUtils.putInt(activity, "notif_time_hour",
                hour);
        PrefUtils.putInt(activity, "notif_time_minute",
                minute);
        // notif_on defaults to true here, so a user who never touched the switch still gets the
        // new time scheduled.
        if (PrefUtils.getBoolean(activity, "notif_on", true)) {
            ReceiverNotif.scheduleNotification(activity);
        }
        activity.timePicker.dismiss();
        activity.updateTimeText();
    }
}
