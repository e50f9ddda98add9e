/*
 * Drives the SDK's account calls through the demo Activity's API object under Robolectric and
 * checks each callback's code and map against the paths the local StubServer has handled. Each
 * test builds the demo with DemoTestSupport.startDemo and makes a fresh Captor for each call, then
 * waits for that call's first callback. Sign-in Activities the SDK starts for a result are played
 * by hand. The @Before restarts the server so no account carries over, and the @After destroys the
 * shared float view and clears GlobalLoginManager's static loginManager so the next test picks its
 * login mode again. Static helpers find views by resource name, type into them or click them, and
 * idle the main looper after each click.
 */
package com.lanrato.riversdk.demo;

import static com.lanrato.riversdk.demo.DemoTestSupport.api;
import static com.lanrato.riversdk.demo.DemoTestSupport.startDemo;
import static com.lanrato.riversdk.demo.DemoTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.api.RiverSDKBaseApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.functions.googleplay.login.GoogleActivity;
import com.lanrato.riversdk.global.dialog.CommonDialog;
import com.lanrato.riversdk.global.login.manager.GlobalLoginManager;
import com.lanrato.riversdk.global.login.view.GlobalVerifyCodeDialog;
import com.lanrato.riversdk.global.login.view.platform.EmailAuthorizedLoginBtn;
import com.lanrato.riversdk.global.utils.RouterUtils;
import com.lanrato.riversdk.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/**
 * The account jobs as the demo game calls them (RiverSDKBaseApi from RiverDemoActivity), against
 * the stand-in server and the sign-in stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /** Each test starts with a server that knows no account (guests are keyed by the device). */
    @Before
    public void freshServer() throws Exception {
        // startServer swallows a BindException, so without this stop a server already listening,
        // with the accounts of earlier tests, would stay in use.
        StubServer.stop();
        DemoTestSupport.startServer();
    }

    /** Lets the SDK's one-second fast-click guard pass (it reads the wall clock). */
    static void pastFastClickGuard() throws InterruptedException {
        // 1100 ms is the one-second guard plus a 100 ms margin. Idling Robolectric's looper does
        // not move the wall clock, so only a real sleep gets past the guard.
        Thread.sleep(1100);
    }

    /**
     * Sleeps past the click guard, calls sqSDKAutoLogin and fails unless the first callback code
     * is 1. It returns the captor so callers can read params such as userId.
     */
    static DemoTestSupport.Captor autoLogin(RiverDemoActivity demo) throws Exception {
        pastFastClickGuard();
        DemoTestSupport.Captor captor = new DemoTestSupport.Captor();
        api(demo).sqSDKAutoLogin(demo, captor);
        // The params are put in the message so a wrong code shows what the SDK answered.
        assertEquals("auto login " + captor.params, 1, captor.await());
        return captor;
    }

    /**
     * Plays the Google sign-in stand-in: runs the GoogleActivity the SDK started for a result,
     * hands its sign-in intent back as accepted, and gives GoogleActivity's result to the game's
     * Activity (which forwards it to the SDK).
     */
    static void playGoogleActivity(RiverDemoActivity demo) throws Exception {
        // getNextStartedActivityForResult takes the request off the shadow's queue, so each call
        // of this helper handles exactly one started Activity. That is why the Google tests call
        // it twice, once for sign-out and once for sign-in.
        ShadowActivity.IntentForResult started = waitFor(() -> shadowOf(demo).getNextStartedActivityForResult());
        assertNotNull("GoogleActivity not started", started);
        assertEquals(GoogleActivity.class.getName(), started.intent.getComponent().getClassName());
        // Building GoogleActivity with the SDK's own intent carries over its extras; setup runs it
        // through create, start and resume.
        GoogleActivity google = Robolectric.buildActivity(GoogleActivity.class, started.intent).setup().get();
        // Runs work GoogleActivity posted to the main thread before checking what it started.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult signIn = shadowOf(google).getNextStartedActivityForResult();
        // When GoogleActivity started nothing for a result, no sign-in answer is fed to it and
        // only its own result is passed on.
        if (signIn != null) {
            // The sign-in request intent is handed back as its own result data with RESULT_OK.
            shadowOf(google).receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent);
        }
        // waitFor gives null on timeout, so this fails unless GoogleActivity finished within
        // WAIT_MILLIS. Its result code and intent are read only after that.
        assertTrue("GoogleActivity still open", waitFor(() -> google.isFinishing() ? Boolean.TRUE : null) != null);
        // Replying with the intent of the original request lets the shadow match the request code
        // the SDK used when it started GoogleActivity.
        shadowOf(demo).receiveResult(started.intent, shadowOf(google).getResultCode(), shadowOf(google).getResultIntent());
    }

    /**
     * The game's Activity of a test is gone afterwards: its float view goes with it (as
     * GlobalSDKApi.onDestroy does), and a later test gets the login mode that its own cloud
     * settings name, as a new process would.
     */
    @After
    public void afterTheGame() throws Exception {
        // The float view manager is reached through the RouterUtils.INSTANCE singleton, so it
        // outlives the test's Activity unless destroyed here.
        RouterUtils.INSTANCE.getUIAdapter().getFloatViewManager().destroy();
        forgetLoginMode();
    }

    /**
     * Passing null as the target of Field.set works only because loginManager is static; nulling
     * it drops the cached manager for every later caller.
     */
    static void forgetLoginMode() throws Exception {
        Field loginManager = GlobalLoginManager.class.getDeclaredField("loginManager");
        loginManager.setAccessible(true);
        loginManager.set(null, null);
    }

    /** The login page the SDK started from the game's Activity, created and shown. */
    static Activity startLoginPage(RiverDemoActivity demo) throws Exception {
        // This does the same lookup as playGoogleActivity but for SDKLoginActivity. The page is
        // built by hand because Robolectric does not launch started Activities itself.
        ShadowActivity.IntentForResult started = waitFor(() -> shadowOf(demo).getNextStartedActivityForResult());
        assertNotNull("login page not started", started);
        assertEquals(SDKLoginActivity.class.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(SDKLoginActivity.class, started.intent).setup().get();
    }

    /**
     * The view is found by its resource name through ResourceUtils. The assertion names the id, so
     * a renamed id fails with that name. The text is set directly, with no key events.
     */
    static void type(Activity activity, String idName, String text) {
        TextView view = activity.findViewById(ResourceUtils.getResourceId(activity, idName));
        assertNotNull(idName, view);
        view.setText(text);
    }

    /**
     * For a dialog the id is resolved against the dialog's context.
     */
    static void type(Dialog dialog, String idName, String text) {
        TextView view = dialog.findViewById(ResourceUtils.getResourceId(dialog.getContext(), idName));
        assertNotNull(idName, view);
        view.setText(text);
    }

    /**
     * Looks up the view by its name in the dialog, then delegates to the View overload.
     */
    static void click(Dialog dialog, String idName) {
        click(dialog.findViewById(ResourceUtils.getResourceId(dialog.getContext(), idName)), idName);
    }

    /**
     * Looks up the view by its name in the Activity, then delegates to the View overload.
     */
    static void click(Activity activity, String idName) {
        click(activity.findViewById(ResourceUtils.getResourceId(activity, idName)), idName);
    }

    /**
     * performClick runs the listener at once, and idle then runs what it posted to the main
     * thread, such as toasts and dialogs. Results from network work on real threads still need
     * waitFor.
     */
    static void click(View view, String idName) {
        assertNotNull(idName, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---------------------------------------------------------------- one test a job

    @Test
    public void autoLoginLogsANewDeviceInAsGuestAndReusesTheAccount() throws Exception {
        RiverDemoActivity demo = startDemo();
        RiverSDKBaseApi api = api(demo);
        // The server was just restarted, so no session exists yet.
        assertFalse(api.sqSDKhasLogin());

        Map<String, String> first = autoLogin(demo).params;
        assertFalse(first.get("userId").isEmpty());
        assertFalse(first.get("sign").isEmpty());
        assertEquals("demo", first.get("gameCode"));
        // The type is compared through UserType's toString, with the enum name spelled as it
        // stands.
        assertEquals(UserType.ANYNOMOUS_TYPE.toString(), first.get("userType"));
        assertTrue(api.sqSDKhasLogin());
        // handledPaths lists the request paths the server answered, which proves the login went
        // over the network.
        assertTrue(StubServer.handledPaths().contains("direct_login"));

        // The server keys guests by device, so a second auto login on the same device must return
        // the same userId.
        Map<String, String> second = autoLogin(demo).params;
        assertEquals(first.get("userId"), second.get("userId"));
    }

    @Test
    public void logoutAnswersNotLoggedInAndThenLogsTheGuestOut() throws Exception {
        RiverDemoActivity demo = startDemo();
        RiverSDKBaseApi api = api(demo);
        DemoTestSupport.Captor notLoggedIn = new DemoTestSupport.Captor();
        // Logging out before any login is expected to answer code 0 with a non-empty msg.
        api.sqSDKLogout(demo, notLoggedIn);
        assertEquals(0, notLoggedIn.await());
        assertFalse(notLoggedIn.params.get("msg").isEmpty());

        autoLogin(demo);
        DemoTestSupport.Captor logout = new DemoTestSupport.Captor();
        // This overload takes the user type to log out. The test expects an empty cachedLoginTypes
        // string and no login state afterwards.
        api.sqSDKLogout(demo, UserType.ANYNOMOUS_TYPE, logout);
        assertEquals("logout " + logout.params, 1, logout.await());
        assertEquals("no login type stays cached", "", logout.params.get("cachedLoginTypes"));
        assertFalse(api.sqSDKhasLogin());
    }

    @Test
    public void platformLoginWithGoogleSwitchesFromTheGuestToTheGoogleAccount() throws Exception {
        RiverDemoActivity demo = startDemo();
        RiverSDKBaseApi api = api(demo);
        String guest = autoLogin(demo).params.get("userId");

        DemoTestSupport.Captor google = new DemoTestSupport.Captor();
        api.sqSDKPlatformLogin(demo, UserType.GOOGLE_TYPE, google);
        // The SDK starts GoogleActivity twice in a row, so each start needs its own play.
        playGoogleActivity(demo); // sign-out of the previous Google session
        playGoogleActivity(demo); // sign-in
        assertEquals("google login " + google.params, 1, google.await());
        // The Google account is a different user from the guest logged in just before.
        assertNotEquals(guest, google.params.get("userId"));
        assertEquals(UserType.GOOGLE_TYPE.toString(), google.params.get("userType"));
        assertTrue(StubServer.handledPaths().contains("google/sdk_login"));
    }

    @Test
    public void backingOutOfGoogleSignInIsAUserCancel() throws Exception {
        RiverDemoActivity demo = startDemo();
        RiverSDKBaseApi api = api(demo);
        autoLogin(demo);

        DemoTestSupport.Captor google = new DemoTestSupport.Captor();
        api.sqSDKPlatformLogin(demo, UserType.GOOGLE_TYPE, google);
        playGoogleActivity(demo); // sign-out of the previous Google session
        // After the sign-out step, the sign-in request is answered RESULT_CANCELED with no data,
        // straight to the demo, without building GoogleActivity. The test expects code -1.
        ShadowActivity.IntentForResult signIn = waitFor(() -> shadowOf(demo).getNextStartedActivityForResult());
        assertNotNull("GoogleActivity not started", signIn);
        shadowOf(demo).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        assertEquals("google login " + google.params, -1, google.await());
    }

    @Test
    public void platformLoginWithFacebookAndAsGuest() throws Exception {
        RiverDemoActivity demo = startDemo();
        RiverSDKBaseApi api = api(demo);
        DemoTestSupport.Captor facebook = new DemoTestSupport.Captor();
        // No Activity is played for Facebook; the callback comes without one and carries
        // is_fb_bind "1".
        api.sqSDKPlatformLogin(demo, UserType.FACEBOOK_TYPE, facebook);
        assertEquals("facebook login " + facebook.params, 1, facebook.await());
        assertEquals("1", facebook.params.get("is_fb_bind"));

        DemoTestSupport.Captor guest = new DemoTestSupport.Captor();
        // Calling platform login with the guest type after Facebook gives a different userId.
        api.sqSDKPlatformLogin(demo, UserType.ANYNOMOUS_TYPE, guest);
        assertEquals("guest login " + guest.params, 1, guest.await());
        assertNotEquals(facebook.params.get("userId"), guest.params.get("userId"));
    }

    @Test
    public void platformLoginOfATypeWhoseModuleIsMissingIsUnsupported() throws Exception {
        RiverDemoActivity demo = startDemo();
        DemoTestSupport.Captor line = new DemoTestSupport.Captor();
        // LINE_TYPE is expected to fail with code 0 and a msg containing "Unsupported".
        api(demo).sqSDKPlatformLogin(demo, UserType.LINE_TYPE, line);
        assertEquals(0, line.await());
        assertTrue(line.params.get("msg").contains("Unsupported"));
    }

    @Test
    public void bindAndUnbindFacebookGiveTheServersBindFlags() throws Exception {
        RiverDemoActivity demo = startDemo();
        RiverSDKBaseApi api = api(demo);
        autoLogin(demo);

        DemoTestSupport.Captor bind = new DemoTestSupport.Captor();
        // Binding to the auto-logged-in guest returns both bind flags as the strings "1" and "0".
        api.sqSDKBindPlatform(demo, UserType.FACEBOOK_TYPE, bind);
        assertEquals("bind " + bind.params, 1, bind.await());
        assertEquals("1", bind.params.get("IS_BIND_FB"));
        assertEquals("0", bind.params.get("IS_BIND_GP"));

        DemoTestSupport.Captor unbind = new DemoTestSupport.Captor();
        // Unbinding the same type on the same account flips IS_BIND_FB back to "0".
        api.sqSDKUnbindPlatform(demo, UserType.FACEBOOK_TYPE, unbind);
        assertEquals("unbind " + unbind.params, 1, unbind.await());
        assertEquals("0", unbind.params.get("IS_BIND_FB"));
    }

    @Test
    public void bindGoogleGivesTheFlagAndGoogleLoginThenReachesTheSameAccount() throws Exception {
        RiverDemoActivity demo = startDemo();
        RiverSDKBaseApi api = api(demo);
        String guest = autoLogin(demo).params.get("userId");
        DemoTestSupport.Captor bind = new DemoTestSupport.Captor();
        // Google is bound to the guest account here, with the same two Activity plays as a Google
        // login.
        api.sqSDKBindPlatform(demo, UserType.GOOGLE_TYPE, bind);
        playGoogleActivity(demo); // sign-out
        playGoogleActivity(demo); // sign-in
        assertEquals("bind " + bind.params, 1, bind.await());
        assertEquals("1", bind.params.get("IS_BIND_GP"));

        DemoTestSupport.Captor google = new DemoTestSupport.Captor();
        api.sqSDKPlatformLogin(demo, UserType.GOOGLE_TYPE, google);
        playGoogleActivity(demo);
        playGoogleActivity(demo);
        assertEquals("google login " + google.params, 1, google.await());
        // The later Google login reaches the guest's userId, showing the bind attached the Google
        // account to that user, and reports is_gp_bind "1".
        assertEquals(guest, google.params.get("userId"));
        assertEquals("1", google.params.get("is_gp_bind"));
    }

    @Test
    public void bindingAGoogleAccountOfAnotherUserIsRefusedWithTheServersMessage() throws Exception {
        RiverDemoActivity demo = startDemo();
        RiverSDKBaseApi api = api(demo);
        DemoTestSupport.Captor google = new DemoTestSupport.Captor();
        // The first Google login makes a user that owns the Google account. Switching to the guest
        // below leaves that Google account bound to another user.
        api.sqSDKPlatformLogin(demo, UserType.GOOGLE_TYPE, google);
        playGoogleActivity(demo);
        playGoogleActivity(demo);
        assertEquals("google login " + google.params, 1, google.await());
        DemoTestSupport.Captor guest = new DemoTestSupport.Captor();
        api.sqSDKPlatformLogin(demo, UserType.ANYNOMOUS_TYPE, guest);
        assertEquals(1, guest.await());

        DemoTestSupport.Captor bind = new DemoTestSupport.Captor();
        api.sqSDKBindPlatform(demo, UserType.GOOGLE_TYPE, bind);
        playGoogleActivity(demo);
        playGoogleActivity(demo);
        assertEquals(0, bind.await());
        // The server's msg is used as the assertion message, so a failure shows the whole text.
        assertTrue(bind.params.get("msg"), bind.params.get("msg").contains("bound to another user"));
    }

    @Test
    public void autoLoginAfterTheServerSessionIsGoneSignsInWithGoogleAgain() throws Exception {
        RiverDemoActivity demo = startDemo();
        RiverSDKBaseApi api = api(demo);
        DemoTestSupport.Captor google = new DemoTestSupport.Captor();
        api.sqSDKPlatformLogin(demo, UserType.GOOGLE_TYPE, google);
        playGoogleActivity(demo);
        playGoogleActivity(demo);
        assertEquals("google login " + google.params, 1, google.await());

        // A restart drops the server's sessions while the SDK keeps its saved login.
        StubServer.stop(); // a server that forgot every session
        StubServer.start();
        // The earlier Google login counted as a click, so the guard must pass again.
        pastFastClickGuard();
        DemoTestSupport.Captor again = new DemoTestSupport.Captor();
        api.sqSDKAutoLogin(demo, again);
        // Only one GoogleActivity is played here, against two for a platform login. The test
        // expects auto_login_v2 to be tried first and then google/sdk_login.
        playGoogleActivity(demo); // the saved Google type signs in again
        assertEquals("auto login " + again.params, 1, again.await());
        assertEquals(UserType.GOOGLE_TYPE.toString(), again.params.get("userType"));
        assertTrue(StubServer.handledPaths().contains("auto_login_v2/sdk_login"));
        assertTrue(StubServer.handledPaths().contains("google/sdk_login"));
    }

    @Test
    public void reportServerAndCreateCharacterReachTheServerAndGameButtonsFollow() throws Exception {
        RiverDemoActivity demo = startDemo();
        RiverSDKBaseApi api = api(demo);
        autoLogin(demo);

        // Both reports give no callback, so the test polls until all three server paths have been
        // handled.
        api.sqSDKReportCreateCharacterCode(demo, "s1", "r1", "Hero");
        Bundle role = new Bundle();
        role.putString("serverCode", "s1");
        role.putString("roleId", "r1");
        role.putString("roleName", "Hero");
        role.putString("roleLevel", "3");
        api.sqSDKReportServerCode(demo, role);
        assertNotNull(waitFor(() -> StubServer.handledPaths().contains("add_server")
                && StubServer.handledPaths().contains("create_character")
                && StubServer.handledPaths().contains("sdkInit/enterServer") ? Boolean.TRUE : null));

        // the SDK empties the map it hands over once the call returns: the game reads it in the call
        final String[] buttons = new String[1];
        api.sqSDKGetButtonList(demo, new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> params) {
                buttons[0] = statusCode + " " + params;
            }
        });
        // idleFor moves the looper clock 3 seconds ahead so delayed posts also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull("no game buttons", waitFor(() -> buttons[0]));
        // The string starts with the code 1 followed by the map's text. It must start with the
        // list entry and name the page/daily_gift button.
        assertTrue(buttons[0], buttons[0].startsWith("1 {list=[") && buttons[0].contains("page/daily_gift"));
    }

    @Test
    public void loginViewRegistersAnAccountAndLogsInWithIt() throws Exception {
        // The mode is set before startDemo so the SDK's start-up settings carry the account login
        // mode. forgetLoginMode below clears the cached login manager so that mode is used.
        StubServer.setUserMode("1"); // the account login mode
        RiverDemoActivity demo = startDemo();
        forgetLoginMode();
        RiverSDKBaseApi api = api(demo);

        DemoTestSupport.Captor registered = new DemoTestSupport.Captor();
        api.sqSDKPresentLoginView(demo, registered);
        Activity page = startLoginPage(demo);
        // With both fields empty, the page is expected to toast g1_sdk_enter_account_text and send
        // no login request.
        type(page, "et_account", "");
        type(page, "et_password", "");
        click(page, "btn_login");
        assertEquals(ResourceUtils.getString(page, "g1_sdk_enter_account_text"), ShadowToast.getTextOfLatestToast());
        assertFalse(StubServer.handledPaths().contains("login/sdk_login"));

        // tv_register switches the same page to the registration form with its confirm field.
        click(page, "tv_register");
        type(page, "et_account", "player1");
        type(page, "et_password", "Secret123");
        type(page, "et_confirm_password", "Secret123");
        click(page, "btn_register");
        // Registration answers on the captor given to sqSDKPresentLoginView.
        assertEquals("register " + registered.params, 1, registered.await());
        String userId = registered.params.get("userId");

        DemoTestSupport.Captor login = new DemoTestSupport.Captor();
        api.sqSDKPresentLoginView(demo, login);
        page = startLoginPage(demo);
        type(page, "et_account", "player1");
        type(page, "et_password", "wrong");
        click(page, "btn_login");
        // A wrong password shows up as a toast containing the server's message, with no callback.
        assertNotNull(waitFor(() -> {
            CharSequence toast = ShadowToast.getTextOfLatestToast();
            return toast != null && toast.toString().contains("wrong password") ? toast : null;
        }));
        // The code field is read directly, because await would wait the full timeout and then
        // fail.
        assertEquals(null, login.code);
        type(page, "et_password", "Secret123");
        click(page, "btn_login");
        assertEquals("login " + login.params, 1, login.await());
        assertEquals(userId, login.params.get("userId"));
    }

    @Test
    public void emailCodeLoginFromTheLoginPageCreatesTheAccountOfTheAddressAndSendsThePushToken() throws Exception {
        RiverDemoActivity demo = startDemo();
        DemoTestSupport.Captor login = new DemoTestSupport.Captor();
        api(demo).sqSDKPresentLoginView(demo, login);
        Activity page = startLoginPage(demo);
        // The email button is found by its class among the children of ll_login_buttons. If
        // several match, the last one is kept, and if none match, click fails on null.
        ViewGroup buttons = page.findViewById(ResourceUtils.getResourceId(page, "ll_login_buttons"));
        View emailButton = null;
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (buttons.getChildAt(i) instanceof EmailAuthorizedLoginBtn) {
                emailButton = buttons.getChildAt(i);
            }
        }
        click(emailButton, "email login button");
        Dialog form = ShadowDialog.getLatestDialog();
        // An address whose domain has no dot is expected to be rejected on the device with
        // g1_sdk_email_error_tip, before any send_ebl request.
        type(form, "et_account", "player@example");
        click(form, "btn_login");
        assertEquals(ResourceUtils.getString(page, "g1_sdk_email_error_tip"), ShadowToast.getTextOfLatestToast());
        assertFalse(StubServer.handledPaths().contains("email_login/send_ebl"));

        type(form, "et_account", "player@example.com");
        click(form, "btn_login");
        // The verification dialog appears only after the server answers, so the test polls for it.
        Dialog codeDialog = waitFor(() -> ShadowDialog.getLatestDialog() instanceof GlobalVerifyCodeDialog
                ? ShadowDialog.getLatestDialog() : null);
        assertNotNull("no code dialog; toast: " + ShadowToast.getTextOfLatestToast(), codeDialog);
        // The privacy box is ticked before the code is sent.
        click(codeDialog, "iv_agree_privacy");
        type(codeDialog, "et_verify_code", "wrong");
        click(codeDialog, "btn_login");
        assertNotNull(waitFor(() -> {
            CharSequence toast = ShadowToast.getTextOfLatestToast();
            return toast != null && toast.toString().contains("wrong verification code") ? toast : null;
        }));
        // sentCode returns the code the server issued for this address.
        type(codeDialog, "et_verify_code", StubServer.sentCode("player@example.com"));
        click(codeDialog, "btn_login");
        // no account uses the address yet: the SDK asks, and creates it on confirm
        Dialog create = waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog ? ShadowDialog.getLatestDialog() : null);
        assertNotNull("no create-account prompt: " + ShadowDialog.getLatestDialog(), create);
        click(create, "btn_dialog_confirm");
        assertEquals("email login " + login.params, 1, login.await());
        assertEquals("EMAIL_TYPE", login.params.get("userType"));
        // The logged-in address is read from the UserInformation singleton.
        assertEquals("player@example.com", UserInformation.getInstance().getLoginAccount());
        // The token upload follows the login on another thread, so the test polls for its path.
        assertNotNull("push token not uploaded",
                waitFor(() -> StubServer.handledPaths().contains("game_message/collect_token") ? "sent" : null));
    }
}
