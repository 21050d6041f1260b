/*
 * Dialog button handler that starts downloading its AppInfo through AppDownloader with the stored
 * apps activity as context, whatever button index is passed in.
 */
package com.valbelix.beidanci;

import android.content.DialogInterface;

import com.valbelix.beidanci.entity.AppInfo;
import com.valbelix.beidanci.util.AppDownloader;

class AppsChoiceListener implements DialogInterface.OnClickListener {
    final ActivityApps activity;
    final AppInfo app;

    AppsChoiceListener(ActivityApps activityApps, AppInfo app) {
        this.activity = activityApps;
        this.app = app;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppDownloader.startDownload(activity, app);
    }
}
