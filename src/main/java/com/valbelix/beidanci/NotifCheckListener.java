/*
 * Applies the notification switch: it saves the new state under notif_on, then schedules or
 * cancels the reminder through ReceiverNotif to match.
 */
package com.valbelix.beidanci;

import android.widget.CompoundButton;

import com.valbelix.beidanci.util.PrefUtils;

class NotifCheckListener implements CompoundButton.OnCheckedChangeListener {
    final ActivityNotifSetting activity;

    NotifCheckListener(ActivityNotifSetting activityNotifSetting) {
        this.activity = activityNotifSetting;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        try {
            // The preference is written first, so it stays saved even if scheduling then throws;
            // the empty catch swallows any such failure.
            PrefUtils.putBoolean(activity, "notif_on", isChecked);
            activity.logger.logDebug("=======onCheckedChanged======");
            if (isChecked) {
                ReceiverNotif.scheduleNotification(activity);
            } else {
                ReceiverNotif.cancelNotification(activity);
            }
        } catch (Exception e) {
        }
    }
}
