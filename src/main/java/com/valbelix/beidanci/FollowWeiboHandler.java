/*
 * Handles the reply to a follow request for one user. The progress dialog is closed in every case;
 * a JSON body containing error_code shows the server's error text, any other body logs a
 * follow_weibo_user analytics event and shows a success toast, and HTTP errors are turned into
 * toasts by their code.
 */
package com.valbelix.beidanci;

import com.valbelix.beidanci.entity.TextEntry;
import com.valbelix.beidanci.net.HttpCallback;
import com.valbelix.beidanci.net.HttpError;
import com.valbelix.beidanci.util.AppUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class FollowWeiboHandler implements HttpCallback {
    final ActivityFollow activity;
    final TextEntry user;

    FollowWeiboHandler(ActivityFollow activityFollow, TextEntry user) {
        this.activity = activityFollow;
        this.user = user;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(String content) {
        if (null != activity.progressDialog && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        try {
            JSONObject json = new JSONObject(content);
            if (json.has("error_code")) {
                // If error is absent, getString throws JSONException and the catch below prints it
                // without any toast.
                AppUtils.showToast(activity, json.getString("error"));
            } else {
                HashMap<String, String> values = new HashMap<String, String>();
                // The event value joins the entry's value and key with a hyphen, so value v and
                // key k give "v-k".
                values.put("name", user.value + "-" + user.key);
                AppUtils.logEvent(activity, "follow_weibo_user", values);
                AppUtils.showToast(activity, activity.getString(R.string.follow_add_success));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(HttpError error) {
        if (null != activity.progressDialog && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        activity.logger.logDebug(error.toString());
        // Code 1001 shows the no-network message and 1007 the already-followed message; every
        // other code is only logged.
        switch (error.getCode()) {
            case 1001:
                AppUtils.showToast(activity, activity.getString(R.string.http_error_nonetwork));
                break;
            case 1007:
                AppUtils.showToast(activity, activity.getString(R.string.follow_add_already));
                break;
            default:
                break;
        }
    }
}
