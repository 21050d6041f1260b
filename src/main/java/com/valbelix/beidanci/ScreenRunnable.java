/*
 * Runnable that tells the lock screen's dot switch view to schedule its next switch each time it
 * runs.
 */
package com.valbelix.beidanci;

class ScreenRunnable implements Runnable {
    final ActivityScreen activity;

    ScreenRunnable(ActivityScreen activityScreen) {
        this.activity = activityScreen;
    }

    @Override
    public void run() {
        activity.screenView.dotSwitchView.scheduleSwitch();
    }
}
