/*
 * Only builds its log tag from the context identifier and returns null. It takes no other action.
 */
package com.alretix.labsextensions.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alretix.labsextensions.LabsExtensionContext;

public class RateMeFunction implements FREFunction {
	public static final String KEY = "rateMe";
	private String tag;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
 
		LabsExtensionContext ctx = (LabsExtensionContext)context;
		tag = ctx.getIdentifier() + "." + KEY;
		
		return null;
	}
}
