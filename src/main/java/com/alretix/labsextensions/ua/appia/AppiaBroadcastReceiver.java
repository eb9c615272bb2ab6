/*
 * Receives a broadcast, pulls a referrer value out of its extras and hands it to the UAController
 * singleton. The controller sends it to AIR as a status event when it holds a context. A missing
 * intent, missing extras or missing referrer key give an empty string, which is still passed on.
 */
package com.alretix.labsextensions.ua.appia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alretix.labsextensions.ua.UAController;

//=============================================================================================
//AppiaBroadcastReceiver
//=============================================================================================
public class AppiaBroadcastReceiver extends BroadcastReceiver
{
	// =============================================================================================
	// Public Constants
	// =============================================================================================
	static public final String APPIA_EVENT = "UAController.AppiaReceived";

	// #############################################################################################
	// Public Methods
	// #############################################################################################
	@Override
	public void onReceive(Context context, Intent intent)
	{
	    String referrerID = "";
	    if (intent != null)
	    {
	        Bundle bundle = intent.getExtras();
	        if (bundle != null)
	        {
	            referrerID = bundle.getString("referrer", "");
	            final String REFERRER_PREFIX = "referrer=";
	            // Keeps only the text after the first "referrer="; for example,
	            // "utm_source=x&referrer=abc" becomes "abc". A value without that prefix passes
	            // through whole.
	            if (referrerID.contains(REFERRER_PREFIX))
	            {
	                int referrerIndex = referrerID.indexOf(REFERRER_PREFIX) + REFERRER_PREFIX.length();
	                referrerID = referrerID.substring(referrerIndex);
	            }
	        }
	    }
	    
	    // A null context leaves any context the controller already holds in place. If no
	    // controller exists yet, one is created with no context, so the value is only stored until
	    // initialize is called with one.
	    UAController.getInstance(null).setAppiaReference(referrerID);
	    
	}
}
