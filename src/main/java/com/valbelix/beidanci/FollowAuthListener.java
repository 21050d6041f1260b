/*
 * Handles the authorisation step of following a user through the Umeng social SDK. The activity's
 * progress dialog is shown when authorisation starts and dismissed on error, cancel or an unusable
 * result, while a result with a non-empty uid moves on to fetchSinaProfile for the chosen user.
 */
package com.valbelix.beidanci;

import android.os.Bundle;
import android.text.TextUtils;

import com.valbelix.beidanci.entity.TextEntry;
import com.valbelix.beidanci.util.AppUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

class FollowAuthListener implements SocializeListeners.UMAuthListener {
    final ActivityFollow activity;
    final TextEntry user;

    FollowAuthListener(ActivityFollow activityFollow, TextEntry entry) {
        this.activity = activityFollow;
        this.user = entry;
    }

    @Override
    public void onStart(SHARE_MEDIA platform) {
        // The null check covers an activity without a dialog; the isShowing check avoids showing
        // it twice.
        if (null != activity.progressDialog && !activity.progressDialog.isShowing()) {
            activity.progressDialog.show();
        }
    }

    @Override
    public void onError(SocializeException e, SHARE_MEDIA platform) {
        activity.logger.logDebug("onError");
        if (null != activity.progressDialog && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
    }

    @Override
    public void onComplete(Bundle value, SHARE_MEDIA platform) {
        activity.logger.logDebug("onComplete");
        // A missing bundle and an empty uid are both treated as a network failure and get the same
        // toast.
        if (value == null || TextUtils.isEmpty(value.getString("uid"))) {
            if (null != activity.progressDialog && activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
            AppUtils.showToast(activity, activity.getString(R.string.http_error_error_netowrk));
        } else {
            // The dialog is left showing while the profile fetch continues.
            activity.fetchSinaProfile(user);
        }
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        activity.logger.logDebug("onCancel");
        if (null != activity.progressDialog && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
    }
}
