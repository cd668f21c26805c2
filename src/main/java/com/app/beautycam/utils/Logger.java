/*
 * Logs each message at error level, prefixed with the milliseconds since the previous call, or
 * since class load for the first call.
 */
package com.app.beautycam.utils;

import android.util.Log;

public class Logger {
	private final static String TAG = "Logger";

	private static long lastTime = System.currentTimeMillis();

	public static void e(final String message) {
		final long timeDiff = (System.currentTimeMillis()) - Logger.lastTime;
		Log.e(Logger.TAG, "(time = " + timeDiff + ")" + message);
		Logger.lastTime = System.currentTimeMillis();
	}
}
