/*
 * Tests sqSDKInAppPurchase in all its overloads: each test starts the StubServer, starts the demo
 * through PurchaseJobSupport, mostly logs in, and calls pauseBetweenPurchases before every
 * purchase. It then checks the Captor's code and params and the paths the server handled.
 * BillingClient.setPaidForTest installs a function that turns the purchase JSON into a signature
 * and makes the purchase paid; without it the purchase stays unpaid. StubServer.setPurchaseMode
 * and openThirdPayment change the server's answers before the purchase. The @After hook clears the
 * paid function and stops the server, so no test inherits them.
 */
package com.lanrato.riversdk.demo;

import static com.lanrato.riversdk.demo.PurchaseJobSupport.pauseBetweenPurchases;
import static com.lanrato.riversdk.demo.PurchaseJobSupport.purchaseBundle;
import static com.lanrato.riversdk.demo.PurchaseJobSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.lanrato.riversdk.R;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.demo.DemoTestSupport.Captor;
import com.lanrato.riversdk.stubserver.StubServer;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * sqSDKInAppPurchase from the demo game, against the stand-in server and the billing stand-in:
 * its checks, the Google Play path unpaid (the stand-in's default) and paid (set by the test),
 * the async purchase modes, the third-party selection page, and the rules of delivery and of the
 * purchase task pool.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseJobTest {

    @Before
    public void startServer() throws Exception {
        StubServer.start();
    }

    @After
    public void stopServer() {
        // Null brings back the unpaid default for the next test.
        BillingClient.setPaidForTest(null);
        StubServer.stop();
    }

    @Test
    public void purchaseNeedsLoginAndRoleServerProductAndOrder() throws Exception {
        PurchaseJobSupport demo = PurchaseJobSupport.startDemo();
        // The demo can come up already logged in, so it logs out and pumps first; otherwise the
        // first group of calls would not meet the login check.
        if (UserInformation.getInstance().getLoginStatus()) {
            demo.api.sqSDKLogout(demo.demo, new Captor());
            demo.pump();
        }
        String login = text("r1_toast_login_info");
        pauseBetweenPurchases();
        // One captor for each overload: the plain form, the form with an extra int, the form with
        // a cp product id and an int, and the Bundle form. Each must answer 0 with the login toast
        // text in msg.
        Captor[] noLogin = {new Captor(), new Captor(), new Captor(), new Captor()};
        demo.api.sqSDKInAppPurchase(demo.demo, "1001", "Hero", "10", "1", "gem_60", "cp-1", "", noLogin[0]);
        pauseBetweenPurchases();
        demo.api.sqSDKInAppPurchase(demo.demo, "1001", "Hero", "10", "1", "gem_60", "cp-2", "", 1, noLogin[1]);
        pauseBetweenPurchases();
        demo.api.sqSDKInAppPurchase(demo.demo, "1001", "Hero", "10", "1", "gem_60", "cp-3", "cp_gem", "", 1, noLogin[2]);
        pauseBetweenPurchases();
        demo.api.sqSDKInAppPurchase(demo.demo, purchaseBundle("1001", "1", "gem_60", "cp-4"), noLogin[3]);
        for (Captor result : noLogin) {
            demo.await(result);
            assertEquals(PurchaseJobSupport.describe(result), 0, result.code.intValue());
            assertTrue(PurchaseJobSupport.describe(result), result.params.get("msg").contains(login));
        }

        demo.autoLogin();
        String invalid = text("r1_gp_purchase_error");
        // Now logged in, each call blanks a different required value: the first argument, the
        // fourth argument, the product id, and in the Bundle form the cp order id. Each must
        // answer 0 with the purchase-error text.
        Captor[] missing = {new Captor(), new Captor(), new Captor(), new Captor()};
        pauseBetweenPurchases();
        demo.api.sqSDKInAppPurchase(demo.demo, "", "Hero", "10", "1", "gem_60", "cp-5", "", missing[0]);
        pauseBetweenPurchases();
        demo.api.sqSDKInAppPurchase(demo.demo, "1001", "Hero", "10", "", "gem_60", "cp-6", "", 1, missing[1]);
        pauseBetweenPurchases();
        demo.api.sqSDKInAppPurchase(demo.demo, "1001", "Hero", "10", "1", "", "cp-7", "cp_gem", "", 1, missing[2]);
        pauseBetweenPurchases();
        demo.api.sqSDKInAppPurchase(demo.demo, purchaseBundle("1001", "1", "gem_60", ""), missing[3]);
        for (Captor result : missing) {
            demo.await(result);
            assertEquals(PurchaseJobSupport.describe(result), 0, result.code.intValue());
            assertTrue(PurchaseJobSupport.describe(result), result.params.get("msg").contains(invalid));
        }
        // None of the eight refused calls may open a purchase screen or submit an order to the
        // server.
        assertTrue(demo.purchaseScreens.isEmpty());
        assertFalse(StubServer.handledPaths().contains("google_play/submit"));
    }

    @Test
    public void unpaidPurchaseFromTheDemoButtonReachesTheGameAsCancelled() throws Exception {
        PurchaseJobSupport demo = PurchaseJobSupport.startDemo().autoLogin();
        pauseBetweenPurchases();

        // The demo button shows its result on screen as "purchase: <code> ...". With the unpaid
        // default the code is -1: the order was checked (isMobileOpen2) and submitted, the
        // purchase screen finished, but no delivery callback was sent.
        demo.demo.findViewById(R.id.btn_billing).performClick();
        String shown = demo.waitForScreen("purchase:");

        System.out.println("[purchase unpaid] " + shown);
        assertTrue(shown, shown.startsWith("purchase: -1 "));
        assertEquals(1, demo.purchaseScreens.size());
        assertTrue(demo.purchaseScreens.get(0).get().isFinishing());
        assertTrue(StubServer.handledPaths().contains("isMobileOpen2"));
        assertTrue(StubServer.handledPaths().contains("google_play/submit"));
        assertFalse(StubServer.handledPaths().contains("google_play/callback"));
    }

    @Test
    public void paidPurchaseIsOrderedConsumedDeliveredAndReported() throws Exception {
        PurchaseJobSupport demo = PurchaseJobSupport.startDemo().autoLogin();
        // playSignature signs the purchase JSON, so the server accepts it. The result is then code
        // 1 with an sdkOrderId starting "RS", the cp order and both product ids echoed back, and a
        // Play order id starting "GPA.", after both submit and callback.
        BillingClient.setPaidForTest(StubServer::playSignature);
        pauseBetweenPurchases();

        Captor result = new Captor();
        demo.api.sqSDKInAppPurchase(demo.demo, "1001", "Hero", "10", "1", "gem_60", "cp-paid-1", "cp_gem_60",
                "note", 1, result);
        demo.await(result);

        System.out.println("[purchase paid] " + PurchaseJobSupport.describe(result));
        assertEquals(PurchaseJobSupport.describe(result), 1, result.code.intValue());
        assertTrue(result.params.get("sdkOrderId"), result.params.get("sdkOrderId").startsWith("RS"));
        assertEquals("cp-paid-1", result.params.get("cpOrderId"));
        assertEquals("gem_60", result.params.get("productId"));
        assertEquals("cp_gem_60", result.params.get("cpProductId"));
        assertTrue(result.params.get("coOrderId"), result.params.get("coOrderId").startsWith("GPA."));
        assertTrue(StubServer.handledPaths().contains("google_play/submit"));
        assertTrue(StubServer.handledPaths().contains("google_play/callback"));
        assertTrue(demo.purchaseScreens.get(0).get().isFinishing());
    }

    @Test
    public void purchaseMode3OrdersInTheBackgroundAndDelivers() throws Exception {
        // Mode 3 goes through submitAsync and callbackAsync. The result can reach the game before
        // the server has seen callbackAsync, so the test waits for that path separately after
        // await.
        StubServer.setPurchaseMode("3");
        PurchaseJobSupport demo = PurchaseJobSupport.startDemo().autoLogin();
        BillingClient.setPaidForTest(StubServer::playSignature);
        pauseBetweenPurchases();

        Captor result = new Captor();
        demo.api.sqSDKInAppPurchase(demo.demo, "1001", "Hero", "10", "1", "gem_60", "cp-async-3", "", result);
        demo.await(result);
        demo.waitUntil(() -> StubServer.handledPaths().contains("google_play/callbackAsync"));

        System.out.println("[purchase mode 3] " + PurchaseJobSupport.describe(result));
        assertEquals(PurchaseJobSupport.describe(result), 1, result.code.intValue());
        assertTrue(result.params.get("sdkTransId"), result.params.get("sdkTransId").startsWith("ASYNC_"));
        assertEquals("cp-async-3", result.params.get("cpOrderId"));
        assertTrue(StubServer.handledPaths().contains("google_play/submitAsync"));
    }

    @Test
    public void purchaseMode2DeliversBeforeConsuming() throws Exception {
        // In mode 2 both async paths have been handled by the time the result arrives, and its
        // sdkTransId starts "ASYNC_".
        StubServer.setPurchaseMode("2");
        PurchaseJobSupport demo = PurchaseJobSupport.startDemo().autoLogin();
        BillingClient.setPaidForTest(StubServer::playSignature);
        pauseBetweenPurchases();

        Captor result = new Captor();
        demo.api.sqSDKInAppPurchase(demo.demo, purchaseBundle("1001", "1", "gem_60", "cp-async-2"), result);
        demo.await(result);

        System.out.println("[purchase mode 2] " + PurchaseJobSupport.describe(result));
        assertEquals(PurchaseJobSupport.describe(result), 1, result.code.intValue());
        assertTrue(result.params.get("sdkTransId"), result.params.get("sdkTransId").startsWith("ASYNC_"));
        assertEquals("cp-async-2", result.params.get("cpOrderId"));
        assertTrue(StubServer.handledPaths().contains("google_play/submitAsync"));
        assertTrue(StubServer.handledPaths().contains("google_play/callbackAsync"));
    }

    @Test
    public void openThirdPartyPaymentLeadsToTheSelectionPage() throws Exception {
        PurchaseJobSupport demo = PurchaseJobSupport.startDemo().autoLogin();
        // Opens third-party payment for the SDK's own country. The first purchase still takes
        // Google Play, because the server's answer only counts from the next purchase; waiting for
        // isMobileOpen2 and pumping makes sure that answer has been taken in before the second
        // purchase.
        StubServer.openThirdPayment(SDKInformation.getInstance().getCountry());
        pauseBetweenPurchases();

        // the server's answer is kept for the next purchase: this one still takes Google Play
        Captor first = new Captor();
        demo.api.sqSDKInAppPurchase(demo.demo, purchaseBundle("1001", "1", "gem_60", "cp-third-1"), first);
        demo.await(first);
        demo.waitUntil(() -> StubServer.handledPaths().contains("isMobileOpen2"));
        pauseBetweenPurchases();
        demo.pump();
        int screensBefore = demo.purchaseScreens.size();

        Captor second = new Captor();
        demo.api.sqSDKInAppPurchase(demo.demo, purchaseBundle("1001", "1", "gem_60", "cp-third-2"), second);
        // The second purchase must start a WebViewActivity for the selection page, open no new
        // purchase screen and, while that page is up, give no result yet.
        demo.waitUntil(() -> demo.started.stream().anyMatch(InAppPurchaseJobTest::isSelectionPage));

        assertEquals(screensBefore, demo.purchaseScreens.size());
        assertFalse((second.code != null));
    }

    @Test
    public void deliveryTheServerRefusesIsNotReportedAsPaid() throws Exception {
        PurchaseJobSupport demo = PurchaseJobSupport.startDemo().autoLogin();
        // the server loses its orders while the player pays: it then refuses the delivery
        BillingClient.setPaidForTest(json -> {
            StubServer.stop();
            try {
                StubServer.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return StubServer.playSignature(json);
        });
        pauseBetweenPurchases();

        Captor result = new Captor();
        demo.api.sqSDKInAppPurchase(demo.demo, purchaseBundle("1001", "1", "gem_60", "cp-refused"), result);
        demo.await(result);

        System.out.println("[purchase refused] " + PurchaseJobSupport.describe(result));
        assertNotEquals(PurchaseJobSupport.describe(result), 1, result.code.intValue());
        assertEquals("20051", result.params.get("errorCode"));
        assertTrue(PurchaseJobSupport.describe(result), result.params.get("errorMsg").contains("unknown order"));
        assertTrue(StubServer.handledPaths().contains("google_play/callback"));
    }

    @Test
    public void goingToTheBackgroundFailsTheRunningPurchase() throws Exception {
        PurchaseJobSupport demo = PurchaseJobSupport.startDemo().autoLogin();
        // the player leaves the game while the store's payment sheet is up
        AtomicBoolean doneWhenLeaving = new AtomicBoolean(true);
        Captor result = new Captor();
        BillingClient.setPaidForTest(json -> {
            doneWhenLeaving.set((result.code != null));
            demo.toBackground();
            return StubServer.playSignature(json);
        });
        pauseBetweenPurchases();

        demo.api.sqSDKInAppPurchase(demo.demo, purchaseBundle("1001", "1", "gem_60", "cp-background"), result);
        demo.await(result);

        System.out.println("[purchase background] " + PurchaseJobSupport.describe(result));
        assertFalse(doneWhenLeaving.get());
        assertEquals(PurchaseJobSupport.describe(result), -1, result.code.intValue());
        assertEquals(PurchaseJobSupport.describe(result), "10003", result.params.get("otherCode"));
        assertFalse(StubServer.handledPaths().contains("google_play/callback"));
    }

    /**
     * Only WebViewActivity intents count. All extra values are joined as text and searched for
     * "store.html", so the check does not depend on which extra key carries the page.
     */
    private static boolean isSelectionPage(Intent intent) {
        if (intent.getComponent() == null || !intent.getComponent().getClassName().endsWith("WebViewActivity")) {
            return false;
        }
        Bundle extras = intent.getExtras();
        StringBuilder text = new StringBuilder();
        if (extras != null) {
            for (String key : extras.keySet()) {
                text.append(extras.get(key)).append(' ');
            }
        }
        return text.toString().contains("store.html");
    }
}
