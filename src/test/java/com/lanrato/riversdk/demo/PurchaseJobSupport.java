package com.lanrato.riversdk.demo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lanrato.riversdk.R;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.api.RiverSDKBaseApi;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.demo.DemoTestSupport.Captor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the purchase job tests add to DemoTestSupport: the demo game started and logged in as a
 * guest, and a wait that plays the system's part while the SDK works (it runs the main looper and
 * launches the activities the SDK starts, e.g. the purchase screen), dialogs clicked, the game
 * sent to the background and back.
 */
final class PurchaseJobSupport {

    final RiverDemoActivity demo;
    final RiverSDKBaseApi api;
    /** Every intent the SDK started, in order. */
    final List<Intent> started = new ArrayList<>();
    /** The purchase screens launched for those intents. */
    final List<ActivityController<GooglePlayV3Activity>> purchaseScreens = new ArrayList<>();

    private PurchaseJobSupport(RiverDemoActivity demo) throws Exception {
        this.demo = demo;
        this.api = DemoTestSupport.api(demo);
    }

    /** The demo game started, its init done. */
    static PurchaseJobSupport startDemo() throws Exception {
        return new PurchaseJobSupport(DemoTestSupport.startDemo());
    }

    /** Guest login through the demo's auto-login button. */
    PurchaseJobSupport autoLogin() throws Exception {
        // the SDK drops a login or purchase call within a second of the last one (fast-click guard)
        pauseBetweenPurchases();
        demo.findViewById(R.id.btn_auto_login).performClick();
        String login = waitForScreen("auto login:");
        assertTrue("auto login failed: " + login, login.startsWith("auto login: 1"));
        return this;
    }

    /** What tv_account shows once it starts with the prefix. */
    String waitForScreen(String prefix) throws Exception {
        waitUntil(() -> DemoTestSupport.screen(demo).startsWith(prefix));
        return DemoTestSupport.screen(demo);
    }

    /** Runs the looper, launches what the SDK starts, until the condition holds (or fails the test). */
    void waitUntil(BooleanSupplier condition) throws Exception {
        Boolean met = DemoTestSupport.waitFor(() -> {
            letTimePass();
            launchStarted();
            return condition.getAsBoolean() ? Boolean.TRUE : null;
        });
        assertTrue("nothing came within " + DemoTestSupport.WAIT_MILLIS + " ms", met != null);
    }

    /** Runs the looper and launches what the SDK started meanwhile. */
    void pump() {
        shadowOf(Looper.getMainLooper()).idle();
        launchStarted();
    }

    /**
     * The main looper's clock moves on while the test waits, as an app's clock does, so that the
     * SDK's delayed work runs (e.g. the purchase task pool's 5 s watchdog for a task left waiting).
     */
    private static void letTimePass() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private void launchStarted() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            started.add(intent);
            if (intent.getComponent() != null
                    && GooglePlayV3Activity.class.getName().equals(intent.getComponent().getClassName())) {
                // listed before it is set up: the purchase may already run while it comes up
                ActivityController<GooglePlayV3Activity> screen =
                        Robolectric.buildActivity(GooglePlayV3Activity.class, intent);
                purchaseScreens.add(screen);
                screen.setup();
            }
        }
    }

    /** The game's callback result, once it came. */
    Captor await(Captor result) throws Exception {
        waitUntil(() -> result.code != null);
        return result;
    }

    /** The player leaves the game: every screen still open is paused and stopped. */
    void toBackground() {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        for (ActivityController<GooglePlayV3Activity> screen : purchaseScreens) {
            if (!screen.get().isFinishing()) {
                instrumentation.callActivityOnPause(screen.get());
                instrumentation.callActivityOnStop(screen.get());
            }
        }
        instrumentation.callActivityOnPause(demo);
        instrumentation.callActivityOnStop(demo);
    }

    /** The player comes back to the game. */
    void toForeground() {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnRestart(demo);
        instrumentation.callActivityOnStart(demo);
        instrumentation.callActivityOnResume(demo);
        pump();
    }

    /** Login and purchase calls closer than a second apart are dropped by the SDK (fast-click guard). */
    static void pauseBetweenPurchases() throws InterruptedException {
        Thread.sleep(1_100);
    }

    static String text(String resourceName) {
        return ResourceUtils.getString(RuntimeEnvironment.getApplication(), resourceName);
    }

    static Bundle purchaseBundle(String roleId, String serverId, String productId, String cpOrderId) {
        Bundle data = new Bundle();
        data.putString("roleId", roleId);
        data.putString("roleName", "Hero");
        data.putString("roleLevel", "10");
        data.putString("serverId", serverId);
        data.putString("productId", productId);
        data.putString("cpOrderId", cpOrderId);
        return data;
    }

    /** Clicks a view (by resource name) of the dialog shown last, once one is showing. */
    void clickInDialog(String viewName) throws Exception {
        waitUntil(() -> dialogView(viewName) != null);
        dialogView(viewName).performClick();
        pump();
    }

    /** Clicks that view whenever a dialog shows it, until the result came. */
    void clickInDialogsUntil(String viewName, Captor result) throws Exception {
        while (result.code == null) {
            waitUntil(() -> result.code != null || dialogView(viewName) != null);
            View view = dialogView(viewName);
            if (view != null && result.code == null) {
                view.performClick();
                pump();
            }
        }
    }

    /** The visible view of that name in the dialog showing last, or null. */
    View dialogView(String viewName) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || dialog.getWindow() == null) {
            return null;
        }
        View view = dialog.getWindow().getDecorView().findViewById(ResourceUtils.getResourceId(demo, viewName));
        return view != null && view.getVisibility() == View.VISIBLE ? view : null;
    }

    static String describe(Captor result) {
        return result.code + " " + result.params;
    }

    static boolean isActivity(Intent intent, Class<? extends Activity> type) {
        return intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName());
    }
}
