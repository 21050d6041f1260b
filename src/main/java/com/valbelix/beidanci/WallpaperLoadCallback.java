/*
 * Handles the wallpaper list request: success and error both dismiss the activity's progress
 * dialog, and a reply with code 0 is stored whole as text under "wallpaper_html" before the
 * adapter refreshes.
 */
package com.valbelix.beidanci;

import com.valbelix.beidanci.net.HttpCallback;
import com.valbelix.beidanci.net.HttpError;
import com.valbelix.beidanci.util.PrefUtils;

import org.json.JSONException;
import org.json.JSONObject;

class WallpaperLoadCallback implements HttpCallback {
	final ActivityWallpaperLib lib;

	WallpaperLoadCallback(ActivityWallpaperLib lib){
		this.lib = lib;
	}

	@Override
	public void onStart() {}

	@Override
	public void onSuccess(String responseString) {
		if (lib.progressDialog != null && lib.progressDialog.isShowing()) {
			lib.progressDialog.dismiss();
		}
		try {
			JSONObject jsonObject = new JSONObject(responseString);
			// No data field is required here; any reply with code 0 replaces the stored copy,
			// while a non-zero code or bad JSON keeps the old one.
			if (jsonObject.has("code") && jsonObject.getInt("code") == 0) {
				PrefUtils.putString(lib, "wallpaper_html", responseString);
				lib.adapter.refresh();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError(HttpError e) {
		if (lib.progressDialog != null && lib.progressDialog.isShowing()) {
			lib.progressDialog.dismiss();
		}
	}
}
