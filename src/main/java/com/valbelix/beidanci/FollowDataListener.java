/*
 * Receives the profile data in the follow flow: status 200 with data stores the access token on
 * the activity and continues with addFriend for the user, while any other result closes the
 * progress dialog and logs the status.
 */
package com.valbelix.beidanci;

import com.valbelix.beidanci.entity.TextEntry;
import com.valbelix.beidanci.util.AppUtils;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.Map;

class FollowDataListener implements SocializeListeners.UMDataListener {
    final ActivityFollow activity;
    final TextEntry user;

    FollowDataListener(ActivityFollow activityFollow, TextEntry textEntry) {
        this.activity = activityFollow;
        this.user = textEntry;
    }

    @Override
    public void onStart() {
        if (null != activity.progressDialog && !activity.progressDialog.isShowing()) {
            activity.progressDialog.show();
        }
    }

    @Override
    public void onComplete(int status, Map<String, Object> data) {
        if (status == 200 && data != null) {
            activity.accessToken = data.get("access_token").toString();
            activity.addFriend(user);
        } else {
            if (null != activity.progressDialog && activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
            activity.logger.logDebug("发生错误：" + status);
            // Only status -103, logged as a server with no response, gets a network error toast;
            // other failures are just logged.
            if (status == -103) {
                activity.logger.logDebug("服务器没响应");
                AppUtils.showToast(activity, activity.getString(R.string.http_error_error_netowrk));
            }
        }
    }
}
