/*
 * Reacts to the result of an update check started from the about screen. A found update opens the
 * update library's dialog on that activity. No update or a timeout shows a toast, and any other
 * state code does nothing.
 */
package com.valbelix.beidanci;

import com.valbelix.beidanci.util.AppUtils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

class AboutUpdateListener implements UmengUpdateListener {

	final ActivityAbout activity;

	AboutUpdateListener(ActivityAbout activity) {
		this.activity = activity;
	}

	@Override
	public void onUpdateReturned(int state, UpdateResponse updateInfo) {
		switch (state) {
		case 0: { // has update
			UmengUpdateAgent.showUpdateDialog(activity, updateInfo);
		}
			break;
		case 1: // has no update
			AppUtils.showToast(activity, R.string.about_newest_version);
			break;
		case 3: // time out
			AppUtils.showToast(activity, R.string.about_bad_network);
			break;
		}
	}

}
