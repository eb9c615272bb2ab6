/*
 * Returns the result of the MediaStorageController's media availability check as an ActionScript
 * Boolean.
 */
package com.alretix.labsextensions.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.alretix.labsextensions.LabsExtensionContext;
import com.alretix.labsextensions.MediaStorageController;

public class CheckMediaAvailability implements FREFunction {
	public static final String KEY = "checkMediaAvailability";
	private String TAG;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		
		LabsExtensionContext ctx = (LabsExtensionContext)context;
		TAG = ctx.getIdentifier() + "." + KEY;
		
		FREObject returnValue = null;
		
		// If the Boolean can't be created on this thread, the message goes out as a status event
		// with the tag as level and null is returned.
		try {
			Boolean externalStorageWriteable = MediaStorageController.getInstance(ctx).checkMediaAvailablity();
			returnValue = FREObject.newObject(externalStorageWriteable);
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
			ctx.dispatchStatusEventAsync(e.getMessage(), TAG);
		}
		
		return returnValue;
	}
}
