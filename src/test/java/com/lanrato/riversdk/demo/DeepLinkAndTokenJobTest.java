/*
 * Checks where sqSDKGetDeepLinkData takes its link: first from the intent passed in, then from the
 * link the Activity was launched with, and with a null intent from neither. It also checks that
 * sqSDKGetFirebaseToken hands a token to the game. The first test builds the Activity itself with
 * a launch intent instead of calling startDemo, and waits for the init text on screen.
 */
package com.lanrato.riversdk.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.api.RiverSDKBaseApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Deep link data (from the intent, from the link stored at start, none) and the Firebase token. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkAndTokenJobTest {

    @Test
    public void deepLinkComesFromTheIntentOrTheStoredLink() throws Exception {
        DemoTestSupport.startServer();
        // This launch link is the value the empty-intent call below must return.
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("demogame://open/event?id=5"));
        RiverDemoActivity activity = Robolectric.buildActivity(RiverDemoActivity.class, launch).setup().get();
        assertNotNull(DemoTestSupport.screen(activity), DemoTestSupport.waitForScreen(activity, "init:"));
        RiverSDKBaseApi api = DemoTestSupport.api(activity);

        DemoTestSupport.Captor fromIntent = new DemoTestSupport.Captor();
        // An intent that carries data wins over the stored launch link. The success msg is matched
        // against the resource name as it is spelled.
        api.sqSDKGetDeepLinkData(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("demogame://open/shop")), fromIntent);
        assertEquals(1, fromIntent.await());
        assertEquals("demogame://open/shop", fromIntent.params.get("deeplink_url"));
        assertEquals(ResourceUtils.getString(activity, "r1_get_deepklink_success"), fromIntent.params.get("msg"));

        DemoTestSupport.Captor stored = new DemoTestSupport.Captor();
        // An intent with no data falls back to the link stored at launch.
        api.sqSDKGetDeepLinkData(activity, new Intent(), stored);
        assertEquals(1, stored.await());
        assertEquals("demogame://open/event?id=5", stored.params.get("deeplink_url"));

        DemoTestSupport.Captor none = new DemoTestSupport.Captor();
        // A null intent is expected to give code 0 and the fail message, even though a launch link
        // is stored.
        api.sqSDKGetDeepLinkData(activity, null, none);
        assertEquals(0, none.await());
        assertEquals(ResourceUtils.getString(activity, "r1_get_deeplink_fail"), none.params.get("msg"));
    }

    @Test
    public void firebaseTokenIsHandedToTheGame() throws Exception {
        RiverDemoActivity activity = DemoTestSupport.startDemo();
        DemoTestSupport.Captor token = new DemoTestSupport.Captor();
        DemoTestSupport.api(activity).sqSDKGetFirebaseToken(activity, token);
        assertEquals(1, token.await());
        // The whole map is the assertion message, so a missing fcmToken shows what came back.
        assertTrue(token.params.toString(), token.params.get("fcmToken").startsWith("stand-in-fcm:"));
    }
}
