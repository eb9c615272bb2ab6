/*
 * Asks GCM to drop the registration and reports UNREGISTERING "success" at once. The confirmed
 * result comes later as UNREGISTERED from GCMIntentService. Devices with the matching manufacturer
 * string return immediately, with no event.
 */
package com.evtetec.extensions.notifications;

import android.os.Build;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.google.android.gcm.GCMRegistrar;

public class GCMUnregisterFunction implements FREFunction
{
	private static final String TAG = "GCMUnregisterFunction";
	
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		if (Build.MANUFACTURER.equals("Amazon")) {
			Log.d(TAG, "Push notifications disabled on Amazon devices, ignoring unregister.");
        	return null;
		}
		
		GCMRegistrar.unregister(context.getActivity().getApplicationContext());
		context.dispatchStatusEventAsync("UNREGISTERING", "success");
		return null;
	}
}
