/*
 * Positive-button handler for the home-key dialog that calls startHomeLauncher on the activity,
 * whatever the button index.
 */
package com.valbelix.beidanci;

import android.content.DialogInterface;

class HomeKeyOkListener implements DialogInterface.OnClickListener {
    final ActivityHomeKey activity;

    HomeKeyOkListener(ActivityHomeKey activityHomeKey) {
        this.activity = activityHomeKey;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startHomeLauncher();
    }
}
