/*
 * Sends a fixed status event code with this function's tag as level, without touching storage, and
 * returns null.
 */
package com.alretix.labsextensions.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alretix.labsextensions.LabsExtensionContext;

public class MockMediaAvailability implements FREFunction {
	public static final String KEY = "mockMediaAvailability";
	private String TAG;
	/**
	 * Sent as the event code, so ActionScript listeners compare against this exact text.
	 */
	public static final String STATUS_EVENT = "MediaStatusEvent.MockStatusReceived";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		
		LabsExtensionContext ctx = (LabsExtensionContext)context;
		TAG = ctx.getIdentifier() + "." + KEY;
		
		ctx.dispatchStatusEventAsync(STATUS_EVENT, TAG);

		return null;
	}		
}
