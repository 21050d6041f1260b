/*
 * Loads the Ciku list from the server: start shows the loading dialog, and success dismisses it,
 * saves each entry of the data array to the database and refreshes the list adapter. An error
 * prints the trace and dismisses the dialog.
 */
package com.valbelix.beidanci;

import com.valbelix.beidanci.net.HttpCallback;
import com.valbelix.beidanci.net.HttpError;
import com.valbelix.beidanci.database.BeidanciDatabase;
import com.valbelix.beidanci.entity.Ciku;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SelectDbCallback implements HttpCallback {
	final ActivitySelectDb activity;

	SelectDbCallback(ActivitySelectDb activity){
		this.activity = activity;
	}

	@Override
	public void onSuccess(String responseString) {
		// Dismissed before parsing, so a malformed reply does not leave the dialog up.
		activity.dismissLoading();

		try {
			JSONObject responseJson = new JSONObject(responseString);
			if (responseJson.has("code") && responseJson.getInt("code") == 0 && responseJson.has("data")) {
				JSONArray jsonArray = responseJson.getJSONArray("data");
				int len = jsonArray.length();
				// A parse failure partway through keeps the entries already saved and skips the
				// adapter refresh.
				for (int i = 0; i < len; i++) {
					Ciku ciku = new Ciku(jsonArray.getJSONObject(i));
					BeidanciDatabase.getInstance(activity).saveCiku(ciku);
				}

				activity.cikuAdapter.refresh();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		if (activity.loadingDialog != null && !activity.loadingDialog.isShowing()) {
			activity.loadingDialog.show();
		}
	}

	@Override
	public void onError(HttpError e) {
		e.printStackTrace();
		activity.dismissLoading();
	}
}
