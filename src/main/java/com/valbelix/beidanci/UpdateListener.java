/*
 * Responds to an update check by its status: 0 opens the update library's dialog with the returned
 * info, 1 shows the about_newest_version toast, 3 shows the about_bad_network toast, and any other
 * status does nothing.
 */
package com.valbelix.beidanci;

import com.valbelix.beidanci.util.AppUtils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

class UpdateListener implements UmengUpdateListener {
	final ActivitySettingMore settings;

	UpdateListener(ActivitySettingMore settings){
		this.settings = settings;
	}

	@Override
	public void onUpdateReturned(int status, UpdateResponse info) {
		switch (status) {
		case 0:
			UmengUpdateAgent.showUpdateDialog(settings, info);
			break;
		case 1:
			AppUtils.showToast(settings, R.string.about_newest_version);
			break;
		case 3:
			AppUtils.showToast(settings, R.string.about_bad_network);
			break;
		default:
			break;
		}
	}
}
