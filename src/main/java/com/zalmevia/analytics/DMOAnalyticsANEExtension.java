package com.zalmevia.analytics;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * The analytics extension: every context type gets a DMOAnalyticsANEContext.
 */
public class DMOAnalyticsANEExtension implements FREExtension {

	@Override
	public FREContext createContext(String ctxType) {
		return new DMOAnalyticsANEContext();
	}

	@Override
	public void dispose() {
	}

	@Override
	public void initialize() {
	}
}
