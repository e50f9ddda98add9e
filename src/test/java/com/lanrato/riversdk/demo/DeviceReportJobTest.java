package com.lanrato.riversdk.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanrato.riversdk.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

/**
 * Device reports at start (the stand-in server's sdkFpConfig is on): the fingerprint and risk
 * reports (V3-encrypted) and the environment report reach the server with the device signals;
 * the licence check (the stand-in licence server refuses) and SafetyNet give their tracked events.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceReportJobTest {

    private static Map<String, String> received(String path) throws Exception {
        return DemoTestSupport.waitFor(() -> {
            Map<String, String> params = StubServer.receivedParams(path);
            return params.isEmpty() ? null : params;
        });
    }

    @Test
    public void reportsReachTheServerWithTheDeviceSignals() throws Exception {
        ShadowLog.stream = System.out;
        com.lanrato.riversdk.common.log.LogHelper.saveLogMode(org.robolectric.RuntimeEnvironment.getApplication(), 1);
        // the first start stores the cloud settings (sdkFpConfig on); the game's next start reads them
        DemoTestSupport.startDemo();
        DemoTestSupport.startDemo();

        Map<String, String> fp = received("dm/fp");
        assertNotNull(StubServer.handledPaths().toString(), fp);
        assertFalse(fp.get("clientFp").isEmpty());
        assertNotNull(fp.get("fp_model"));
        assertEquals("1.0.1", fp.get("peninkSdkVersion"));

        Map<String, String> rs = received("dm/rs");
        assertNotNull(StubServer.handledPaths().toString(), rs);
        assertEquals(fp.get("clientFp"), rs.get("clientFp"));
        assertFalse("server token from dm/fp", rs.get("serverToken").isEmpty());
        assertTrue(rs.get("integrityToken"), rs.get("integrityToken").startsWith("stand-in-integrity:"));
        assertTrue(rs.get("integrityToken").endsWith(":" + rs.get("nonce")));
        assertNotNull(rs.get("riskEmulator"));

        Map<String, String> hw = received("hardware/report");
        assertNotNull(hw);
        assertFalse(hw.get("phoneModel").isEmpty());
        assertNotNull(hw.get("isEmulator"));
        assertNotNull(hw.get("isRoot"));

        assertNotNull("environment verdicts", TrackingJobTest.logged("AppsFlyerLib", "logEvent custom_sdk_func", "deviceLegality"));
        // the licence stand-in refuses: reported as isAllow 0
        assertNotNull("licence", TrackingJobTest.logged("AppsFlyerLib", "logEvent custom_sdk_statistics {play_licensing=",
                "\"isAllow\":\"0\""));
        assertNotNull("SafetyNet", TrackingJobTest.logged("AppsFlyerLib", "logEvent custom_sdk_statistics {safetynet_attestation=", "ctsProfileMatch"));
    }
}
