/*
 * Logs one analytics event named by the first ActionScript argument. A missing argument or any
 * exception is reported as a FATAL log event, which is also sent to ActionScript, and nothing is
 * thrown.
 */
package com.zalmevia.analytics.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.disneymobile.analytics.DMOAnalytics;
import com.zalmevia.analytics.DMOAnalyticsANEContext;
import com.zalmevia.analytics.util.FREUtils;
import com.zalmevia.analytics.util.LogLevel;

/**
 * The argument is the event name.
 */
public class LogAnalyticsEvent implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		// The instance is fetched before the argument check, so it is requested even when the call
		// is then refused.
		DMOAnalytics analytics = DMOAnalyticsANEContext
				.getAnalyticsInstance(context.getActivity().getApplicationContext());

		if (args != null && args.length >= 1) {
			try {
				// Any arguments after the first are ignored.
				analytics.logAnalyticsEvent(args[0].getAsString());
			} catch (Exception e) {
				FREUtils.logEvent(context, LogLevel.FATAL, "%s method failed because: %s",
						FREUtils.getClassName(), e.getMessage());
			}

		} else {
			FREUtils.logEvent(context, LogLevel.FATAL,
					"Invalid arguments number for method '%s'", FREUtils.getClassName());
		}

		return null;
	}
}
