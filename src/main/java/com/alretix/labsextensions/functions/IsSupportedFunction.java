/*
 * AIR function that returns ActionScript true. If the FREObject cannot be made on this thread, it
 * dispatches the error as a status event and returns null instead.
 */
package com.alretix.labsextensions.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.alretix.labsextensions.LabsExtensionContext;

public class IsSupportedFunction implements FREFunction {
	public static final String KEY = "isSupported";
	private String TAG;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		LabsExtensionContext ctx = (LabsExtensionContext)context;
		// Rebuilt on each call from the context's identifier, so it matches the context that made
		// the call.
		TAG = ctx.getIdentifier() + "." + KEY;

		FREObject returnValue = null;
		// The extension runs on Android, so it is always supported here.
		try {
			returnValue = FREObject.newObject(true);
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
			// The exception message is the event code and TAG is the level.
			ctx.dispatchStatusEventAsync(e.getMessage(), TAG);
		}

		return returnValue;
	}
}
