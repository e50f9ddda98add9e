/*
 * Exercises the user center page from the demo: a guest auto login, opening the page from its
 * button, and the page's JavaScript bridge calls for bind, unbind, switch and logout. The helpers
 * run in a fixed order in each test. guestLogin comes first, then openUserCenter, then bridge,
 * which returns the page's sdkCtrl object. Calls on that object stand in for the page's script.
 * Results are read from the demo's on-screen text, the stub server's paths and the JavaScript the
 * web view last ran.
 */
package com.lanrato.riversdk.demo;

import static com.lanrato.riversdk.demo.DemoTestSupport.api;
import static com.lanrato.riversdk.demo.DemoTestSupport.startDemo;
import static com.lanrato.riversdk.demo.DemoTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanrato.riversdk.R;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** User center: the web page with the login params, its show/dismiss events and its JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterJobTest {

    /** Logs the demo in through the API's auto login (a guest on a new device). */
    static Map<String, String> guestLogin(RiverDemoActivity demo) throws Exception {
        pastFastClickGuard();
        DemoTestSupport.Captor login = new DemoTestSupport.Captor();
        api(demo).sqSDKAutoLogin(demo, login);
        // The login params go into the failure message, so a wrong code also shows what came back.
        assertEquals("auto login " + login.params, 1, login.await());
        return login.params;
    }

    /** Lets the SDK's one-second fast-click guard pass (it reads the wall clock). */
    static void pastFastClickGuard() throws InterruptedException {
        // 1100 ms is 100 ms past the one-second guard, which leaves a margin. Idling the main
        // looper then runs whatever was posted in the meantime.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the user center from the demo's button and builds the page the SDK started. */
    static ActivityController<WebViewActivity> openUserCenter(RiverDemoActivity demo) throws Exception {
        pastFastClickGuard();
        demo.findViewById(R.id.btn_user_center).performClick();
        // Robolectric only records a started Activity, so the intent is taken from the shadow and
        // built here with setup, which runs create, start and resume.
        Intent started = waitFor(() -> shadowOf(demo).getNextStartedActivity());
        assertNotNull("user center not started", started);
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(WebViewActivity.class, started).setup();
    }

    /**
     * Returns the sdkCtrl object registered on the page's web view. The test fails if there is no
     * web view or no such interface.
     */
    static SDKJSMethod bridge(WebViewActivity page) {
        WebView webView = findWebView(page.getWindow().getDecorView());
        assertNotNull("no web view", webView);
        SDKJSMethod bridge = (SDKJSMethod) shadowOf(webView).getJavascriptInterface("sdkCtrl");
        assertNotNull("no sdkCtrl bridge", bridge);
        return bridge;
    }

    /**
     * Depth-first search from view. The view itself is returned if it is a WebView; otherwise each
     * child is searched in index order. The first match wins, and null means the tree holds no
     * WebView.
     */
    static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void userCenterOpensThePageWithTheLoginParams() throws Exception {
        RiverDemoActivity demo = startDemo();
        String userId = guestLogin(demo).get("userId");

        ActivityController<WebViewActivity> web = openUserCenter(demo);
        // The page URL travels in the URL extra of the started intent.
        String url = web.getIntent().getStringExtra("URL");
        assertNotNull(String.valueOf(web.getIntent().getExtras()), url);
        assertTrue(url, url.contains("/platform/passport.html"));
        // The user id from the auto login must be passed as loginUID, with a loginSign next to it.
        assertTrue(url, url.contains("loginUID=" + userId));
        assertTrue(url, url.contains("loginSign="));
        // The demo shows the callback's code and params, so code 1 with view=shown marks the show
        // event.
        assertEquals("user center: 1 {view=shown}", DemoTestSupport.waitForScreen(demo, "user center: 1 {view=shown}"));
        WebView webView = findWebView(web.get().getWindow().getDecorView());
        assertTrue(shadowOf(webView).getLastLoadedUrl(), shadowOf(webView).getLastLoadedUrl().contains("loginUID=" + userId));

        // Running the Activity down to destroy is what produces the dismissed event checked next.
        web.pause().stop().destroy();
        assertEquals("user center: 1 {view=dismissed}",
                DemoTestSupport.waitForScreen(demo, "user center: 1 {view=dismissed}"));
    }

    @Test
    public void thePagesBindUnbindAndSwitchCallsDoTheirWork() throws Exception {
        RiverDemoActivity demo = startDemo();
        String guestId = guestLogin(demo).get("userId");
        ActivityController<WebViewActivity> web = openUserCenter(demo);
        SDKJSMethod bridge = bridge(web.get());
        WebView webView = findWebView(web.get().getWindow().getDecorView());

        // the page's calls, as its JavaScript makes them
        bridge.callSDKMethodWithParameters("bindAccount", "{\"callback\":\"onBind\",\"type\":\"fb\"}");
        String bound = DemoTestSupport.waitForScreen(demo, "bind: ");
        assertNotNull("no bind callback; screen: " + DemoTestSupport.screen(demo), bound);
        // The bind result still carries the guest's user id, and it must have requested
        // facebook/sdk_bind on the stub server.
        assertTrue(bound, bound.startsWith("bind: 1 ") && bound.contains(guestId));
        assertTrue(StubServer.handledPaths().contains("facebook/sdk_bind"));
        // The SDK answers the page by evaluating JavaScript, so onBind in the last script means
        // the answer reached the page.
        assertNotNull("no answer to the page", waitFor(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript())
                .contains("onBind") ? Boolean.TRUE : null));

        bridge.callSDKMethodWithParameters("unbindAccount", "{\"callback\":\"onUnbind\",\"type\":\"fb\"}");
        assertNotNull(waitFor(() -> StubServer.handledPaths().contains("facebook/sdk_unbind") ? Boolean.TRUE : null));
        assertNotNull("no answer to the page", waitFor(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript())
                .contains("onUnbind") ? Boolean.TRUE : null));

        bridge.callSDKMethodWithParameters("switchAccount", "{\"callback\":\"onSwitch\",\"type\":\"fb\"}");
        String switched = DemoTestSupport.waitForScreen(demo, "switch account: ");
        assertNotNull("no switch callback; screen: " + DemoTestSupport.screen(demo), switched);
        // After a switch, the reported user must differ from the guest id.
        assertTrue(switched, switched.startsWith("switch account: 1 ") && !switched.contains(guestId));
        assertTrue("the page stays open", web.get().isFinishing());
    }

    @Test
    public void thePagesLogoutReachesTheSwitchCallbackAsALogout() throws Exception {
        RiverDemoActivity demo = startDemo();
        guestLogin(demo);
        ActivityController<WebViewActivity> web = openUserCenter(demo);
        bridge(web.get()).callSDKMethodWithParameters("logout", "{}");
        String loggedOut = DemoTestSupport.waitForScreen(demo, "switch account: ");
        assertNotNull("no switch callback; screen: " + DemoTestSupport.screen(demo), loggedOut);
        // A logout from the page is reported through the switch-account callback with isLogout=1,
        // and afterwards the API reports no login.
        assertTrue(loggedOut, loggedOut.contains("isLogout=1"));
        assertFalse(api(demo).sqSDKhasLogin());
    }

    @Test
    public void userCenterBeforeALoginOnlyTellsToLogIn() throws Exception {
        RiverDemoActivity demo = startDemo();
        pastFastClickGuard();
        demo.findViewById(R.id.btn_user_center).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no login, the click only shows the login toast. No Activity starts, and the demo
        // screen still shows the init line.
        assertEquals(ResourceUtils.getString(demo, "g1_toast_login_info"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(demo).getNextStartedActivity());
        assertTrue(DemoTestSupport.screen(demo), DemoTestSupport.screen(demo).startsWith("init:"));
    }
}
