package com.zalmevia.analytics.util;

import android.util.Log;

/**
 * The level of the extension's log events, only FATAL, with the Android log priority it is written at.
 */
public enum LogLevel {
	FATAL(Log.ERROR);

	public final int priority;

	LogLevel(int priority) {
		this.priority = priority;
	}
}
