/*
 * One shared instance writes throwables to the Android error log.
 */
package com.rentavik.lib.util;

import android.util.Log;

/**
 * Shared logger of the library.
 */
public class LoggerExt {
	private static final LoggerExt INSTANCE = new LoggerExt();

	public static LoggerExt getInstance() {
		return INSTANCE;
	}

	public void logThrowable(String tag, Throwable throwable) {
		// String.valueOf turns a null message into the text "null".
		Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
	}
}
