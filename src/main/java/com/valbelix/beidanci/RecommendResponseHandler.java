/*
 * Caches the app recommendation list from the server: a JSON reply with code 0 and a data array is
 * stored under cache_app_recommend, the fragment refreshes and shows the recommendation, and the
 * fetch time is recorded.
 */
package com.valbelix.beidanci;

import android.text.TextUtils;

import com.valbelix.beidanci.net.HttpCallback;
import com.valbelix.beidanci.net.HttpError;
import com.valbelix.beidanci.util.PrefUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RecommendResponseHandler implements HttpCallback {
    final FragmentWord fragment;

    RecommendResponseHandler(FragmentWord fragmentWord) {
        this.fragment = fragmentWord;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(String content) {
        // A null or empty body is ignored without touching the cache.
        if (TextUtils.isEmpty(content)) {
            return;
        }

        try {
            JSONObject data = new JSONObject(content);
            if (data.has("code") && data.getInt("code") == 0) {
                if (data.has("data")) {
                    JSONArray list = data.getJSONArray("data");
                    String recommend = list.toString();
                    PrefUtils.putString(fragment.activity, "cache_app_recommend", recommend);
                    fragment.refresh();
                    fragment.showRecommend();
                    // The time is written only after the list is stored and shown, so malformed or
                    // failed replies keep the old time.
                    PrefUtils.putLong(fragment.activity, "cache_app_recommend_time", System.currentTimeMillis());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Errors are ignored, leaving any previously cached list in place.
     */
    @Override
    public void onError(HttpError error) {
    }

}
