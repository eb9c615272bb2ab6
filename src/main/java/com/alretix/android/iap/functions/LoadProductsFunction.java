/*
 * Reads product ids from an ActionScript array and fetches their details from BillingService. It
 * builds a new Inventory keyed by product id and then publishes it as IapExtension.inventory.
 * Afterwards it dispatches PRODUCTS_LOADED, or PRODUCTS_LOAD_FAILED with the error message if any
 * step throws.
 */
package com.alretix.android.iap.functions;

import android.util.Log;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alretix.android.iap.IapExtension;
import com.alretix.android.iap.util.Inventory;
import com.alretix.android.iap.util.SkuDetails;
import com.android.vending.billing.BillingService;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the billing service for the details of the given product ids, puts them in a new
 * IapExtension.inventory and dispatches PRODUCTS_LOADED (or PRODUCTS_LOAD_FAILED with the error).
 */
public class LoadProductsFunction implements FREFunction {

	public final static String TAG = "LoadProductsFunction";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			// args[0] must be an FREArray of Strings; anything else throws and ends in
			// PRODUCTS_LOAD_FAILED.
			FREArray ids = (FREArray) args[0];
			List<String> skus = new ArrayList<String>();
			for (int i = 0; i < ids.getLength(); i++) {
				skus.add(ids.getObjectAt(i).getAsString());
			}

			Inventory inventory = new Inventory();
			for (JSONObject details : BillingService.getSkuDetails(skus)) {
				SkuDetails skuDetails = new SkuDetails(details);
				// A repeated productId replaces the earlier details but keeps the earlier position
				// in the LinkedHashMap.
				inventory.mSkuMap.put(skuDetails.getSku(), skuDetails);
			}
			// Assigned only after every entry has parsed, so a failure leaves the previous
			// inventory in place.
			IapExtension.inventory = inventory;

			// The two counts differ when fewer details come back than ids were asked for, or when
			// repeated ids collapse into one entry.
			Log.d(TAG, "Loaded " + inventory.mSkuMap.size() + " of " + skus.size() + " products");
			context.dispatchStatusEventAsync("PRODUCTS_LOADED", "");
		} catch (Exception e) {
			Log.e(TAG, "Loading products failed", e);
			// String.valueOf turns a null message into "null", so the event always gets a string.
			context.dispatchStatusEventAsync("PRODUCTS_LOAD_FAILED", String.valueOf(e.getMessage()));
		}
		return null;
	}

}
