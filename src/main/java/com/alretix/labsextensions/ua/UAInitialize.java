package com.alretix.labsextensions.ua;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class UAInitialize implements FREFunction {

	/** Clients use this name to call this extension. */
	public static final String	KEY	= "uaInitialize";
	
	/**
	 * @param context
	 * The FREContext for the native extension.
	 * @param args
	 * The arguments passed from AS3. Unused.
	 * @return null
	 */
	@Override
	public FREObject call(FREContext context,
			FREObject[] args) {
		// Registers this context with the singleton and replays any referrer that arrived earlier.
		// The args are ignored.
		UAController.getInstance(context).initialize();
		return null;
	}

}
