/*
 * Sends debug, error, info and verbose messages to the Android log, each under the fixed tag held
 * in TAG.
 */
package com.alretix.msdk.internal;

import android.util.Log;

/**
 * The MSDK's log, under one tag.
 */
public final class Logger {
	private static final String TAG = "MSDK";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void v(String msg) {
		Log.v(TAG, msg);
	}
}
