/*
 * Checks that signed cloud settings are accepted and a tampered answer is ignored. A local HTTP
 * server on a free port answers each request with whatever string sits in payload and counts its
 * answers in answered. The test registers a listener and calls init twice on the shared
 * SDKCloudSettingsMgr. The first answer is correctly signed, so it must reach both the listener
 * and the stored settings. The second changes a field after signing, so both must stay as they
 * were. The atomic fields are used because the server's handler runs on its own thread.
 */
package com.lanrato.riversdk.core.cloudsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.lanrato.riversdk.core.cloudsettings.listenter.OnDataReceivedListener;
import com.lanrato.riversdk.core.net.NetRequestManager;
import com.lanrato.riversdk.demo.DemoTestSupport;
import com.lanrato.riversdk.demo.RiverDemoActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Cloud settings (the sdk/startup answer) are taken only when their _sign matches: MD5 of the
 * other fields sorted as k=v joined with '&', then '&' and SECRETKEY. A server here answers
 * whatever payload the test gives it.
 */
@RunWith(RobolectricTestRunner.class)
public class SDKCloudSettingsSignTest {

    /**
     * Appended as the last part of the signed text in sign, after the sorted fields and a '&'.
     */
    private static final String SECRET_KEY = "local-test-secret-9001";

    private HttpServer settingsServer;
    /**
     * Read on every request, so setting it before each init decides what that init's request
     * receives.
     */
    private final AtomicReference<String> payload = new AtomicReference<>();
    /**
     * Incremented only after the body is written and closed, so a count of 2 means the second
     * answer was fully sent.
     */
    private final AtomicInteger answered = new AtomicInteger();

    @After
    public void stopSettingsServer() {
        if (settingsServer != null) {
            // A delay of 0 stops the server without waiting for open exchanges, freeing the port
            // for later tests.
            settingsServer.stop(0);
        }
    }

    @Test
    public void settingsWhoseSignDoesNotMatchAreNotTaken() throws Exception {
        RiverDemoActivity activity = DemoTestSupport.startDemo();
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        settingsServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        settingsServer.createContext("/", exchange -> {
            byte[] out = payload.get().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // Declares the exact byte length of the body, so the client reads precisely the
            // payload and no more.
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
            answered.incrementAndGet();
        });
        settingsServer.start();
        List<String> urls = Collections.singletonList(
                "http://127.0.0.1:" + settingsServer.getAddress().getPort() + "/sdk/startup");
        // A thread-safe list, because the listener may be called on another thread while the test
        // thread reads it.
        final List<String> heard = new CopyOnWriteArrayList<>();
        SDKCloudSettingsMgr.INSTANCE.registerOnDataReceivedListener("userCenterTag",
                new OnDataReceivedListener<String>() {
                    @Override
                    public void onDataReceived(String data) {
                        heard.add(data);
                    }
                });

        // signed as the server signs: taken, stored and handed to the listener
        Map<String, String> settings = new TreeMap<>();
        settings.put("userCenterTag", "signed-tag");
        settings.put("openSDKUpdate", "0");
        // The TreeMap sorts keys, so sign sees openSDKUpdate before userCenterTag and signs
        // "openSDKUpdate=0&userCenterTag=signed-tag&" plus the key. _sign is added only after
        // signing, so it is not part of the signed text.
        settings.put("_sign", sign(settings));
        payload.set(answer(settings));
        SDKCloudSettingsMgr.INSTANCE.init(activity, urls);
        assertNotNull(DemoTestSupport.waitFor(() -> heard.isEmpty() ? null : heard.get(0)));
        assertEquals("signed-tag", SDKCloudSettingsMgr.INSTANCE.getStringSettings(activity,
                "RIVERSDK_USERCENTER_TAG", ""));

        // a field changed after signing: the answer is dropped, the settings taken before stay
        settings.put("userCenterTag", "forged-tag");
        // The _sign computed for "signed-tag" stays in the map, so this answer carries a sign that
        // no longer matches its fields.
        payload.set(answer(settings));
        SDKCloudSettingsMgr.INSTANCE.init(activity, urls);
        // Both answers have been sent and no OkHttp call is still running, so the second response
        // has been handed back by the client.
        assertNotNull(DemoTestSupport.waitFor(() -> answered.get() == 2
                && NetRequestManager.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0
                ? "done" : null));
        // One more waitFor round, whose condition holds at once, before checking that nothing
        // further reached the listener.
        DemoTestSupport.waitFor(() -> "idle");
        assertEquals(Collections.singletonList("signed-tag"), heard);
        assertEquals("signed-tag", SDKCloudSettingsMgr.INSTANCE.getStringSettings(activity,
                "RIVERSDK_USERCENTER_TAG", ""));
        // The manager is a shared singleton, so the listener is removed to keep it from hearing
        // later tests.
        SDKCloudSettingsMgr.INSTANCE.unregisterOnDataReceivedListener("userCenterTag");
    }

    private static String answer(Map<String, String> settings) throws Exception {
        // The settings become a JSON string inside "data", not a nested object, next to result 1
        // and msg "success".
        return new JSONObject().put("result", 1).put("msg", "success")
                .put("data", new JSONObject(settings).toString()).toString();
    }

    private static String sign(Map<String, String> fields) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            // Adds '&' only between entries, so the text never starts with a separator.
            text.append(text.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
        }
        text.append('&').append(SECRET_KEY);
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
        // BigInteger(1, …) treats the digest as positive, and %032x keeps leading zeros. A digest
        // starting with byte 0x0a gives "0a…" rather than a 31-digit string.
        return String.format("%032x", new BigInteger(1, digest));
    }
}
