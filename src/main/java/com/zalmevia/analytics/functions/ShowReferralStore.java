package com.zalmevia.analytics.functions;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.velvilix.referralstore.DMNReferralStoreActivity;
import com.zalmevia.analytics.DMOAnalyticsANEContext;
import com.zalmevia.analytics.util.FREUtils;
import com.zalmevia.analytics.util.LogLevel;

/**
 * The arguments are the boot url and the gcs url, then optionally the DMO user id, the Disney id
 * and the app id. A null argument is not passed on, so the store uses its default.
 */
public class ShowReferralStore implements FREFunction {

	private static final String[] EXTRAS = { DMNReferralStoreActivity.BOOT_URL,
			DMNReferralStoreActivity.GCS_URL, DMNReferralStoreActivity.DMO_USER_ID,
			DMNReferralStoreActivity.DISNEY_ID, DMNReferralStoreActivity.APP_ID };

	/** The open store screen, which HideReferralStore closes. */
	static Activity store;
	private static Application watched;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		// The store logs through the shared analytics instance, so it must exist first
		DMOAnalyticsANEContext.getAnalyticsInstance(context.getActivity().getApplicationContext());

		if (args != null && args.length >= 2) {
			try {
				Activity activity = context.getActivity();
				Intent intent = new Intent(activity, DMNReferralStoreActivity.class);
				for (int i = 0; i < args.length && i < EXTRAS.length; i++) {
					if (args[i] != null) {
						intent.putExtra(EXTRAS[i], args[i].getAsString());
					}
				}
				watchStore(activity.getApplication());
				activity.startActivity(intent);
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

	private static void watchStore(Application application) {
		if (application == watched) {
			return;
		}
		watched = application;
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				if (activity instanceof DMNReferralStoreActivity) {
					store = activity;
				}
			}

			public void onActivityDestroyed(Activity activity) {
				if (activity == store) {
					store = null;
				}
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityResumed(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}
}
