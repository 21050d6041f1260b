/*
 * Turns slide gestures on the lock screen into hints on its time view: the top threshold shows or
 * hides the add-to-remember hint, and the bottom threshold shows or hides either the
 * remove-from-note or the add-to-note hint, depending on whether the word is already noted.
 */
package com.valbelix.beidanci;

import com.valbelix.beidanci.view.ScreenView;

class ScreenNoteListener implements ScreenView.OnSlideListener {
    final ActivityScreen activity;

    ScreenNoteListener(ActivityScreen activityScreen) {
        this.activity = activityScreen;
    }

    @Override
    public void onTopThresholdEnter() {
        // The flag is true for the top threshold and false for the bottom one, and each hide
        // passes the same text and flag as its matching show.
        activity.timeView.showHint(activity.getString(R.string.screen_add_to_remember), true);
    }

    @Override
    public void onTopThresholdExit() {
        activity.timeView.hideHint(activity.getString(R.string.screen_add_to_remember), true);
    }

    @Override
    public void onBottomThresholdEnter(boolean isNoted) {
        if (isNoted) {
            activity.timeView.showHint(activity.getString(R.string.screen_remove_from_note), false);
        } else {
            activity.timeView.showHint(activity.getString(R.string.screen_add_to_note), false);
        }
    }

    @Override
    public void onBottomThresholdExit(boolean isNoted) {
        if (isNoted) {
            activity.timeView.hideHint(activity.getString(R.string.screen_remove_from_note), false);
        } else {
            activity.timeView.hideHint(activity.getString(R.string.screen_add_to_note), false);
        }
    }
}
