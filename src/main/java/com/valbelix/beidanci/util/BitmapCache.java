package com.valbelix.beidanci.util;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Asset path to soft bitmap of the bundled wallpaper thumbnails.
 */
public class BitmapCache {
	/**
	 * Soft references can be cleared by the GC, so a present key may still yield null.
	 */
	public static final Map<String, SoftReference<Bitmap>> cache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
}
