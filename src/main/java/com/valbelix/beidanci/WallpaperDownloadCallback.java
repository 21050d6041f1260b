/*
 * Follows a wallpaper download: progress values go straight to the dialog, and success closes the
 * dialog, selects the wallpaper in the activity and redraws its adapter. Cancel and failure do
 * nothing, so the dialog is not closed here on a failure.
 */
package com.valbelix.beidanci;

import android.app.ProgressDialog;

import com.valbelix.beidanci.net.TaskCallback;
import com.valbelix.beidanci.entity.WallpaperSettings;

class WallpaperDownloadCallback implements TaskCallback {
	final ActivityWallpaperLib lib;
	final ProgressDialog dialog;
	final WallpaperSettings wallpaper;

	WallpaperDownloadCallback(ActivityWallpaperLib lib, ProgressDialog dialog, WallpaperSettings wallpaper){
		this.lib = lib;
		this.dialog = dialog;
		this.wallpaper = wallpaper;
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
		
		lib.selectWallpaper(wallpaper, true);
		lib.adapter.notifyDataSetChanged();
	}

	@Override
	public void onCancel() {}

	@Override
	public void onFailure(Exception e) {}
}
