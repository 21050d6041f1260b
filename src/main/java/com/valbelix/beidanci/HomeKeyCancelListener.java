/*
 * Negative-button handler for the home-key dialog that calls openAppSettings with false; the
 * dialog and button index are unused.
 */
package com.valbelix.beidanci;

import android.content.DialogInterface;

class HomeKeyCancelListener implements DialogInterface.OnClickListener {
    final ActivityHomeKey activity;

    HomeKeyCancelListener(ActivityHomeKey activityHomeKey) {
        this.activity = activityHomeKey;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.openAppSettings(false);
    }
}
