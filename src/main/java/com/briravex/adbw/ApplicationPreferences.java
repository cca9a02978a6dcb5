/*
 * Wraps the default SharedPreferences in static typed getters and setters keyed by string, so
 * callers pass a Context on each call instead of holding the store. Each put opens its own editor
 * and ends with apply, which updates the in-memory values at once and writes to disk in the
 * background. A read straight after a put sees the new value.
 */
package com.briravex.adbw;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Typed access to the default shared preferences, the same store the settings screen writes.
 */
public class ApplicationPreferences {
	/**
	 * Fallbacks that callers pass to the getters. The two ports are kept as text so they go
	 * through getString and putString like the settings screen's values.
	 */
	public static final boolean SHOW_NOTIFICATION_DEFAULT = true;
	public static final boolean CONNECT_ON_BOOT_DEFAULT = false;
	public static final String ADB_WIFI_PORT_DEFAULT = "5555";
	public static final String ADB_PROTOCOL_PORT_DEFAULT = "5555";

	/**
	 * Every accessor fetches the default store for the given context again, so no store reference
	 * is held between calls.
	 */
	private static SharedPreferences getPreferences(Context context) { return PreferenceManager.getDefaultSharedPreferences(context); }

	public static boolean getBoolean(Context context, String key, boolean defaultValue) { return getPreferences(context).getBoolean(key, defaultValue); }

	public static void putBoolean(Context context, String key, boolean value) { getPreferences(context).edit().putBoolean(key, value).apply(); }

	public static String getString(Context context, String key, String defaultValue) { return getPreferences(context).getString(key, defaultValue); }

	/**
	 * A null value removes the key.
	 */
	public static void putString(Context context, String key, String value) { getPreferences(context).edit().putString(key, value).apply(); }

	public static void putLong(Context context, String key, long value) { getPreferences(context).edit().putLong(key, value).apply(); }

	public static int getInteger(Context context, String key, int defaultValue) { return getPreferences(context).getInt(key, defaultValue); }

	public static void putInteger(Context context, String key, int value) { getPreferences(context).edit().putInt(key, value).apply(); }
}
