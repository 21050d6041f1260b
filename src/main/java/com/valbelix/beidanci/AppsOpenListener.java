/*
 * View click handler that opens the ActivityApps screen from the main activity by building an
 * explicit intent and handing it to AppUtils.startActivity.
 */
package com.valbelix.beidanci;

import android.content.Intent;
import android.view.View;

import com.valbelix.beidanci.util.AppUtils;

class AppsOpenListener implements View.OnClickListener {
    final ActivityMain activity;

    AppsOpenListener(ActivityMain activityMain) {
        this.activity = activityMain;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ActivityApps.class);
        AppUtils.startActivity(activity, intent);
    }
}
