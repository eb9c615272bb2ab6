/*
 * Copies five fields of one product from the billing JSON and rebuilds them as an ActionScript
 * Object under the same property names.
 */
package com.alretix.android.iap.util;

import com.adobe.fre.FREObject;

import org.json.JSONObject;

/**
 * One product's details as the billing service gives them.
 */
public class SkuDetails {

	private String mSku;
	private String mType;
	private String mPrice;
	private String mTitle;
	private String mDescription;

	public SkuDetails(JSONObject details) {
		// optString gives "" for a missing key, so a missing field does not leave a null here.
		mSku = details.optString("productId");
		mType = details.optString("type");
		mPrice = details.optString("price");
		mTitle = details.optString("title");
		mDescription = details.optString("description");
	}

	public String getSku() {
		return mSku;
	}

	/** An ActionScript Object with productId, type, price, title and description. */
	public FREObject toFREObject() throws Exception {
		// A plain ActionScript Object; FRE calls can throw, so the method passes their exceptions
		// to its caller.
		FREObject product = FREObject.newObject("Object", null);
		product.setProperty("productId", FREObject.newObject(mSku));
		product.setProperty("type", FREObject.newObject(mType));
		product.setProperty("price", FREObject.newObject(mPrice));
		product.setProperty("title", FREObject.newObject(mTitle));
		product.setProperty("description", FREObject.newObject(mDescription));
		return product;
	}

}
