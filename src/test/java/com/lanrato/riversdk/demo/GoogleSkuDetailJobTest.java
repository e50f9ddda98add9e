/*
 * Starts the StubServer for each test and asks for Google product details in two ways: through the
 * demo's button, whose result is read from the demo's screen text, and through
 * sqSDKRequestGoogleSkuDetail directly. The answer lands in a Captor: code 1 with one entry per
 * product id, each value a JSON string of that product's details, or code 0 with a msg when the
 * list is empty.
 */
package com.lanrato.riversdk.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrato.riversdk.R;
import com.lanrato.riversdk.demo.DemoTestSupport.Captor;
import com.lanrato.riversdk.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/**
 * sqSDKRequestGoogleSkuDetail from the demo game: the billing stand-in's details for each asked
 * product, by product id; an empty list is refused without asking the store.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleSkuDetailJobTest {

    @Before
    public void startServer() throws Exception {
        StubServer.start();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void detailsComeBackByProductIdForBothForms() throws Exception {
        PurchaseJobSupport demo = PurchaseJobSupport.startDemo();

        demo.demo.findViewById(R.id.btn_get_sku_detail).performClick();
        String shown = demo.waitForScreen("sku detail:");
        System.out.println("[sku detail, demo button] " + shown);
        assertTrue(shown, shown.startsWith("sku detail: 1 {demo_gems_60="));

        Captor result = new Captor();
        // gem_60 is asked for twice, yet the result holds 2 entries: the answers are keyed by
        // product id, so a repeated id gives one entry.
        demo.api.sqSDKRequestGoogleSkuDetail(demo.demo, 1, Arrays.asList("gem_60", "gem_300", "gem_60"), result);
        demo.await(result);
        System.out.println("[sku detail, typed form] " + PurchaseJobSupport.describe(result));
        assertEquals(PurchaseJobSupport.describe(result), 1, result.code.intValue());
        assertEquals(2, result.params.size());
        // Each value is JSON text; priceMicros is the Play Billing price in millionths of the
        // currency unit, so 990000 with USD is 0.99 dollars.
        JSONObject gem60 = new JSONObject(result.params.get("gem_60"));
        assertEquals("gem_60", gem60.getString("productId"));
        assertEquals("990000", gem60.getString("priceMicros"));
        assertEquals("USD", gem60.getString("currencyCode"));
        assertEquals("gem_300", new JSONObject(result.params.get("gem_300")).getString("productId"));
    }

    @Test
    public void emptyListIsRefused() throws Exception {
        PurchaseJobSupport demo = PurchaseJobSupport.startDemo();

        Captor result = new Captor();
        // The overload without the int argument; the empty list must come back as code 0 with
        // exactly one msg entry.
        demo.api.sqSDKRequestGoogleSkuDetail(demo.demo, Collections.emptyList(), result);
        demo.await(result);

        assertEquals(0, result.code.intValue());
        assertEquals(Collections.singletonMap("msg", "the skuList is empty!"), result.params);
    }
}
