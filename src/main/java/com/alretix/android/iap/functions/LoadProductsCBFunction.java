/*
 * Turns every product in the shared IapExtension inventory into an AIR array and returns it; any
 * exception is printed, reported as a PRODUCTS_LOAD_FAILED status event, and yields a null result.
 */
package com.alretix.android.iap.functions;

import android.util.Log;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alretix.android.iap.IapExtension;
import com.alretix.android.iap.util.SkuDetails;

import java.util.Map;

public class LoadProductsCBFunction implements FREFunction {

	public final static String TAG = "LoadProductsCBFunction";
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		Log.d(TAG, "Starting Load Products Callback");
		
		try {
			// Sized to the map, so each entry fills one slot from 0 upward in the map's iteration
			// order.
			FREArray products = FREArray.newArray(IapExtension.inventory.mSkuMap.size());
			int index = 0;
			
			for (Map.Entry<String,SkuDetails> entry : IapExtension.inventory.mSkuMap.entrySet()) {
				SkuDetails skuDetails = entry.getValue();
				products.setObjectAt(index, skuDetails.toFREObject());
				index++;
			}
			
			return products;
			

		} catch (Exception e) {
			e.printStackTrace();
			// String.valueOf turns a null message into the text "null".
			context.dispatchStatusEventAsync("PRODUCTS_LOAD_FAILED", String.valueOf(e.getMessage()));
		}
		
		return null;
	}

	
}
