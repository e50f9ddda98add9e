/*
 * Drives the demo game through RiverSDKBaseApi under Robolectric to check the exit dialog, the app
 * language, the game version sent with the SDK's events and the game-action callback. Each test
 * starts the demo with DemoTestSupport.startDemo, calls one api method, then idles the main looper
 * so that the UI work the call posted runs before anything is asserted. clickText and findByText
 * find a dialog's button by its visible text and click it, and the @After hook clears the static
 * handler of ExitDialog so that a confirm click never ends the test JVM.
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

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.api.RiverSDKBaseApi;
import com.lanrato.riversdk.core.callback.OnGameActionCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.view.ExitDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

/** Exit dialog, app language, game version and the game-action callback. */
@RunWith(RobolectricTestRunner.class)
public class ExitAndSettingsJobTest {

    /** The confirm button ends the process 500 ms later: drop that, the test JVM goes on. */
    @After
    public void dropTheExit() throws Exception {
        // The field is read with get(null), so it is static and shared by every ExitDialog in the
        // process; removing all its callbacks and messages also drops anything an earlier confirm
        // click posted.
        Field handler = ExitDialog.class.getDeclaredField("handler");
        handler.setAccessible(true);
        ((Handler) handler.get(null)).removeCallbacksAndMessages(null);
    }

    /**
     * Checks that the dialog exists and is showing before searching it, so a missing dialog fails
     * with a message instead of a NullPointerException. Idling the main looper after the click
     * runs what the click posted, such as the callback and the dismiss, before the caller asserts.
     */
    static void clickText(Dialog dialog, String text) {
        assertNotNull("no dialog", dialog);
        assertTrue(dialog.isShowing());
        View view = findByText(dialog.getWindow().getDecorView(), text);
        assertNotNull("no view showing " + text, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given string
     * exactly, or null if none matches; buttons match too, as Button extends TextView.
     * contentEquals compares against any CharSequence, so styled text still matches.
     */
    static View findByText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Two exit calls in a row: the first dialog is answered with the cancel label, giving -1 and
     * closing it, then the new dialog from the second call is answered with the confirm label,
     * giving 1. Both labels are read from the string resources, so the test keeps working when the
     * texts change.
     */
    @Test
    public void exitDialogCancelGivesMinusOneAndConfirmGivesOne() throws Exception {
        RiverDemoActivity demo = startDemo();
        RiverSDKBaseApi api = api(demo);

        DemoTestSupport.Captor cancel = new DemoTestSupport.Captor();
        api.sqSDKExitGame(demo, cancel);
        shadowOf(Looper.getMainLooper()).idle();
        // getLatestDialog gives the most recently shown dialog, which is why the looper is idled
        // first.
        Dialog first = ShadowDialog.getLatestDialog();
        clickText(first, ResourceUtils.getString(demo, "r1_sdk_exit_game_cancel"));
        assertEquals(-1, cancel.await());
        assertFalse(first.isShowing());

        DemoTestSupport.Captor confirm = new DemoTestSupport.Captor();
        api.sqSDKExitGame(demo, confirm);
        shadowOf(Looper.getMainLooper()).idle();
        clickText(ShadowDialog.getLatestDialog(), ResourceUtils.getString(demo, "r1_sdk_exit_game_confirm"));
        assertEquals(1, confirm.await());
    }

    @Test
    public void exitDialogNeedsTheGameInTheForeground() throws Exception {
        RiverDemoActivity demo = startDemo();
        Dialog before = ShadowDialog.getLatestDialog();
        // Pausing and stopping through instrumentation puts the game in the background. The exit
        // call must then show no dialog, so the latest dialog is the same one as before, and must
        // never answer, so exit.code stays null.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(demo);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(demo);
        DemoTestSupport.Captor exit = new DemoTestSupport.Captor();
        api(demo).sqSDKExitGame(demo, exit);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertNull(exit.code);
    }

    @Test
    public void setLocalLanguageChangesTheAppLocaleAndLanguage() throws Exception {
        RiverDemoActivity demo = startDemo();
        // The test expects locale code 8 to set the app resources' language to "ja" and to be kept
        // in UserInformation both as the code and as the tag "ja-JP".
        api(demo).sqSDKSetLocalLanguage(demo, 8);
        assertEquals("ja", demo.getApplicationContext().getResources().getConfiguration().locale.getLanguage());
        assertEquals(8, UserInformation.getInstance().getAppLocale());
        assertEquals("ja-JP", UserInformation.getInstance().getAppLanguage());
    }

    @Test
    public void gameVersionGoesWithTheSDKsOwnEvents() throws Exception {
        RiverDemoActivity demo = startDemo();
        api(demo).sqSDKSetGameVersion("9.8.7");
        UserCenterJobTest.guestLogin(demo);
        // The version set before the login must come back inside the SDK's own login_success
        // event; the AppsFlyerLib log tag is polled until a message holds both the event name and
        // the JSON pair.
        ShadowLog.LogItem logged = waitFor(() -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyerLib")) {
                if (item.msg.contains("login_success") && item.msg.contains("\"gameVersion\":\"9.8.7\"")) {
                    return item;
                }
            }
            return null;
        });
        assertNotNull("the login event carries no game version", logged);
    }

    @Test
    public void gameActionCallbackIsTheOneTheSDKAsksToOpenTheStore() throws Exception {
        RiverDemoActivity demo = startDemo();
        // A one-element array lets the anonymous callback count its calls. The null set afterwards
        // must not replace the callback: the GAME_ACTION callback taken from SDKCallbackInstance
        // has to reach the game's one, which then counts exactly one call.
        final int[] opened = new int[1];
        api(demo).sqSDKSetGameActionCallback(new OnGameActionCallback() {
            @Override
            public void onOpenGameStore() {
                opened[0]++;
            }
        });
        // a null one is refused: the game's callback stays
        api(demo).sqSDKSetGameActionCallback(null);
        ((OnGameActionCallback) SDKCallbackInstance.getInstance()
                .getCallback(SDKCallbackInstance.SDKCallbackType.GAME_ACTION)).onOpenGameStore();
        assertEquals(1, opened[0]);
    }
}
