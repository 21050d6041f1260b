package com.valbelix.beidanci.util;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.valbelix.beidanci.R;

import java.io.IOException;

/**
 * The system (home screen) wallpaper: read for wallpaper kind 0 and written from the library.
 */
public class DefaultWallpaper {

	public Drawable loadDrawable(Context context) {
		return WallpaperManager.getInstance(context).getDrawable();
	}

	/**
	 * Toasts wp_set_failed when the bitmap is null or cannot be set.
	 */
	public void setSystemWallpaper(Context context, Bitmap bitmap) {
		if (bitmap == null) {
			AppUtils.showToast(context, R.string.wp_set_failed);
			return;
		}
		try {
			// Only IOException is caught; any other exception reaches the caller.
			WallpaperManager.getInstance(context).setBitmap(bitmap);
		} catch (IOException e) {
			AppUtils.showToast(context, R.string.wp_set_failed);
		}
	}
}
