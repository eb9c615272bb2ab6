package com.zalmevia.analytics.util;

import android.util.Log;

import com.adobe.fre.FREContext;

public class FREUtils {

	private static final String TAG = "DMOAnalyticsANE";

	/**
	 * Formats the message, logs it and sends it to ActionScript as a status event whose code is
	 * the level's name and whose level is the message.
	 */
	public static void logEvent(FREContext context, LogLevel level, String format, Object... args) {
		String message = String.format(format, args);
		Log.println(level.priority, TAG, message);
		context.dispatchStatusEventAsync(level.name(), message);
	}

	/**
	 * The simple name of the class that calls this method.
	 */
	public static String getClassName() {
		String name = new Throwable().getStackTrace()[1].getClassName();
		return name.substring(name.lastIndexOf('.') + 1);
	}
}
