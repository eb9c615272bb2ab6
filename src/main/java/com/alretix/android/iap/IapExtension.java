package com.alretix.android.iap;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.alretix.android.iap.util.Inventory;

/**
 * Every context type gets an IapExtensionContext. inventory holds the products of the last load.
 */
public class IapExtension implements FREExtension {

	public static Inventory inventory = new Inventory();

	@Override
	public FREContext createContext(String ctxType) {
		return new IapExtensionContext();
	}

	@Override
	public void dispose() {
	}

	@Override
	public void initialize() {
	}

}
