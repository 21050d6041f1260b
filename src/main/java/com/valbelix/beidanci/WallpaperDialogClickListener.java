/*
 * Dialog button listener that runs the given confirm callback, whichever button index arrives.
 */
package com.valbelix.beidanci;

import android.content.DialogInterface;

import com.valbelix.beidanci.net.ConfirmCallback;

class WallpaperDialogClickListener implements DialogInterface.OnClickListener {
	final ActivityWallpaperLib lib;
	final ConfirmCallback callback;

	WallpaperDialogClickListener(ActivityWallpaperLib lib, ConfirmCallback callback){
		this.lib = lib;
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		callback.onConfirm();
	}
}
