package com.velvilix.referralstore.utils;

/**
 * Receives the outcome of an HTTP request made by DMNReferralStoreUtils.
 */
public interface HttpCallback {
	void onSuccess(String resultString);

	void onFailure(String errorString);
}
