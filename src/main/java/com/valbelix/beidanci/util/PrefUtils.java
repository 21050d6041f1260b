package com.valbelix.beidanci.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * All values live in the single private preferences file "user_pref".
 */
public class PrefUtils {
	
	/**
	 * Returns def when the key is absent; a key stored under another type makes SharedPreferences
	 * throw ClassCastException.
	 */
	public static int getInt(Context context, String key, int def) {
		SharedPreferences prefs = getPrefs(context);
		return prefs.getInt(key, def);
	}
	
	public static boolean getBoolean(Context context, String key, boolean def) {
		SharedPreferences prefs = getPrefs(context);
		return prefs.getBoolean(key, def);
	}
	
	public static String getString(Context context, String key, String def) {
		SharedPreferences prefs = getPrefs(context);
		return prefs.getString(key, def);
	}
	
	public static long getLong(Context context, String key, long def) {
		SharedPreferences prefs = getPrefs(context);
		return prefs.getLong(key, def);
	}
	
	public static void putInt(Context context, String key, int value) {
		SharedPreferences prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putInt(key, value);
		// commit() writes synchronously and blocks the calling thread until the value is on disk.
		editor.commit();
	}
	
	public static void putBoolean(Context context, String key, boolean value) {
		SharedPreferences prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public static void putString(Context context, String key, String value) {
		SharedPreferences prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public static void putLong(Context context, String key, long value) {
		SharedPreferences prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putLong(key, value);
		editor.commit();
	}
	
	/**
	 * Each call looks up the same "user_pref" file, so reads and writes in this class always share
	 * one store.
	 */
	public static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences("user_pref", Context.MODE_PRIVATE);
	}
}
