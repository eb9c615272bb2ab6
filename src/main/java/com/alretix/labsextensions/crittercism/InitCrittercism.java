/*
 * Reads an app ID from the first argument and starts the Crittercism crash reporter with the
 * application context of the extension's activity, then returns null.
 */
package com.alretix.labsextensions.crittercism;

import android.app.Activity;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.crittercism.app.Crittercism;
import com.alretix.labsextensions.LabsExtensionContext;

public class InitCrittercism implements FREFunction {
	private String tag;
	public static final String KEY = "initCrittercism";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject returnValue = null;
		
		LabsExtensionContext ctx = (LabsExtensionContext)context;
		tag = ctx.getIdentifier()+ "." + KEY;
		
		// If the argument can't be read as a string, the failure is only printed and init is still
		// called with this initial value.
		String appID = "";
		try {
			appID = args[0].getAsString();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (FRETypeMismatchException e) {
			e.printStackTrace();
		} catch (FREInvalidObjectException e) {
			e.printStackTrace();
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}
		
		// Only Error subclasses are caught and logged under the tag; an exception thrown here
		// leaves call.
		try{
			Activity activity = ctx.getActivity();
			Crittercism.init(activity.getApplicationContext(), appID);
		}catch(Error e){
			Log.i(tag, e.getMessage());
			e.printStackTrace();
		}
		
		return returnValue;
	}

}
