package com.lanrato.riversdk.demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.TextView;

import com.lanrato.riversdk.R;
import com.lanrato.riversdk.core.api.RiverSDKBaseApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.cloudsettings.SDKCloudSettingsMgr;
import com.lanrato.riversdk.core.igniter.IgniterManager;
import com.lanrato.riversdk.core.init.InitIgniterManager;
import com.lanrato.riversdk.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.BindException;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Shared by the job tests: starts the stand-in server once, builds the demo game's Activity under
 * Robolectric (the manifest names RiverDemoApplication, so the SDK starts as in a game), waits for
 * the SDK's init callback and the init work after it, and captures callbacks. Tests using it run
 * with the default @Config (no application override). Background work runs on real threads: waits
 * poll while idling the main looper.
 */
public final class DemoTestSupport {

    public static final long WAIT_MILLIS = 30_000;

    private DemoTestSupport() {
    }

    /** Starts the stand-in server on 127.0.0.1:18080 unless one is already listening there. */
    public static void startServer() throws Exception {
        try {
            StubServer.start();
        } catch (BindException alreadyRunning) {
            // started by another Robolectric sandbox (its own copy of StubServer): use that one
        }
    }

    /** Init tasks that may still run after the game's callback; startDemo waits for them too. */
    private static final String[] LATE_TASKS = {"CloudSettingsInitTask", "OtherInitTask", "FpInitTask",
            "GlobalSDKOnCreate", "GlobalSDKOnResume"};

    /**
     * Builds the demo Activity (created, started, resumed), waits for its init callback and for the
     * init tasks that run after it to finish.
     */
    public static RiverDemoActivity startDemo() throws Exception {
        startServer();
        signInstalledPackage();
        final RiverDemoActivity activity = Robolectric.buildActivity(RiverDemoActivity.class).setup().get();
        if (waitForScreen(activity, "init:") == null) {
            throw new AssertionError("no init callback within " + WAIT_MILLIS + " ms; screen shows: "
                    + screen(activity));
        }
        final IgniterManager igniter = InitIgniterManager.getInstance().getIgniterManager();
        String running = waitFor(() -> {
            for (String name : LATE_TASKS) {
                if (igniter.findTaskByTaskName(name) != null) {
                    return null;
                }
            }
            return "none";
        });
        if (running == null) {
            throw new AssertionError("init tasks still unfinished after " + WAIT_MILLIS + " ms");
        }
        // the cloud settings (sdk/startup) are requested by CloudSettingsInitTask and stored on arrival
        if (waitFor(() -> "unset".equals(SDKCloudSettingsMgr.INSTANCE.getStringSettings(activity,
                "RIVERSDK_SDK_USE_PARAMS_ENCRYPT", "unset")) ? null : "stored") == null) {
            throw new AssertionError("cloud settings not stored within " + WAIT_MILLIS + " ms");
        }
        return activity;
    }

    /** An installed app is signed; Robolectric's package has no certificate unless given one. */
    public static void signInstalledPackage() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        if (info.signatures == null) {
            info.signatures = new Signature[] {new Signature("0123456789abcdef")};
        }
    }

    /** The API object the demo Activity got from RiverSDKTransfer and forwards to. */
    public static RiverSDKBaseApi api(RiverDemoActivity activity) throws Exception {
        Field field = RiverDemoActivity.class.getDeclaredField("riverSDKApi");
        field.setAccessible(true);
        return (RiverSDKBaseApi) field.get(activity);
    }

    /** What tv_account shows: "<call>: <code> <map>" for the last callback. */
    public static String screen(RiverDemoActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_account)).getText().toString();
    }

    /** Idles the main looper until tv_account starts with the prefix; null when it doesn't in time. */
    public static String waitForScreen(final RiverDemoActivity activity, final String prefix) throws Exception {
        return waitFor(() -> screen(activity).startsWith(prefix) ? screen(activity) : null);
    }

    /** Idles the main looper until the condition gives a non-null value; null when it doesn't in time. */
    public static <T> T waitFor(Callable<T> condition) throws Exception {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null || System.currentTimeMillis() > end) {
                return value;
            }
            Thread.sleep(20);
        }
    }

    /** An SDKCallback that keeps the first (code, map) it gets. */
    public static final class Captor extends SDKCallback {
        public volatile Integer code;
        public volatile Map<String, String> params;

        @Override
        public void onResult(int statusCode, Map<String, String> params) {
            if (code == null) {
                this.params = params;
                this.code = statusCode;
            }
        }

        /** Waits (idling the main looper) for the callback; returns its code, fails when none came. */
        public int await() throws Exception {
            Integer result = waitFor(() -> code);
            if (result == null) {
                throw new AssertionError("no callback within " + WAIT_MILLIS + " ms");
            }
            return result;
        }
    }
}
