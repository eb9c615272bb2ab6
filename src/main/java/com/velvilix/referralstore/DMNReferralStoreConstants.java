package com.velvilix.referralstore;

public class DMNReferralStoreConstants {
	/** Fetch the remote configuration (GCS JSON) and hand it to the store page once it loads. */
	public static final boolean ENABLE_GCS_JSON_CALL = true;
}
