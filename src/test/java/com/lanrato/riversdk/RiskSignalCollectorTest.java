/*
 * Builds a RiskSignalCollector from six stub providers and checks the SignalReport it collects for
 * V_101 against the values DefaultSignalValues gives. A second test reads a
 * DualAppSignalsProvider's signals twice through FakeChecks, whose counters show whether the
 * sandbox checks are repeated.
 */
package com.lanrato.riversdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanrato.peninksdk.Fingerprinter;
import com.lanrato.riversdk.riskdetect.RiskSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

/**
 * The risk signal collector packs each provider's signals (key to payload) into its report field,
 * falls back to the default value where a provider has none, and reads each dual-app check once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RiskSignalCollectorTest {

    /**
     * Only description and flag vary; the other string fields and the list are empty, so two
     * snapshots' payloads differ only by these two values.
     */
    private static DeviceInfoSnapshot snapshot(String description, String flag) {
        return new DeviceInfoSnapshot(description, flag, "", "", "", "", Collections.<String>emptyList(), "", "");
    }

    /** Sandbox checks with fixed answers that count how often each one runs. */
    private static class FakeChecks implements AppSandboxChecks {
        /**
         * Only the private-path and internal-storage checks are counted; the other two checks are
         * not tracked.
         */
        int privatePathCalls;
        int storagePathCalls;

        @Override
        public DeviceInfoSnapshot checkPrivateFilePath() {
            privatePathCalls++;
            // This flag "1" is what the report's dual-app entry and dualAppSignal() are expected
            // to show for the private path check.
            return snapshot("Private file path contains dual", "1");
        }

        @Override
        public DeviceInfoSnapshot checkSameUidPackages() {
            return snapshot("No uid", "0");
        }

        @Override
        public DeviceInfoSnapshot checkInternalStoragePath() {
            storagePathCalls++;
            // Flag "0" is what the test expects to find under the StorageSignal key in the
            // report's cda field.
            return snapshot("internal storage path valid", "0");
        }

        @Override
        public DeviceInfoSnapshot checkOriginPackageName() {
            return snapshot("Origin package name is normal", "1");
        }
    }

    @Test
    public void reportPacksDetectedSignalsAndFallsBackWhereNoneWereFound() throws Exception {
        final DeviceInfoSnapshot su = snapshot("su binary found", "1");
        final DeviceInfoSnapshot frida = snapshot("frida server port open", "1");
        FakeChecks checks = new FakeChecks();
        // The stubs cover the shapes a provider can return: a one-signal list, an empty list, a
        // DualAppSignalsProvider over FakeChecks, null, another empty list and a single signal;
        // the empty and null ones are expected to leave default fields.
        RiskSignalCollector collector = new RiskSignalCollector(
                RuntimeEnvironment.getApplication(),
                version -> Collections.singletonList(new RiskSignal<>("su_binary", () -> su)),
                version -> Collections.<RiskSignal<DeviceInfoSnapshot>>emptyList(),
                new DualAppSignalsProvider(checks),
                version -> null,
                version -> Collections.<RiskSignal<DeviceInfoSnapshot>>emptyList(),
                version -> new RiskSignal<>("frida_port", () -> frida));

        SignalReport report = collector.collect(Fingerprinter.Version.V_101);
        SignalReport defaults = DefaultSignalValues.Companion.report();

        // cr is a JSON object mapping each signal key to its payload, so su_binary's value must
        // equal su's payload text.
        assertEquals(su.toPayload(), new JSONObject(report.getCr()).getString("su_binary"));
        assertEquals(defaults.getCe(), report.getCe());
        // cda nests one level deeper: each value is itself a JSON string, parsed again to read its
        // flag.
        JSONObject dualApp = new JSONObject(report.getCda());
        assertEquals("1", new JSONObject(dualApp.getString(DualAppSnapshot.Key.INSTANCE.info())).getString("flag"));
        assertEquals("0", new JSONObject(dualApp.getString(StorageSignal.Key.INSTANCE.info())).getString("flag"));
        assertEquals(defaults.getCgs(), report.getCgs());
        assertEquals(defaults.getCm(), report.getCm());
        // Unlike cr, cf is expected to hold the single signal's payload directly rather than a
        // key-to-payload object.
        assertEquals(frida.toPayload(), report.getCf());
    }

    @Test
    public void dualAppChecksRunOncePerProvider() {
        FakeChecks checks = new FakeChecks();
        DualAppSignalsProvider provider = new DualAppSignalsProvider(checks);

        // Two separate signals() calls; reading every signal from both lists must still run each
        // counted check only once, so the provider has to keep the first results.
        List<RiskSignal<DeviceInfoSnapshot>> first = provider.signals(Fingerprinter.Version.V_101);
        List<RiskSignal<DeviceInfoSnapshot>> second = provider.signals(Fingerprinter.Version.V_101);
        for (RiskSignal<DeviceInfoSnapshot> signal : first) {
            signal.value();
        }
        for (RiskSignal<DeviceInfoSnapshot> signal : second) {
            signal.value();
        }

        assertEquals(2, first.size());
        assertEquals(1, checks.privatePathCalls);
        assertEquals(1, checks.storagePathCalls);
        // dualAppSignal() is expected to expose that kept private path result, whose flag comes
        // from FakeChecks.
        assertTrue(provider.dualAppSignal().getPrivatePathCheck().getFlag().equals("1"));
    }
}
