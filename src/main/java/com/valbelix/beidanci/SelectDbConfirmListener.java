/*
 * Confirm button on the word-list selection screen: returns selectedCiku to the caller as the
 * "ciku" extra with RESULT_OK, then closes the screen through AppUtils.finishActivity.
 */
package com.valbelix.beidanci;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.valbelix.beidanci.util.AppUtils;

class SelectDbConfirmListener implements View.OnClickListener {
    final ActivitySelectDb activity;

    SelectDbConfirmListener(ActivitySelectDb activitySelectDb) {
        this.activity = activitySelectDb;
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        // selectedCiku is read at click time, so the latest selection is returned.
        data.putExtra("ciku", activity.selectedCiku);
        activity.setResult(Activity.RESULT_OK, data);
        AppUtils.finishActivity(activity);
    }

}
