package com.lanrato.riversdk.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lanrato.riversdk.common.utils.ApplicationPrefUtils;
import com.lanrato.riversdk.core.penink.SDKFingerprintMgr;
import com.lanrato.riversdk.global.shield.GlobalEnvReportTask;
import com.lanrato.riversdk.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Device reports at start (the stand-in server's sdkFpConfig is on): the fingerprint and risk
 * reports (V3-encrypted) and the environment report reach the server with the device signals;
 * the licence check (the stand-in licence server refuses) and SafetyNet give their tracked events.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceReportJobTest {

    /**
     * SDKFingerprintMgr is an object: fingerprints made by an earlier test stay in its memory fields
     * while this test's app storage is empty. Back to "not read from storage yet", as in a new process.
     */
    @Before
    public void forgetFingerprintsOfEarlierTests() throws Exception {
        for (String name : new String[] {"clientFp", "serverFp", "fpByPenInkVersion"}) {
            Field field = SDKFingerprintMgr.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, "");
        }
        Field timestamp = SDKFingerprintMgr.class.getDeclaredField("fpGeneratedTimestamp");
        timestamp.setAccessible(true);
        timestamp.set(null, -1L);
    }

    private static Map<String, String> received(String path) throws Exception {
        return DemoTestSupport.waitFor(() -> {
            Map<String, String> params = StubServer.receivedParams(path);
            return params.isEmpty() ? null : params;
        });
    }

    @Test
    public void reportsReachTheServerWithTheDeviceSignals() throws Exception {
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

    private static int count(String path) {
        int n = 0;
        for (String handled : StubServer.handledPaths()) {
            if (handled.equals(path)) {
                n++;
            }
        }
        return n;
    }

    /** sdkFpConfig "1": the fingerprint is made once; a later start keeps it and sends only the risk report. */
    @Test
    public void laterStartKeepsTheFingerprintAndReportsRiskAgain() throws Exception {
        DemoTestSupport.startDemo();
        DemoTestSupport.startDemo();
        assertNotNull(received("dm/rs"));
        String clientFp = SDKFingerprintMgr.INSTANCE.getClientFp();
        assertFalse(clientFp.isEmpty());
        int fingerprints = count("dm/fp");
        int riskReports = count("dm/rs");

        DemoTestSupport.startDemo();
        assertNotNull("no risk report", DemoTestSupport.waitFor(() -> count("dm/rs") > riskReports ? true : null));
        assertEquals(fingerprints, count("dm/fp"));
        assertEquals(clientFp, SDKFingerprintMgr.INSTANCE.getClientFp());
    }

    /** The environment report goes at most once a day: the server's answer stamps it, a day later it is due again. */
    @Test
    public void environmentReportIsDueAgainAfterADay() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GlobalEnvReportTask task = new GlobalEnvReportTask();
        DemoTestSupport.startDemo();
        Long stamped = DemoTestSupport.waitFor(() -> task.getLastReportTime(context) > 0 ? task.getLastReportTime(context) : null);
        assertNotNull("report time not stamped", stamped);
        assertTrue(System.currentTimeMillis() - stamped < 60_000L);

        int reports = count("hardware/report");
        long dayAndHourAgo = System.currentTimeMillis() - 25 * 3600_000L;
        ApplicationPrefUtils.setLong(context, "RIVERSDK_DEVICE_REPORT_SP_STORAGE", "LAST_TIME_REPORT_DEVICE_INFORMATION", dayAndHourAgo);
        DemoTestSupport.startDemo();
        assertNotNull("no new report", DemoTestSupport.waitFor(() -> count("hardware/report") > reports ? true : null));
        assertNotNull(DemoTestSupport.waitFor(() -> task.getLastReportTime(context) > dayAndHourAgo ? true : null));
    }
}
