/*
 * Handles the splash update reply for ServiceUpdateData: on a JSON reply with code 0 it records
 * the update time, saves each parsed splash entry in SplashDatabase and starts the splash
 * downloads. Success, failure and error all end by marking the splash part idle and calling
 * stopIfDone, the same pattern UpdateTextCallback follows for the word-list part.
 */
package com.valbelix.beidanci;

import com.valbelix.beidanci.database.SplashDatabase;
import com.valbelix.beidanci.entity.SplashAd;
import com.valbelix.beidanci.net.HttpCallback;
import com.valbelix.beidanci.net.HttpError;
import com.valbelix.beidanci.util.CacheHelper;

import org.json.JSONArray;
import org.json.JSONObject;

class UpdateDataCallback implements HttpCallback {
    final ServiceUpdateData service;

    UpdateDataCallback(ServiceUpdateData updateData) {
        this.service = updateData;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onError(HttpError error) {
        service.splashUpdateIdle = true;
        service.stopIfDone();
    }

    @Override
    public void onSuccess(String content) {
        try {
            JSONObject data = new JSONObject(content);
            if (data.has("code") && data.getInt("code") == 0) {
                JSONObject result = data.getJSONObject("data");
                // The time is stored as soon as the reply has code 0, before any entries are
                // parsed.
                CacheHelper.getInstance(service).putLong("splash_last_update_time",
                        System.currentTimeMillis());
                SplashDatabase database = SplashDatabase.getInstance(service);
                if (result.has("pics")) {
                    JSONArray pics = result.getJSONArray("pics");
                    int len = pics.length();
                    for (int i = 0; i < len; i++) {
                        SplashAd ad = SplashAd.fromJson(pics.getJSONObject(i));
                        // An entry that fromJson cannot turn into a SplashAd is skipped, and the
                        // loop continues.
                        if (null != ad) {
                            database.saveSplashScreen(ad);
                        }
                    }
                }

                service.downloadSplashScreen();
            }
        } catch (Exception e) {
        }
        // Every parse or save exception is swallowed above, so both success and failure reach
        // these lines.
        service.splashUpdateIdle = true;
        service.stopIfDone();
    }
}
