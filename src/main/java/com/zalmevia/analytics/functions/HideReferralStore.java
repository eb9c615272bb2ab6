package com.zalmevia.analytics.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Closes the referral store screen that showReferralStore opened, if it is still open.
 */
public class HideReferralStore implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		if (ShowReferralStore.store != null) {
			ShowReferralStore.store.finish();
		}
		return null;
	}
}
