package com.zalmevia.analytics.util;

import android.util.Log;

/**
 * Levels of the extension's log events, each with the Android log priority it is written at.
 */
public enum LogLevel {
	DEBUG(Log.DEBUG), INFO(Log.INFO), WARN(Log.WARN), ERROR(Log.ERROR), FATAL(Log.ERROR);

	public final int priority;

	LogLevel(int priority) {
		this.priority = priority;
	}
}
