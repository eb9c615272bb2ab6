/*
 * Stores the first two arguments as the static key and secret. The analytics context falls back on
 * them when no shared analytics instance can be obtained.
 */
package com.zalmevia.analytics.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zalmevia.analytics.DMOAnalyticsANEContext;
import com.zalmevia.analytics.util.FREUtils;
import com.zalmevia.analytics.util.LogLevel;

public class Initialize implements FREFunction {

	public static final String KEY = "initialize";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		// Stores the developer key and secret used to create the analytics instance

		if (args != null && args.length >= 2) {
			// If reading the second argument fails, the first is already stored and stays.
			try {
				DMOAnalyticsANEContext.key = args[0].getAsString();
				DMOAnalyticsANEContext.secret = args[1].getAsString();

			} catch (Exception e) {
				FREUtils.logEvent(context, LogLevel.FATAL, "%s method failed because: %s",
						FREUtils.getClassName(), e.getMessage());
			}

		} else {
			FREUtils.logEvent(context, LogLevel.FATAL,
					"Invalid arguments number for method '%s'", FREUtils.getClassName());
		}

		// Always returns null; failures show up only in the log.
		return null;
	}
}
