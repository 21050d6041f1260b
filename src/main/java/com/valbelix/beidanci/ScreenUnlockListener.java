/*
 * Handles unlocking the word lock screen: logs it, updates today's record in the database,
 * finishes the activity with a centred scale animation, and clears the static
 * ActivityScreen.isRunning flag.
 */
package com.valbelix.beidanci;

import com.valbelix.beidanci.database.BeidanciDatabase;
import com.valbelix.beidanci.util.ActivityTransition;
import com.valbelix.beidanci.view.ScreenView;

class ScreenUnlockListener implements ScreenView.OnUnlockListener {
    final ActivityScreen activity;

    ScreenUnlockListener(ActivityScreen activityScreen) {
        this.activity = activityScreen;
    }

    @Override
    public void onUnlock() {
        activity.logger.logInfo("unlock");
        BeidanciDatabase.getInstance(activity).updateTodayRecord(activity);
        activity.finish();
        new ActivityTransition(activity, R.anim.scale_in_center, R.anim.scale_out_center);
        ActivityScreen.isRunning = false;
    }
}
