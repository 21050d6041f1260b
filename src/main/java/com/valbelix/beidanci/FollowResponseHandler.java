/*
 * Handles the server reply listing users to follow: a JSON reply with code 0 and a data array is
 * cached in preferences and the activity refreshed. The progress dialog is dismissed on both
 * success and error.
 */
package com.valbelix.beidanci;

import com.valbelix.beidanci.net.HttpCallback;
import com.valbelix.beidanci.net.HttpError;
import com.valbelix.beidanci.util.PrefUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FollowResponseHandler implements HttpCallback {
    final ActivityFollow activity;

    FollowResponseHandler(ActivityFollow activityFollow) {
        this.activity = activityFollow;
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
            JSONObject data = new JSONObject(content);
            // A missing or non-zero code, or no data field, leaves the cached list as it was and
            // shows nothing.
            if (data.has("code") && data.getInt("code") == 0) {
                if (data.has("data")) {
                    JSONArray list = data.getJSONArray("data");
                    // Both preferences are written before refresh() is called.
                    PrefUtils.putBoolean(activity, "follow_refresh", false);
                    PrefUtils.putString(activity, "follow_html", list.toString());
                    activity.refresh();
                }
            }
        } catch (JSONException e) {
            // Malformed JSON is only printed; the dialog has already been dismissed above.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(HttpError error) {
        if (null != activity.progressDialog && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
    }
}
