/*
 * Exercises ResupplyDao, created fresh in setUp on the Robolectric application, with orders and
 * store purchases kept in SQLite. Orders come from one helper with fixed role, server, user and
 * platform, so tests vary only the transaction id, product, time and status. The tests cover
 * reading an order back, changing its status and matching a purchase to an order by product and
 * time. They also cover reading back a store purchase by its token.
 */
package com.lanrato.riversdk.core.resupply.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Re-delivery keeps each order and store purchase in SQLite until it is delivered, and matches a
 * store purchase to its order by product and time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResupplyDaoTest {

    private ResupplyDao dao;

    @Before
    public void setUp() {
        dao = new ResupplyDao(RuntimeEnvironment.getApplication());
    }

    /**
     * Status 0 stands for an undelivered order and 1 for a delivered one, as the first test's
     * counts show.
     */
    private static OrderInfo order(String transId, String productId, String timestamp, int status) {
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setTransId(transId);
        orderInfo.setProductId(productId);
        orderInfo.setTimestamp(timestamp);
        orderInfo.setStatus(status);
        orderInfo.setPlatform(PlatformInfo.Platform.GOOGLEPLAY);
        orderInfo.setRoleId("role-1");
        orderInfo.setServerId("s1");
        orderInfo.setUserId("u1");
        return orderInfo;
    }

    @Test
    public void undeliveredOrderIsKeptUntilItsStatusChanges() {
        dao.insertOrderInfo(order("T-1", "gem_100", "1700000000000", 0));

        OrderInfo stored = dao.getOrderInfoByTransId("T-1");
        assertNotNull(stored);
        assertEquals("gem_100", stored.getProductId());
        assertEquals("role-1", stored.getRoleId());
        assertEquals(PlatformInfo.Platform.GOOGLEPLAY, stored.getPlatform());
        // Only T-1 exists, so exactly one order is undelivered.
        assertEquals(1, dao.getOrdersCountByStatus(0));

        // Changing the status by transaction id moves the single order from the status 0 count to
        // the status 1 count.
        dao.updateOrderStatusByTransId("T-1", 1);
        assertEquals(0, dao.getOrdersCountByStatus(0));
        assertEquals(1, dao.getOrdersCountByStatus(1));
    }

    @Test
    public void purchaseMatchesNewestOrderPlacedBeforeIt() {
        dao.insertOrderInfo(order("T-old", "gem_100", "900", 0));
        dao.insertOrderInfo(order("T-new", "gem_100", "1100", 0));
        // The gem_500 order sits between the other two in time but never matches a gem_100
        // purchase.
        dao.insertOrderInfo(order("T-other", "gem_500", "950", 0));

        // times are compared as numbers: "900" is before "1000"
        OrderInfo matched = dao.matchOrderInfo("gem_100", "1000");
        assertNotNull(matched);
        assertEquals("T-old", matched.getTransId());
        // At 5000, both gem_100 orders are earlier, and the newer one, 1100, wins.
        assertEquals("T-new", dao.matchOrderInfo("gem_100", "5000").getTransId());
        // At 800, no gem_100 order is earlier, and the gem_500 order does not count, so there is
        // no match.
        assertNull(dao.matchOrderInfo("gem_100", "800"));
    }

    @Test
    public void storePurchaseIsFoundByTokenWithItsConsumeStatus() {
        StorePurchaseData data = new StorePurchaseData(PlatformInfo.Platform.GOOGLEPLAY);
        data.setOrderId("GPA.1234");
        data.setProductId("gem_100");
        data.setPurchaseToken("token-1");
        data.setDeveloperPayload("T-1");
        data.setPurchaseState(1);
        data.setConsumeStatus(0);
        dao.insertStorePurchaseData(data);

        // The update comes before the read, so the assertions show that the stored row changed
        // from 0 to 1.
        dao.updateConsumeStatusByPurToken("token-1", 1);

        StorePurchaseData stored = dao.getPurchaseDataByPurchaseToken("token-1");
        assertNotNull(stored);
        assertEquals("GPA.1234", stored.getOrderId());
        assertEquals("T-1", stored.getDeveloperPayload());
        assertEquals(1, stored.getConsumeStatus());
        // Still one row after the update, so updating by token changes the row in place rather
        // than adding one.
        assertEquals(1, dao.getAllStorePurchaseData().size());
    }
}
