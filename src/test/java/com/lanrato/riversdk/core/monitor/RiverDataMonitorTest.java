/*
 * Checks that events sent to RiverDataMonitor are recorded as reported by its asynchronous
 * analytics thread, and that an SDK event with an empty name is not. setUp places the Robolectric
 * application into the SDK's static fields and clears the monitor singleton before initialising a
 * new one. This way each test binds the current context. Assertions poll through reportedWithin
 * because recording happens off the test thread.
 */
package com.lanrato.riversdk.core.monitor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Tracked events go through the analytics pipeline (filters, interceptors, listeners, targets);
 * the event record it keeps decides whether a one-time event such as the first purchase was
 * already reported.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RiverDataMonitorTest {

    private RiverDataMonitor monitor;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Field field = RiverSDKApplicationProxy.class.getDeclaredField("application");
        field.setAccessible(true);
        // The field is static, so null is passed as the target object.
        field.set(null, app);
        SDKInformation.getInstance().setContext(app);
        // the singleton binds its context on the first init only: drop one left by an earlier test
        Field instance = RiverDataMonitor.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Without this reset, getInstance would return the instance left by an earlier test, still
        // bound to that test's application.
        instance.set(null, null);
        monitor = RiverDataMonitor.getInstance();
        monitor.init(app);
    }

    /** The analytics thread records events asynchronously. */
    private boolean reportedWithin(String eventName, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (monitor.hasReportedEvent(eventName)) {
                return true;
            }
            Thread.sleep(20);
        }
        return monitor.hasReportedEvent(eventName);
    }

    @Test
    public void firstPurchaseIsRecordedAsReported() throws Exception {
        // Checked before tracking, so the later success can only come from this call.
        assertFalse(monitor.hasReportedEvent("first_purchase"));

        PurchaseInfo purchaseInfo = new PurchaseInfo("role-1", "hero", "10", "s1", "gem_100", "cp-1", "");
        monitor.trackFirstPurchase(purchaseInfo);

        assertTrue(reportedWithin("first_purchase", 5000));
    }

    @Test
    public void sdkEventWithoutNameIsDroppedBeforeAnalytics() throws Exception {
        Map<String, Object> data = new HashMap<>();
        data.put("msg", "x");
        // The first event has an empty second argument and the second a name. Waiting for the
        // named one gives the analytics thread time to handle both calls before the unnamed one is
        // checked.
        monitor.trackEvent("custom_sdk_failed", "", data);
        monitor.trackEvent("custom_sdk_statistics", "device_info", data);

        assertTrue(reportedWithin("custom_sdk_statistics", 5000));
        assertFalse(monitor.hasReportedEvent("custom_sdk_failed"));
    }
}
