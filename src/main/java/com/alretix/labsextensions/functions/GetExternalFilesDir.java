/*
 * Returns the external files directory path reported by the MediaStorageController as an
 * ActionScript string.
 */
package com.alretix.labsextensions.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alretix.labsextensions.LabsExtensionContext;
import com.alretix.labsextensions.MediaStorageController;

public class GetExternalFilesDir implements FREFunction {
	public static final String KEY = "getExternalFilesDir";
	private String TAG;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject object = null;
		LabsExtensionContext ctx = (LabsExtensionContext)context;
		TAG = ctx.getIdentifier() + "." + KEY;
		
		// Any exception, including one from the controller, is printed and sent as a status event
		// with the tag as level, and null is returned.
		try {

			String filePath = MediaStorageController.getInstance(ctx).getExternalFilesDirectory();
			object = FREObject.newObject(filePath);

		} catch (Exception e) {
			e.printStackTrace();
			ctx.dispatchStatusEventAsync(e.getMessage(), TAG);
		}
		
		return object;
	}
		
}
