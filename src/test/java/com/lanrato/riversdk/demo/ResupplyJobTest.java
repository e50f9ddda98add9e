package com.lanrato.riversdk.demo;

import static com.lanrato.riversdk.demo.PurchaseJobSupport.pauseBetweenPurchases;
import static com.lanrato.riversdk.demo.PurchaseJobSupport.purchaseBundle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.lanrato.riversdk.R;
import com.lanrato.riversdk.core.purchase.manager.PurchaseTaskPool;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.resupply.db.ResupplyDao;
import com.lanrato.riversdk.core.resupply.manager.ResupplyPlugin;
import com.lanrato.riversdk.demo.DemoTestSupport.Captor;
import com.lanrato.riversdk.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

/**
 * Resupply: a purchase paid but not delivered is kept in the order database and delivered later,
 * after which its records are cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class ResupplyJobTest {

    private ResupplyDao orderDb;

    @Before
    public void startServer() throws Exception {
        StubServer.stop();
        StubServer.start();
        newProcess();
        orderDb = new ResupplyDao(RuntimeEnvironment.getApplication());
    }

    /**
     * As in a new process: the resupply plugin and the purchase task pool (singletons, kept by the
     * test JVM) start with nothing in memory, so only the order database carries an order over.
     * A pool task whose store answer was still queued on the main looper when an earlier test
     * ended never finishes (the looper is cleared between tests) and would hold up every purchase.
     */
    private static void newProcess() throws Exception {
        for (Class<?> singleton : new Class<?>[] {ResupplyPlugin.class, PurchaseTaskPool.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @After
    public void stopServer() {
        BillingClient.setPaidForTest(null);
        StubServer.stop();
    }

    @Test
    public void orderUndeliveredWhileTheServerIsDownIsDeliveredAfterTheNextStart() throws Exception {
        PurchaseJobSupport demo = PurchaseJobSupport.startDemo().autoLogin();
        // the server goes down while the player pays
        BillingClient.setPaidForTest(json -> {
            StubServer.stop();
            return StubServer.playSignature(json);
        });
        pauseBetweenPurchases();

        Captor result = new Captor();
        demo.api.sqSDKInAppPurchase(demo.demo, purchaseBundle("1001", "1", "gem_60", "cp-resupply"), result);
        // the SDK offers to try again: it does, still without a server, and the player gives up
        demo.clickInDialog("tv_confirm");
        demo.clickInDialogsUntil("tv_cancel", result);
        System.out.println("[resupply, delivery failed] " + PurchaseJobSupport.describe(result));
        assertNotEquals(PurchaseJobSupport.describe(result), 1, result.code.intValue());

        demo.waitUntil(() -> orderDb.getOrderInfos(15).size() == 1 && orderDb.getAllStorePurchaseData().size() == 1);
        OrderInfo kept = orderDb.getOrderInfos(15).get(0);
        assertEquals("cp-resupply", kept.getCpOrderId());
        assertTrue(String.valueOf(kept.getStatus()), kept.getStatus() < 1);

        // the server is back; the game starts again and reports its server
        StubServer.resume();
        newProcess();
        PurchaseJobSupport next = PurchaseJobSupport.startDemo().autoLogin();
        // the start loads the order; its delivery waits for the game's server report
        assertFalse(StubServer.handledPaths().contains("google_play/callback"));
        next.demo.findViewById(R.id.btn_add_server).performClick();
        next.waitUntil(() -> StubServer.handledPaths().contains("google_play/callback"));
        next.waitUntil(() -> orderDb.getOrderInfos(15).isEmpty() && orderDb.getAllStorePurchaseData().isEmpty());
    }

    @Test
    public void deliveryTheServerRefusesLeavesTheOrderUndelivered() throws Exception {
        PurchaseJobSupport demo = PurchaseJobSupport.startDemo().autoLogin();
        BillingClient.setPaidForTest(json -> {
            StubServer.stop();
            return StubServer.playSignature(json);
        });
        pauseBetweenPurchases();
        Captor result = new Captor();
        demo.api.sqSDKInAppPurchase(demo.demo, purchaseBundle("1001", "1", "gem_60", "cp-refused"), result);
        demo.clickInDialog("tv_confirm");
        demo.clickInDialogsUntil("tv_cancel", result);
        demo.waitUntil(() -> orderDb.getOrderInfos(15).size() == 1 && orderDb.getAllStorePurchaseData().size() == 1);
        // 0: not delivered for a network error
        assertEquals(0, orderDb.getOrderInfos(15).get(0).getStatus());

        // the server comes back without the order (its state lost): it refuses the re-delivery
        StubServer.start();
        newProcess();
        PurchaseJobSupport next = PurchaseJobSupport.startDemo();
        next.demo.findViewById(R.id.btn_add_server).performClick();
        next.waitUntil(() -> StubServer.handledPaths().contains("google_play/callback"));
        next.waitUntil(() -> orderDb.getOrderInfos(15).size() == 1
                && orderDb.getOrderInfos(15).get(0).getStatus() == -1);
        // -1: refused; the order and its purchase stay for a later delivery
        System.out.println("[resupply, refused] order " + orderDb.getOrderInfos(15).get(0).getCpOrderId()
                + " status " + orderDb.getOrderInfos(15).get(0).getStatus());
        assertEquals(1, orderDb.getAllStorePurchaseData().size());
    }

    @Test
    public void paidPurchaseLeftUnfinishedIsDeliveredOnReturnToForeground() throws Exception {
        PurchaseJobSupport demo = PurchaseJobSupport.startDemo().autoLogin();
        demo.demo.findViewById(R.id.btn_add_server).performClick();
        demo.waitForScreen("add server:");
        // the player pays, then leaves the game before the SDK could finish
        BillingClient.setPaidForTest(json -> {
            demo.toBackground();
            return StubServer.playSignature(json);
        });
        pauseBetweenPurchases();

        Captor result = new Captor();
        demo.api.sqSDKInAppPurchase(demo.demo, purchaseBundle("1001", "1", "gem_60", "cp-foreground"), result);
        demo.await(result);
        System.out.println("[resupply, left for background] " + PurchaseJobSupport.describe(result));
        assertFalse(StubServer.handledPaths().contains("google_play/callback"));

        demo.toForeground();
        demo.waitUntil(() -> StubServer.handledPaths().contains("google_play/callback"));
        demo.waitUntil(() -> orderDb.getAllStorePurchaseData().isEmpty());
        List<OrderInfo> orders = orderDb.getOrderInfos(15);
        assertEquals(String.valueOf(orders), Collections.emptyList(), orders);
    }
}
