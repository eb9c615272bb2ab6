package com.alretix.android.iap.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The loaded products, keyed by product id, in the order they were loaded.
 */
public class Inventory {

	public Map<String, SkuDetails> mSkuMap = new LinkedHashMap<String, SkuDetails>();

}
