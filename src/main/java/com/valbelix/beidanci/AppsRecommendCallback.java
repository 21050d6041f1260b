/*
 * Handles the app-recommendation reply: a successful payload's data array is logged, cached as
 * JSON text and then shown by refreshing the activity's adapter, while start and error are
 * ignored.
 */
package com.valbelix.beidanci;

import android.text.TextUtils;

import com.valbelix.beidanci.net.HttpCallback;
import com.valbelix.beidanci.net.HttpError;
import com.valbelix.beidanci.util.CacheHelper;

import org.json.JSONException;
import org.json.JSONObject;

class AppsRecommendCallback implements HttpCallback {
	final ActivityApps apps;

	AppsRecommendCallback(ActivityApps apps){
		this.apps = apps;
	}

	@Override
	public void onSuccess(String responseString) {
		if (!TextUtils.isEmpty(responseString)) {
			try {
				JSONObject responseJson = new JSONObject(responseString);
				// Only a reply with code 0 and a data field is cached; a non-numeric code or
				// non-array data throws JSONException, which is caught so the earlier cache stays.
				if (responseJson.has("code") && responseJson.getInt("code") == 0 && responseJson.has("data")) {
					String stringData = responseJson.getJSONArray("data").toString();
					apps.logger.logInfo(stringData);
					CacheHelper.getInstance(apps).putString("cache_app_recommend_new", stringData);
					apps.adapter.refresh();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onError(HttpError e) {}

	@Override
	public void onStart() {}
}
