/*
 * Receives the result of the Umeng update check for the main activity and shows Umeng's update
 * dialog only for status 0; any other status is ignored.
 */
package com.valbelix.beidanci;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

class UpdateReturnListener implements UmengUpdateListener {
    final ActivityMain activity;

    UpdateReturnListener(ActivityMain activityMain) {
        this.activity = activityMain;
    }

    @Override
    public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
        switch (updateStatus) {
            // 0: an update is available
            case 0:
                UmengUpdateAgent.showUpdateDialog(activity, updateInfo);
                break;
            default:
                break;
        }
    }

}
