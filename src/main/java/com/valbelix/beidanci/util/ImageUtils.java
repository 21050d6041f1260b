package com.valbelix.beidanci.util;

import android.graphics.Bitmap;

public class ImageUtils {

	/**
	 * A filtered copy scaled by the factor, e.g. 0.2 turns 500x500 into 100x100.
	 */
	public static Bitmap scaleBitmap(Bitmap src, float scale) {
		// At least 1 px per side: 3x3 at 0.1 rounds to 0 and is kept at 1.
		int width = Math.max(1, Math.round(src.getWidth() * scale));
		int height = Math.max(1, Math.round(src.getHeight() * scale));
		return Bitmap.createScaledBitmap(src, width, height, true);
	}
}
