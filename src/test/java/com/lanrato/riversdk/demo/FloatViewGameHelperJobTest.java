/*
 * Checks the float view and the game helper: once a guest has logged in and entered a server, the
 * float logo shows, and tapping it or calling sqSDKOpenGameHelper starts GameHelperActivity. The
 * helper's single function opens a WebViewActivity, the helper is refused without a login or a
 * role, and logout removes the logo. enterServer builds the logged-in, in-server state; floatLogo
 * and findView search the activity's view tree; tap feeds a touch pair. waitFor is polled until it
 * gets a non-null value, so conditions are turned into a value or null.
 */
package com.lanrato.riversdk.demo;

import static com.lanrato.riversdk.demo.DemoTestSupport.api;
import static com.lanrato.riversdk.demo.DemoTestSupport.startDemo;
import static com.lanrato.riversdk.demo.DemoTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrato.riversdk.R;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.floatview.view.FloatLogo;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.global.floatview.GameHelperActivity;
import com.lanrato.riversdk.global.floatview.GlobalFloatViewManager;
import com.lanrato.riversdk.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Float view after entering a server, and the game helper screen with its functions. */
@RunWith(RobolectricTestRunner.class)
public class FloatViewGameHelperJobTest {

    /** One float view a process: the one a test before left (its game Activity never ended) goes. */
    @Before
    public void noFloatViewLeft() {
        // GlobalFloatViewManager.INSTANCE lives for the whole process; without destroy, floatLogo
        // could find a logo from an earlier test and pass before this test's own logo appears.
        GlobalFloatViewManager.INSTANCE.destroy();
    }

    /** Logs in as guest and enters server s1 with role r1 through the demo's add-server button. */
    static void enterServer(RiverDemoActivity demo) throws Exception {
        // After the guest login, the demo's server and role fields are filled and its add-server
        // button is clicked; the first test asserts that this reached sdkInit/enterServer on the
        // server.
        UserCenterJobTest.guestLogin(demo);
        ((EditText) demo.findViewById(R.id.edt_server_id)).setText("s1");
        ((EditText) demo.findViewById(R.id.edt_role_id)).setText("r1");
        ((EditText) demo.findViewById(R.id.edt_role_name)).setText("Hero");
        demo.findViewById(R.id.btn_add_server).performClick();
    }

    static FloatLogo floatLogo(RiverDemoActivity demo) {
        // Searches from the decor view so that a logo added to the activity's window is found;
        // gives null while none is shown, which keeps waitFor polling.
        return findView(demo.getWindow().getDecorView(), FloatLogo.class);
    }

    /**
     * Depth-first, returning the first view that is an instance of the type (subclasses included),
     * or null when the tree holds none.
     */
    static <T extends View> T findView(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findView(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void tap(View view) {
        // The touch goes through dispatchTouchEvent rather than performClick, so the logo's own
        // touch handling runs. Both events are at (1,1) and share the down time, the up following
        // 50 ms later; idling then runs whatever the touch posted.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void floatViewShowsAfterEnteringAServerAndItsLogoOpensTheGameHelper() throws Exception {
        RiverDemoActivity demo = startDemo();
        enterServer(demo);
        // The failure message lists the paths the server handled, which shows whether enterServer
        // was ever sent.
        FloatLogo logo = waitFor(() -> floatLogo(demo));
        assertNotNull("float view not shown; server saw " + StubServer.handledPaths(), logo);
        assertTrue(StubServer.handledPaths().contains("sdkInit/enterServer"));

        tap(logo);
        // getNextStartedActivity returns and removes the next recorded intent, so it stays null
        // until the tap's start is recorded.
        Intent started = waitFor(() -> shadowOf(demo).getNextStartedActivity());
        assertNotNull("game helper not started", started);
        assertEquals(GameHelperActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void openGameHelperListsTheFunctionsAndOpensOne() throws Exception {
        RiverDemoActivity demo = startDemo();
        enterServer(demo);
        assertNotNull("float view not shown", waitFor(() -> floatLogo(demo)));

        api(demo).sqSDKOpenGameHelper(demo);
        Intent started = waitFor(() -> shadowOf(demo).getNextStartedActivity());
        assertNotNull("game helper not started", started);
        assertEquals(GameHelperActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the intent; building the activity from it and running setup
        // takes it through its lifecycle so its list can be inspected.
        GameHelperActivity helper = Robolectric.buildActivity(GameHelperActivity.class, started).setup().get();
        RecyclerView functions = helper.findViewById(ResourceUtils.getResourceId(helper, "rv_funtions"));
        assertEquals(1, functions.getAdapter().getItemCount());
        // A RecyclerView creates view holders only during layout, so measuring it and laying it
        // out at 1000 by 1000 is needed before findViewHolderForAdapterPosition(0) gives a holder
        // to click.
        functions.measure(0, 0);
        functions.layout(0, 0, 1000, 1000);
        functions.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent page = waitFor(() -> shadowOf(helper).getNextStartedActivity());
        assertNotNull("function page not opened", page);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // the function's page opens through the direct-login page, which forwards to its link
        String url = java.net.URLDecoder.decode(page.getStringExtra("URL"), "UTF-8");
        assertTrue(url, url.contains("/login/dirLogin?") && url.contains("http://127.0.0.1:18080/page/helper?uid="));
    }

    @Test
    public void gameHelperNeedsALoginAndARole() throws Exception {
        // Without a login the call only shows the login toast; after a guest login but before
        // entering a server it shows the choose-role toast; in neither case is an activity
        // started.
        RiverDemoActivity demo = startDemo();
        api(demo).sqSDKOpenGameHelper(demo);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ResourceUtils.getString(demo, "g1_toast_login_info"), ShadowToast.getTextOfLatestToast());
        UserCenterJobTest.guestLogin(demo);
        api(demo).sqSDKOpenGameHelper(demo);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ResourceUtils.getString(demo, "g1_toast_choose_role_info"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(demo).getNextStartedActivity());
    }

    @Test
    public void floatViewGoesAwayOnLogout() throws Exception {
        RiverDemoActivity demo = startDemo();
        enterServer(demo);
        assertNotNull("float view not shown", waitFor(() -> floatLogo(demo)));
        DemoTestSupport.Captor logout = new DemoTestSupport.Captor();
        // logout.await waits for the logout result, whose code and params go into the failure
        // message. The absence of the logo is mapped to TRUE, since waitFor treats null as not yet
        // done.
        api(demo).sqSDKLogout(demo, logout);
        logout.await();
        assertNotNull("float view still shown after logout " + logout.code + " " + logout.params,
                waitFor(() -> floatLogo(demo) == null ? Boolean.TRUE : null));
    }
}
