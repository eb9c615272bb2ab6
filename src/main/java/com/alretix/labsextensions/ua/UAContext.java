/*
 * Native extension context for the UA feature. Its function table maps the name uaInitialize to a
 * UAInitialize instance. getFunctions builds a fresh map on every call and keeps it in
 * functionMap. dispose does nothing, and getIdentifier returns a fixed tag string.
 */
package com.alretix.labsextensions.ua;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class UAContext extends FREContext {
	// Public Constants
	public static final String	KEY	= "UA";

	// Locals
	private String				tag	= "com.alretix.labsextensions.UA";

	// =============================================================================================
	// FREContext
	// =============================================================================================
	private Map<String, FREFunction>	functionMap	= null;

	@Override
	public void dispose() {

	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// A new map is built on each call, replacing any earlier one held in the field.
		functionMap = new HashMap<String, FREFunction>();

		functionMap.put("uaInitialize", new UAInitialize());

		return functionMap;
	}

	// =============================================================================================
	// Public Methods
	// =============================================================================================

	public String getIdentifier() {
		return tag;
	}

}
