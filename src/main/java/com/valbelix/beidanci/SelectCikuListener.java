/*
 * Dialog confirmation on the word-list selection screen that has the activity download the Ciku
 * fixed when this listener was built.
 */
package com.valbelix.beidanci;

import android.content.DialogInterface;

import com.valbelix.beidanci.entity.Ciku;

class SelectCikuListener implements DialogInterface.OnClickListener {
    final ActivitySelectDb activity;
    final Ciku ciku;

    SelectCikuListener(ActivitySelectDb activitySelectDb,
            Ciku entry) {
        this.activity = activitySelectDb;
        this.ciku = entry;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.downloadCiku(ciku);
    }

}
