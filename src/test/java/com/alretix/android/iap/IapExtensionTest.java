/*
 * Checks the in-app purchase extension's product loading against a product list in a JSON file,
 * which a set line names before the extension is loaded.
 */
package com.alretix.android.iap;

import static org.junit.Assert.assertTrue;

import com.alretix.host.HostScript;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IapExtensionTest {
    /**
     * Both tests put a set line before START, so the product path is already in place when the
     * extension loads.
     */
    private static final String DATA = "set iap.products src/test/resources/iap/products.json";
    private static final String START = "extension com.alretix.android.iap.IapExtension";

    private HostScript run(String... lines) throws Exception {
        HostScript host = new HostScript();
        host.run(lines);
        return host;
    }

    @Test
    public void loadProductsLeavesOutUnknownIds() throws Exception {
        // Only vip is in the data, so the callback result holds that one product and nope is
        // dropped without failing the load.
        HostScript host = run(DATA, START, "call loadProducts [\"vip\", \"nope\"]", "call loadProductsCB");
        assertTrue(host.has("event PRODUCTS_LOADED"));
        assertTrue(host.has("return loadProductsCB [{\"productId\":\"vip\",\"type\":\"subs\",\"price\":\"$4.99\","
                + "\"title\":\"VIP\",\"description\":\"Monthly VIP\"}]"));
    }

    @Test
    public void unreadableDataFailsTheLoad() throws Exception {
        // An unreadable path fails the load, and the path is echoed in the failure event.
        assertTrue(run("set iap.products no/such.json", START, "call loadProducts [\"vip\"]")
                .has("event PRODUCTS_LOAD_FAILED no/such.json"));
    }
}
