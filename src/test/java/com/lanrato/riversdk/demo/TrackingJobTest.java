/*
 * Checks the demo's tracking paths under Robolectric. A tracked game event must appear under the
 * log tags of three analytics libraries, and the ad channel callback must receive the conversion
 * data. Server-configured triggers must open dialogs or a popup page. Log output is matched
 * through the logged helper, server traffic through the stub server's handled paths, and dialogs
 * through ShadowDialog. The trigger test depends on order: login, entering a server, waiting for
 * the triggers map, and only then firing events.
 */
package com.lanrato.riversdk.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.lanrato.riversdk.R;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.api.RiverSDKBaseApi;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.route.RiverSDKTransfer;
import com.lanrato.riversdk.core.tca.TCACoreManager;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.WebViewPool;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

/** Tracking jobs: a game event reaches the analytics targets; the ad channel data reaches the game. */
@RunWith(RobolectricTestRunner.class)
public class TrackingJobTest {

    /**
     * Scans every log line of one tag for the first message that starts with prefix and contains
     * part. The supplier answers null until such a line exists, and the found item, or null, is
     * returned.
     */
    static ShadowLog.LogItem logged(String tag, String prefix, String part) throws Exception {
        return DemoTestSupport.waitFor(() -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                if (item.msg.startsWith(prefix) && item.msg.contains(part)) {
                    return item;
                }
            }
            return null;
        });
    }

    @Test
    public void gameEventReachesAppsFlyerFirebaseAndTikTok() throws Exception {
        RiverDemoActivity activity = DemoTestSupport.startDemo();
        ((EditText) activity.findViewById(R.id.edt_event_type)).setText("custom_game_event");
        ((EditText) activity.findViewById(R.id.edt_event_name)).setText("level_up");
        ((EditText) activity.findViewById(R.id.edt_event_value)).setText("12");
        // The three fields are filled before the click, and their values are what the log checks
        // below search for.
        activity.findViewById(R.id.btn_track_event).performClick();

        assertNotNull("AppsFlyer", logged("AppsFlyerLib", "logEvent custom_game_event", "level_up"));
        // An empty part matches any message, so for this target only the prefix, and not the event
        // name, decides a match.
        assertNotNull("Firebase", logged("FirebaseAnalytics", "logEvent custom_game_event", ""));
        assertNotNull("TikTok", logged("TikTokBusinessSdk", "trackTTEvent custom_game_event", "level_up"));
    }

    @Test
    public void adChannelCallbackGetsTheAppsFlyerConversion() throws Exception {
        // The game registers the callback on its API before its Activity starts the SDK.
        Activity game = Robolectric.buildActivity(Activity.class).get();
        // The API comes from the transfer, looked up by the PTCODE resource string, because no
        // demo Activity exists yet to take it from.
        RiverSDKBaseApi api = RiverSDKTransfer.getRiverSDKApi(
                ResourceUtils.getString(RuntimeEnvironment.getApplication(), "PTCODE"));
        DemoTestSupport.Captor conversion = new DemoTestSupport.Captor();
        api.sqSDKSetAdChannelDataCallback(game, conversion);

        DemoTestSupport.startDemo();
        // The callback was registered before startDemo, and it must still fire once the SDK has
        // started.
        assertEquals(1, conversion.await());
        assertEquals("Organic", conversion.params.get("af_status"));
        assertEquals("conversion", conversion.params.get("type"));
    }

    @Test
    public void serverConfiguredTriggersShowReviewScoreAndPopup() throws Exception {
        RiverDemoActivity activity = DemoTestSupport.startDemo();
        RiverSDKBaseApi api = DemoTestSupport.api(activity);
        DemoTestSupport.Captor login = new DemoTestSupport.Captor();
        api.sqSDKPlatformLogin(activity, UserType.ANYNOMOUS_TYPE, login);
        assertEquals(1, login.await());
        ((EditText) activity.findViewById(R.id.edt_server_id)).setText("s1");
        ((EditText) activity.findViewById(R.id.edt_role_id)).setText("r1");
        ((EditText) activity.findViewById(R.id.edt_role_name)).setText("Hero");
        ((EditText) activity.findViewById(R.id.edt_role_level)).setText("9");
        activity.findViewById(R.id.btn_add_server).performClick();
        // entering the server loads the triggers (sdkInit/enterServer)
        Map<String, List<?>> triggers = ReflectionHelpers.getStaticField(TCACoreManager.class, "TRIGGERS");
        assertNotNull(StubServer.handledPaths().toString(),
                DemoTestSupport.waitFor(() -> triggers.containsKey("battle_win") ? triggers : null));
        Thread.sleep(300); // the actions initialise on the main thread right after
        shadowOf(Looper.getMainLooper()).idle();

        // the review trigger is set on the value 10: another value does not fire it
        Dialog before = ShadowDialog.getLatestDialog();
        // The count of checkTca requests is taken now so the steps below can tell whether an event
        // caused one more.
        int checks = java.util.Collections.frequency(StubServer.handledPaths(), "sdkInit/checkTca");
        // Value 3 is not the configured 10, so neither a new dialog nor a new checkTca request may
        // follow.
        api.sqSDKTrackGameEvent("custom_game_event", "level_up", "3");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // This is an identity comparison: the latest dialog must be the very object that was seen
        // before the event.
        assertTrue(ShadowDialog.getLatestDialog() == before);
        assertEquals(checks, java.util.Collections.frequency(StubServer.handledPaths(), "sdkInit/checkTca"));

        api.sqSDKTrackGameEvent("custom_game_event", "level_up", "10");
        Dialog review = DemoTestSupport.waitFor(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != before && latest != null && latest.isShowing() ? latest : null;
        });
        assertNotNull("review dialog", review);
        // The firing review trigger made exactly one more checkTca request.
        assertEquals(checks + 1, java.util.Collections.frequency(StubServer.handledPaths(), "sdkInit/checkTca"));
        review.dismiss();

        // battle_win with value 1 must open a second dialog, different from the review dialog.
        api.sqSDKTrackGameEvent("custom_game_event", "battle_win", "1");
        Dialog score = DemoTestSupport.waitFor(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != review && latest != null && latest.isShowing() ? latest : null;
        });
        assertNotNull("score dialog", score);
        assertNotSame(review, score);
        score.dismiss();

        api.sqSDKTrackGameEvent("custom_game_event", "open_shop", "");
        // open_shop first preloads the popup page, and the AppsFlyer log shows this as a
        // custom_popup_window event containing preload_window.
        assertNotNull("popup preload", logged("AppsFlyerLib", "logEvent custom_popup_window", "preload_window"));
        WebView popup = WebViewPool.getInstance().peekWebView(activity, "TAG_POPUP_WBVIEW");
        String popupUrl = String.valueOf(shadowOf(popup).getLastLoadedUrl());
        // The loaded URL is decoded before the check, so the page path is still found when it sits
        // percent-encoded inside a query.
        assertTrue(popupUrl, android.net.Uri.decode(popupUrl).contains("page/popup"));
        // the page tells the SDK it has loaded; the popup window then opens with it
        ((SDKJSMethod) shadowOf(popup).getJavascriptInterface("sdkCtrl"))
                .callSDKMethodWithParameters("onPopupWindowFinished", "{}");
        // A WebViewActivity for the popup starts only after the bridge call.
        Intent window = DemoTestSupport.waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertNotNull(window);
        assertEquals(WebViewActivity.class.getName(), window.getComponent().getClassName());
    }
}
