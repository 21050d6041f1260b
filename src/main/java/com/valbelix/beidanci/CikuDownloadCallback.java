/*
 * Drives the progress dialog while a Ciku package downloads, then closes it and hands the package
 * to the activity's unzip task; a failure shows the exception's message and cancel does nothing.
 */
package com.valbelix.beidanci;

import android.app.ProgressDialog;

import com.valbelix.beidanci.net.TaskCallback;
import com.valbelix.beidanci.entity.Ciku;
import com.valbelix.beidanci.util.AppUtils;

class CikuDownloadCallback implements TaskCallback {
	final ActivitySelectDb activity;
	final ProgressDialog dialog;
	final Ciku ciku;

	CikuDownloadCallback(ActivitySelectDb activity, ProgressDialog dialog, Ciku ciku){
		this.activity = activity;
		this.dialog = dialog;
		this.ciku = ciku;
	}

	@Override
	public void onProgress(int progress) {
		dialog.setProgress(progress);
	}

	@Override
	public void onSuccess() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// UnzipTask is an inner class of the activity, so it is created through that instance; the
		// download dialog is already closed when extraction starts.
		activity.new UnzipTask(ciku).execute();
	}

	@Override
	public void onCancel() {}

	@Override
	public void onFailure(Exception e) {
		AppUtils.showToast(activity, e.getMessage());
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
