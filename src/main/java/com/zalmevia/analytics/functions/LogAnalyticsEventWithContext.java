/*
 * Logs a named analytics event whose context is a JSON object built from two parallel arrays, one
 * of keys and one of values. The analytics instance is fetched before the arguments are checked.
 * Any failure is logged as fatal, and null is returned.
 */
package com.zalmevia.analytics.functions;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.disneymobile.analytics.DMOAnalytics;
import com.zalmevia.analytics.DMOAnalyticsANEContext;
import com.zalmevia.analytics.util.FREUtils;
import com.zalmevia.analytics.util.LogLevel;

import org.json.JSONObject;

public class LogAnalyticsEventWithContext implements FREFunction {

	public static final String KEY = "logAnalyticsEventWithContext";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		// Logs an event with a context built from parallel arrays of keys and values

		DMOAnalytics analytics = DMOAnalyticsANEContext
				.getAnalyticsInstance(context.getActivity().getApplicationContext());

		if (args != null && args.length >= 3) {
			try {
				JSONObject contextDict = new JSONObject();

				String name = args[0].getAsString();
				FREArray keys = (FREArray) args[1];
				FREArray values = (FREArray) args[2];

				// Only the key array's length bounds the loop, so extra values are ignored.
				int length = (int) keys.getLength();

				for (int i = 0; i < length; i++) {
					// A repeated key overwrites its earlier value because JSONObject.put replaces
					// it, e.g. keys [a, a] with values [1, 2] give {a: "2"}.
					contextDict.put(keys.getObjectAt(i).getAsString(), values.getObjectAt(i).getAsString());
				}

				analytics.logAnalyticsEventWithContext(name, contextDict);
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
