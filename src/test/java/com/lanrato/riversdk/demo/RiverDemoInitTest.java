/*
 * Runs the demo Activity's init against the stub server while a listener records the name of each
 * igniter task that finishes. It then checks the init line on screen and that all eight named
 * tasks finished. It also checks that a cloud setting served by sdk/startup was stored. The
 * listener is registered before startDemo so that no task finishing during init is missed. It is
 * removed in finally because the igniter manager is shared through getInstance.
 */
package com.lanrato.riversdk.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanrato.riversdk.core.cloudsettings.SDKCloudSettingsMgr;
import com.lanrato.riversdk.core.igniter.IgniterManager;
import com.lanrato.riversdk.core.igniter.OnTaskExecuteListener;
import com.lanrato.riversdk.core.init.InitIgniterManager;
import com.lanrato.riversdk.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The init job as a game runs it: the demo Activity calls sqSDKInit against the stand-in server,
 * the whole igniter graph runs, the game's callback gets (1, its parameters), and the Activity's
 * onCreate/onResume tasks run after it.
 */
@RunWith(RobolectricTestRunner.class)
public class RiverDemoInitTest {

    @Test
    public void initFromDemoActivityRunsTheGraphAndAnswersTheGame() throws Exception {
        // A synchronized set, since tasks may finish on threads other than the test's.
        final Set<String> finished = Collections.synchronizedSet(new HashSet<String>());
        IgniterManager igniter = InitIgniterManager.getInstance().getIgniterManager();
        OnTaskExecuteListener recorder = task -> finished.add(task.getTaskName());
        igniter.registerTaskExecuteListener(recorder);
        try {
            RiverDemoActivity activity = DemoTestSupport.startDemo();

            String screen = DemoTestSupport.screen(activity);
            assertTrue(screen, screen.startsWith("init: 1 {"));
            // For device and pid, only the key is checked, because their values differ between
            // runs.
            for (String entry : Arrays.asList("packageName=" + activity.getPackageName(), "gid=9001",
                    "ptCode=global", "channelId=googlePlay", "device=", "pid=")) {
                assertTrue(screen, screen.contains(entry));
            }

            final List<String> graph = Arrays.asList("InitSDKParamsTask", "ADPluginInitTask",
                    "NetReqEncryptedInitTask", "CloudSettingsInitTask", "OtherInitTask", "CallbackTask",
                    "GlobalSDKOnCreate", "GlobalSDKOnResume");
            // Polls rather than checking once, because the onCreate and onResume tasks may finish
            // after the init line has already appeared.
            assertNotNull("finished: " + finished,
                    DemoTestSupport.waitFor(() -> finished.containsAll(graph) ? "all" : null));
            // the cloud settings came from the stand-in server's sdk/startup and were taken
            assertTrue(StubServer.handledPaths().contains("sdk/startup"));
            assertEquals("1", SDKCloudSettingsMgr.INSTANCE.getStringSettings(activity,
                    "RIVERSDK_SDK_USE_PARAMS_ENCRYPT", ""));
        } finally {
            igniter.unregisterTaskExecuteListener(recorder);
        }
    }
}
