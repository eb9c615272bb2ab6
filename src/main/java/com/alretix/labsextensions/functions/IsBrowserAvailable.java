/*
 * Reports whether any installed activity can handle a VIEW intent for an http URI, and returns the
 * answer as an ActionScript Boolean.
 */
package com.alretix.labsextensions.functions;

import android.content.Intent;
import android.net.Uri;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.alretix.labsextensions.LabsExtensionContext;

public class IsBrowserAvailable implements FREFunction {
	public static final String KEY = "isBrowserAvailable";
	private String TAG;

	
	public FREObject call(FREContext context, FREObject[] args) {
		
		LabsExtensionContext ctx = (LabsExtensionContext)context;
		TAG = ctx.getIdentifier() + "." + KEY;
		
		FREObject returnValue = null;
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The localhost address is never opened. It only gives resolveActivity an http-scheme
			// URI to match against.
			intent.setData(Uri.parse("http://localhost"));
			
			// resolveActivity returns null when no activity matches, which gives false.
			Boolean isBrowserAvailable = intent.resolveActivity(ctx.getActivity().getPackageManager()) != null;
			returnValue = FREObject.newObject(isBrowserAvailable);
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
			ctx.dispatchStatusEventAsync(e.getMessage(), TAG);
		}
		
		return returnValue;
	}
	
}
