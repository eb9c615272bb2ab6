package com.zalmevia.analytics;

import android.content.Context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.disneymobile.analytics.DMOAnalytics;
import com.zalmevia.analytics.functions.FlushAnalyticsQueue;
import com.zalmevia.analytics.functions.HideReferralStore;
import com.zalmevia.analytics.functions.Initialize;
import com.zalmevia.analytics.functions.LogAnalyticsEvent;
import com.zalmevia.analytics.functions.LogAnalyticsEventWithContext;
import com.zalmevia.analytics.functions.ShowReferralStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Core Analytics extension context
 *
 */
public class DMOAnalyticsANEContext extends FREContext {

	/**
	 * Initialize sets these. They are read only when no shared instance exists, so they must be
	 * set before the first analytics call.
	 */
	public static String key;
	public static String secret;

	@Override
	public void dispose() {
		// Do nothing at the moment
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// The map keys are the names ActionScript uses to call each function.
		Map<String, FREFunction> map = new HashMap<String, FREFunction>();

		map.put(Initialize.KEY, new Initialize());
		map.put("logAnalyticsEvent", new LogAnalyticsEvent());
		map.put(LogAnalyticsEventWithContext.KEY, new LogAnalyticsEventWithContext());
		map.put("flushAnalyticsQueue", new FlushAnalyticsQueue());
		map.put("showReferralStore", new ShowReferralStore());
		map.put("hideReferralStore", new HideReferralStore());

		return map;
	}

	/**
	 * Get analytics instance. It tries get shared instance of DMOAnalytics and if it is not initialized it gets one with key and secret.
	 */
	public static DMOAnalytics getAnalyticsInstance(Context context) {
		DMOAnalytics analytics;

		// Any exception from the shared lookup counts as not initialized. A new instance is then
		// built from key and secret.
		try {
			analytics = DMOAnalytics.sharedAnalyticsManager();
		} catch (Exception e) {
			analytics = new DMOAnalytics(context, key, secret);
		}

		return analytics;
	}
}
