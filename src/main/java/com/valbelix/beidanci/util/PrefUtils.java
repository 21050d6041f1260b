/*
 * Reads and writes single values in one private preferences file named "user_pref", so every
 * caller shares the same keys.
 */
package com.valbelix.beidanci.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PrefUtils {
	
	/**
	 * Getters return the default when the key is absent. Reading a key stored as another type
	 * throws ClassCastException.
	 */
	public static int getInt(Context context, String key, int def) {
		return getPrefs(context).getInt(key, def);
	}
	
	public static boolean getBoolean(Context context, String key, boolean def) {
		return getPrefs(context).getBoolean(key, def);
	}
	
	public static String getString(Context context, String key, String def) {
		return getPrefs(context).getString(key, def);
	}
	
	public static long getLong(Context context, String key, long def) {
		return getPrefs(context).getLong(key, def);
	}
	
	/**
	 * Each put opens its own editor and commits synchronously, so the value is saved when the call
	 * returns. Writing several keys this way costs one commit each.
	 */
	public static void putInt(Context context, String key, int value) {
		Editor editor = getPrefs(context).edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public static void putBoolean(Context context, String key, boolean value) {
		Editor editor = getPrefs(context).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public static void putString(Context context, String key, String value) {
		Editor editor = getPrefs(context).edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public static void putLong(Context context, String key, long value) {
		Editor editor = getPrefs(context).edit();
		editor.putLong(key, value);
		editor.commit();
	}
	
	/**
	 * MODE_PRIVATE limits the file to this app, and whichever context is passed, the same file is
	 * used.
	 */
	public static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences("user_pref", Context.MODE_PRIVATE);
	}
}
