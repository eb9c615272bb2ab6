// Stand-in for the GCM client library's GCMRegistrar (com.google.android.gcm), which no registry
// serves. It plays the push service too: the answer to register/unregister comes back to the app
// as the registration broadcast GCM sends, which the app's receiver hands to its intent service.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public final class GCMRegistrar
{
	static final String PREFERENCES = "com.google.android.gcm";
	static final String PROPERTY_REG_ID = "regId";
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static String getRegistrationId(Context context)
	{
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String regId)
	{
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	public static void register(Context context, String... senderIds)
	{
		String senders = String.join(",", senderIds);
		Intent answer = new Intent(ACTION_REGISTRATION);
		if (senders.isEmpty()) {
			answer.putExtra("error", "INVALID_SENDER");
		} else {
			answer.putExtra("registration_id", "APA91" + Integer.toHexString((senders + "/" + context.getPackageName()).hashCode()));
		}
		answer(context, answer);
	}

	public static void unregister(Context context)
	{
		answer(context, new Intent(ACTION_REGISTRATION).putExtra("unregistered", context.getPackageName()));
	}

	/** The service answers later, as a broadcast to the app's own receiver. */
	private static void answer(final Context context, final Intent answer)
	{
		answer.setPackage(context.getPackageName());
		handler.post(new Runnable() {
			public void run() {
				context.sendBroadcast(answer);
			}
		});
	}

	/** Drops the answers still on their way. */
	public static void onDestroy(Context context)
	{
		handler.removeCallbacksAndMessages(null);
	}
}
