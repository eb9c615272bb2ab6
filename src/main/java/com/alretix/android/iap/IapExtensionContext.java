/*
 * Maps the ActionScript names loadProducts and loadProductsCB to their function objects for the
 * AIR runtime.
 */
package com.alretix.android.iap;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.alretix.android.iap.functions.LoadProductsCBFunction;
import com.alretix.android.iap.functions.LoadProductsFunction;

import java.util.HashMap;
import java.util.Map;

public class IapExtensionContext extends FREContext {

	@Override
	public Map<String, FREFunction> getFunctions() {
		// Each call builds a new map with new function instances, so callers do not share one.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put("loadProducts", new LoadProductsFunction());
		functionMap.put("loadProductsCB", new LoadProductsCBFunction());
		return functionMap;
	}

	@Override
	public void dispose() {
	}

}
