package com.valbelix.beidanci.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Cached server data (news HTML, recommended apps, the last splash update time) in its own
 * preferences file "cache", apart from PrefUtils' "user_pref".
 */
public class CacheHelper {
	private static CacheHelper instance;
	private final SharedPreferences prefs;

	private CacheHelper(Context context) {
		prefs = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
	}

	/**
	 * synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized CacheHelper getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context, so the singleton never holds an Activity.
			instance = new CacheHelper(context.getApplicationContext());
		}
		return instance;
	}

	public String getString(String key, String def) {
		return prefs.getString(key, def);
	}

	public void putString(String key, String value) {
		// commit writes synchronously and blocks the caller until the value is stored.
		prefs.edit().putString(key, value).commit();
	}

	public long getLong(String key, long def) {
		return prefs.getLong(key, def);
	}

	public void putLong(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}
}
