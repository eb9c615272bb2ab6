// Stand-in for the Google Play in-app billing service (com.android.vending.billing), which
// can't be had here; it keeps none of that service's shape.
// Its data: the JSON file named by the system property iap.products, an object keyed by
// product id, each value that product's details, e.g.
//   {"coins_100": {"type": "inapp", "price": "$0.99", "title": "100 coins", "description": "..."}}
// It answers the details of the ids it knows (with "productId" added), leaves out the others,
// and knows no purchases: nothing is ever reported purchased.
package com.android.vending.billing;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class BillingService {
    public static List<JSONObject> getSkuDetails(List<String> productIds) throws IOException, JSONException {
        String path = System.getProperty("iap.products");
        JSONObject products = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        List<JSONObject> details = new ArrayList<JSONObject>();
        for (String id : productIds) {
            JSONObject product = products.optJSONObject(id);
            if (product != null) {
                details.add(new JSONObject(product.toString()).put("productId", id));
            }
        }
        return details;
    }
}
