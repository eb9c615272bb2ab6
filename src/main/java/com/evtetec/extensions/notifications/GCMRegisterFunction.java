/*
 * AIR function that starts GCM registration using the sender ID given as the first argument. If a
 * registration ID is already stored, it is reported at once as TOKEN_SUCCESS. Otherwise
 * registration is requested and REGISTERING "success" is dispatched, and the token arrives later
 * through GCMIntentService.onRegistered. Failures are reported as REGISTERING with a message that
 * starts with "error".
 */
package com.evtetec.extensions.notifications;

import android.os.Build;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.google.android.gcm.GCMRegistrar;

public class GCMRegisterFunction implements FREFunction
{
	private static final String TAG = "GCMRegisterFunction";	
	
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		// On devices whose manufacturer string is exactly this value, the function returns without
		// dispatching any event.
		if (Build.MANUFACTURER.equals("Amazon")) {
			Log.d(TAG, "Push notifications disabled on Amazon devices, ignoring register.");
        	return null;
		}
		
		// A missing sender ID is only logged; no event tells the caller.
		if (args == null || args.length == 0) {
			Log.e(TAG, "Unable to register. No SenderID specified.");
			return null;
		}
		
		try
		{
			String senderID = args[0].getAsString();
			
	        String regId = GCMRegistrar.getRegistrationId(context.getActivity().getApplicationContext());
	        // An empty stored ID counts as not registered.
	        if (regId != null && !regId.equalsIgnoreCase(""))
	        {
		        NotificationsExtension.dispatchTokenSuccess(context, regId);
	        }
	        else
	        {
				GCMRegistrar.register(context.getActivity().getApplicationContext(), senderID);
				// "success" here means only that the request was sent.
				context.dispatchStatusEventAsync("REGISTERING", "success");
	        }
		}
		catch (IllegalStateException e) {
			Log.e(TAG, "Error sending registration intent. This device might not support GCM.", e);
			context.dispatchStatusEventAsync("REGISTERING", "error " + e.toString());
		}
		catch (FRETypeMismatchException e) {
			Log.e(TAG, "Error sending registration intent. SenderID must be a String.", e);
			context.dispatchStatusEventAsync("REGISTERING", "error " + e.toString());
		}
		catch (FREInvalidObjectException e) {
			Log.e(TAG, "Error sending registration intent. SenderID must be a String.", e);
			context.dispatchStatusEventAsync("REGISTERING", "error " + e.toString());
		}
		catch (FREWrongThreadException e) {
			Log.e(TAG, "Error sending registration intent. Call me from the main thread.", e);
			context.dispatchStatusEventAsync("REGISTERING", "error " + e.toString());
		}
				
		return null;
	}
}
