/*
 * Handles a pick in the settings fragment's share chooser by looking up the clicked row in the
 * share adapter and sharing to it.
 */
package com.valbelix.beidanci;

import android.content.DialogInterface;

class ChoiceClickListener implements DialogInterface.OnClickListener {
    final FragmentSetting setting;

    ChoiceClickListener(FragmentSetting fragmentSetting) {
        this.setting = fragmentSetting;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Here which is the clicked row index, so it must line up with the adapter's ordering.
        FragmentSetting.ShareAppInfo item = setting.shareAdapter.getApp(which);
        setting.shareToApp(item);
    }
}
