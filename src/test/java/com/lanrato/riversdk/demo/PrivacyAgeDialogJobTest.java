/*
 * Drives the demo game's auto login against the stub server with its privacy rule or Korean age
 * level switched on, and checks that the login callback waits until the player answers the dialog
 * the SDK shows. Each test sets the server value, starts the demo, and starts a login with
 * startAutoLogin. It then acts as the player through newDialog, click and clickText. shownWith
 * counts dialogs across the whole test, which proves that a second login asks nothing. The @After
 * puts the server values back so that later tests start without dialogs.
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

import android.app.Dialog;
import android.os.Looper;
import android.widget.RadioButton;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao;
import com.lanrato.riversdk.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The privacy and age dialogs that the auto login shows when the server's init answer
 * (RULE_STYLE) and cloud settings (koreanAgeLevel) ask for them.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyAgeDialogJobTest {

    /** The server's settings go back to no dialogs for the tests after these. */
    @After
    public void noDialogsAgain() throws Exception {
        StubServer.setPrivacyRule("0");
        StubServer.setKoreanAgeLevel("");
    }

    /**
     * Passes the fast-click guard first, because the SDK drops a login call that comes too soon
     * after the last one. It then idles the main looper so that the work the call queued runs,
     * such as showing a dialog. The returned captor may still be empty when the login is waiting
     * on a dialog.
     */
    static DemoTestSupport.Captor startAutoLogin(RiverDemoActivity demo) throws Exception {
        UserCenterJobTest.pastFastClickGuard();
        DemoTestSupport.Captor login = new DemoTestSupport.Captor();
        api(demo).sqSDKAutoLogin(demo, login);
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /** The dialog shown since `before`, waiting for it; fails when none came. */
    static Dialog newDialog(final Dialog before) throws Exception {
        // A dialog counts only if it is showing and is not the same object as before. With null,
        // any showing dialog qualifies. After the age answer, passing the age dialog makes the
        // wait skip it until the parents' dialog appears.
        Dialog dialog = waitFor(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != null && latest != before && latest.isShowing() ? latest : null;
        });
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    /** How many dialogs shown so far hold a view of that id (e.g. rg_age: the age question). */
    static int shownWith(String idName) {
        // Goes over every dialog ShadowDialog recorded as shown, dismissed or not. Each dialog's
        // own context resolves the id by name.
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(ResourceUtils.getResourceId(dialog.getContext(), idName)) != null) {
                count++;
            }
        }
        return count;
    }

    static void click(Dialog dialog, String idName) {
        // Idling after the click lets the click's follow-up run before the test checks anything:
        // the dismissal, the next dialog, or the resumed login.
        dialog.findViewById(ResourceUtils.getResourceId(dialog.getContext(), idName)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clickText(Dialog dialog, String stringName) {
        // The label is resolved by resource name in the dialog's context, so it matches the text
        // in whatever language is set.
        String text = ResourceUtils.getString(dialog.getContext(), stringName);
        ExitAndSettingsJobTest.clickText(dialog, text);
    }

    @Test
    public void privacyDialogAtAutoLoginContinuesTheLoginWhenAccepted() throws Exception {
        DemoTestSupport.startServer();
        StubServer.setPrivacyRule("1");
        RiverDemoActivity demo = startDemo();
        // Waits until the init answer's rule is stored as 1, so the login starts only once the SDK
        // knows to ask.
        assertNotNull(waitFor(() -> GlobalLoginDao.INSTANCE.getShowPrivacyRule(demo) == 1 ? Boolean.TRUE : null));

        DemoTestSupport.Captor login = startAutoLogin(demo);
        Dialog privacy = newDialog(null);
        // No callback yet shows that the login is held by the unanswered dialog.
        assertNull("login went on before the answer", login.code);
        click(privacy, "btn_accept");
        assertEquals("auto login " + login.params, 1, login.await());
        assertTrue(StubServer.handledPaths().contains("direct_login"));

        // the agreement is kept: the next login asks no more
        DemoTestSupport.Captor again = startAutoLogin(demo);
        assertEquals(1, again.await());
        // Across both logins, only one dialog ever held btn_accept, so the agreement was not asked
        // for again.
        assertEquals(1, shownWith("btn_accept"));
    }

    @Test
    public void ageDialogForAKoreanPlayerOfAnAdultGameContinuesTheLoginForAnAdult() throws Exception {
        DemoTestSupport.startServer();
        // An age level of 18 from the cloud settings, together with the Korean language set below,
        // brings up the age question; noAgeDialogOutsideKorea uses the same level with English and
        // gets none.
        StubServer.setKoreanAgeLevel("18");
        RiverDemoActivity demo = startDemo();
        api(demo).sqSDKSetLocalLanguage(demo, 6); // ko-KR

        DemoTestSupport.Captor login = startAutoLogin(demo);
        Dialog age = newDialog(null);
        assertNull(login.code);
        ((RadioButton) age.findViewById(ResourceUtils.getResourceId(demo, "rb_above_age"))).setChecked(true);
        clickText(age, "g1_sdk_dialog_confirm_btn_text");
        assertEquals("auto login " + login.params, 1, login.await());

        // an adult is asked once
        DemoTestSupport.Captor again = startAutoLogin(demo);
        assertEquals(1, again.await());
        // One rg_age dialog in total means the adult answer was kept.
        assertEquals(1, shownWith("rg_age"));
    }

    @Test
    public void ageDialogBetweenTheAgesContinuesOnceTheParentsAgree() throws Exception {
        DemoTestSupport.startServer();
        StubServer.setKoreanAgeLevel("15");
        RiverDemoActivity demo = startDemo();
        api(demo).sqSDKSetLocalLanguage(demo, 6);

        DemoTestSupport.Captor login = startAutoLogin(demo);
        Dialog age = newDialog(null);
        ((RadioButton) age.findViewById(ResourceUtils.getResourceId(demo, "rb_between_age"))).setChecked(true);
        clickText(age, "g1_sdk_dialog_confirm_btn_text");
        // Choosing the middle age band opens a second dialog for the parents' consent.
        Dialog parents = newDialog(age);
        assertNull(login.code);
        clickText(parents, "g1_sdk_yes");
        assertEquals("auto login " + login.params, 1, login.await());
    }

    @Test
    public void noAgeDialogOutsideKorea() throws Exception {
        DemoTestSupport.startServer();
        StubServer.setKoreanAgeLevel("18");
        RiverDemoActivity demo = startDemo();
        api(demo).sqSDKSetLocalLanguage(demo, 2); // en-US
        assertEquals(1, startAutoLogin(demo).await());
        // The same level of 18 with en-US finishes the login without any age dialog.
        assertEquals(0, shownWith("rg_age"));
    }
}
