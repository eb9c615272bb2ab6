/*
 * Ends the whole Java process with exit status 0 when called. The tag is built first, and the
 * return is never reached because System.exit does not return normally.
 */
package com.alretix.labsextensions.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alretix.labsextensions.LabsExtensionContext;

public class ExitGame implements FREFunction {
	public static final String KEY = "exitGame";
	private String TAG;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		
		FREObject returnValue = null;
		LabsExtensionContext ctx = (LabsExtensionContext)context;
		TAG = ctx.getIdentifier() + "." + KEY;
		
		System.exit(0);
		
		return returnValue;
	}

}
