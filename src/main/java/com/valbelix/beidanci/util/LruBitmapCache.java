/*
 * A LinkedHashMap of bitmaps capped at 10 entries; each entry evicted past that cap moves into
 * DataManager's shared soft-reference cache.
 */
package com.valbelix.beidanci.util;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

class LruBitmapCache extends LinkedHashMap<String, Bitmap> {
	final DataManager owner;
	
	LruBitmapCache(DataManager manager, int initialCapacity, float loadFactor, boolean accessOrder) {
		super(initialCapacity, loadFactor, accessOrder);
		this.owner = manager;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
		// Checked after each insert: on reaching 11 entries the eldest is evicted, leaving 10.
		if (size() <= 10) {
			return false;
		}
		DataManager.softBitmapCache.put(eldest.getKey(), new SoftReference<>(
				eldest.getValue()));
		return true;
	}
}
