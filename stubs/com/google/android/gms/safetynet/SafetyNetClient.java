// Stand-in for Google Play services SafetyNet: not the real library. attest answers at once with a
// JWS-shaped text that no key signs (header {"alg":"none"}, empty signature); its payload holds the
// nonce (Base64), the time and the package name, and claims no integrity
// (ctsProfileMatch and basicIntegrity false), as nothing on this machine checked the device.
package com.google.android.gms.safetynet;

import android.content.Context;
import android.util.Base64;

import com.google.android.gms.tasks.Task;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class SafetyNetClient {
    private final Context context;

    SafetyNetClient(Context context) {
        this.context = context;
    }

    public Task<SafetyNetApi.AttestationResponse> attest(byte[] nonce, String apiKey) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("nonce", Base64.encodeToString(nonce, Base64.NO_WRAP));
            payload.put("timestampMs", System.currentTimeMillis());
            payload.put("apkPackageName", context.getPackageName());
            payload.put("ctsProfileMatch", false);
            payload.put("basicIntegrity", false);
            String jws = part("{\"alg\":\"none\"}") + "." + part(payload.toString()) + ".";
            return new Task<>(new SafetyNetApi.AttestationResponse(jws), null);
        } catch (JSONException e) {
            return new Task<>(null, e);
        }
    }

    private static String part(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
