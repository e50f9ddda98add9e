package com.lanrato.riversdk.harness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrato.riversdk.R;
import com.lanrato.riversdk.demo.RiverDemoActivity;
import com.lanrato.riversdk.demo.RiverDemoApplication;
import com.lanrato.riversdk.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Not part of the project's test suite (lives outside src/test): the program's start. Starts the
 * stand-in server on 127.0.0.1:18080, builds the demo game's launcher Activity under Robolectric
 * (its Application forwarding to the SDK), waits for the SDK's init callback, asks for an auto
 * login, and prints what the screen shows after each step and which server endpoints were called.
 * Run: scripts/run-harness.sh   (javac + java + JUnitCore)   or   mvn -Pharness test   (surefire)
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = RiverDemoApplication.class)
public class DemoActivityHarness {

    private static final long WAIT_MILLIS = 30_000;

    @Before
    public void startServer() throws Exception {
        StubServer.start();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void runDemo() throws Exception {
        // an installed app is signed; Robolectric's package has no certificate unless given one
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        if (info.signatures == null) {
            info.signatures = new Signature[] {new Signature("0123456789abcdef")};
        }
        RiverDemoActivity activity = Robolectric.buildActivity(RiverDemoActivity.class).setup().get();
        TextView account = activity.findViewById(R.id.tv_account);

        String init = waitForResult(account, "init:");
        System.out.println("[harness] init callback: " + (init == null ? "none within " + WAIT_MILLIS + " ms" : init));
        System.out.println("[harness] screen:");
        dump(activity.getWindow().getDecorView(), "  ");

        activity.findViewById(R.id.btn_auto_login).performClick();
        String login = waitForResult(account, "auto login:");
        System.out.println("[harness] auto login callback: "
                + (login == null ? "none within " + WAIT_MILLIS + " ms" : login));
        System.out.println("[harness] tv_account now shows: " + account.getText());

        System.out.println("[harness] stand-in server answered: " + StubServer.handledPaths());
    }

    /** Runs the main looper until tv_account shows a result starting with the prefix, or gives up. */
    private static String waitForResult(TextView account, String prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            String text = account.getText().toString();
            if (text.startsWith(prefix)) {
                return text;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            String kind = v instanceof EditText ? "field" : v instanceof Button ? "button" : "text";
            String value = ((TextView) v).getText().toString();
            if (value.isEmpty() && ((TextView) v).getHint() != null) {
                value = "(" + ((TextView) v).getHint() + ")";
            }
            System.out.println(indent + "[" + kind + "] " + value);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent);
            }
        }
    }
}
