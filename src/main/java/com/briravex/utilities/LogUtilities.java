package com.briravex.utilities;

import android.util.Log;

/**
 * Logs under the class name of the source, which is an object or a class.
 */
public class LogUtilities {
	private static String getTag(Object source) {
		return ((source instanceof Class) ? (Class<?>) source : source.getClass()).getSimpleName();
	}

	public static void show(Object source, String message) { Log.d(getTag(source), message); }

	public static void show(Object source, Exception exception) { Log.e(getTag(source), exception.toString(), exception); }
}
