/*
 * Asks the analytics instance that DMOAnalyticsANEContext returns for the application context to
 * send its queued events, and gives ActionScript no value back.
 */
package com.zalmevia.analytics.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zalmevia.analytics.DMOAnalyticsANEContext;

/**
 * Sends the queued events.
 */
public class FlushAnalyticsQueue implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		DMOAnalyticsANEContext.getAnalyticsInstance(context.getActivity().getApplicationContext())
				.flushAnalyticsQueue();
		return null;
	}
}
