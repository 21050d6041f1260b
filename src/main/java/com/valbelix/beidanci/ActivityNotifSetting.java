/*
 * Settings screen for the daily reminder. It reads the on/off flag and the reminder time from
 * preferences, shows them as a switch and an HH:mm label, and opens a 24-hour time picker seeded
 * with the stored time. Changes go to NotifCheckListener and NotifTimeListener, each given this
 * activity.
 */
package com.valbelix.beidanci;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valbelix.beidanci.util.PrefUtils;
import com.valbelix.beidanci.view.SwitchButton;

import java.text.DecimalFormat;

public class ActivityNotifSetting extends ActivityBase {

    private TextView notifTimeText;
    private SwitchButton notifSwitch;
    TimePickerDialog timePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notif_setting);
        notifSwitch = (SwitchButton) findViewById(R.id.switch_on);
        // The reminder counts as on when the preference has never been written.
        boolean isOn = PrefUtils.getBoolean(this, "notif_on", true);
        notifSwitch.setChecked(isOn);
        notifSwitch.setOnCheckedChangeListener(new NotifCheckListener(this));
        notifTimeText = (TextView) findViewById(R.id.ac_setting_daily_notif_time_txt);
        updateTimeText();
    }

    /**
     * Falls back to 21:00 when nothing is stored. DecimalFormat("00") zero-pads, so hour 9 and
     * minute 5 show as "09:05".
     */
    final void updateTimeText() {
        int hour = PrefUtils.getInt(this, "notif_time_hour", 21);
        int minute = PrefUtils.getInt(this, "notif_time_minute", 0);
        StringBuilder str = new StringBuilder();
        DecimalFormat df = new DecimalFormat("00");
        str.append(df.format(hour));
        str.append(":");
        str.append(df.format(minute));
        notifTimeText.setText(str.toString());
    }

    public void onClick(View v) {
        // Clicks from any other view id are ignored.
        switch (v.getId()) {
        case R.id.ac_setting_daily_notif_switch:
            notifSwitch.setChecked(!notifSwitch.isChecked());
            break;
        case R.id.ac_setting_daily_notif_time:
            showTimePicker();
            break;
        }
    }

    public void showTimePicker() {
        int hour = PrefUtils.getInt(this, "notif_time_hour", 21);
        int minute = PrefUtils.getInt(this, "notif_time_minute", 0);
        // Uses the same 21:00 default as updateTimeText. The final true puts the picker in 24-hour
        // mode to match the label.
        timePicker = new TimePickerDialog(this, new NotifTimeListener(
                this), hour, minute, true);
        timePicker.setTitle("设置提醒时间");
        timePicker.show();
    }

}
