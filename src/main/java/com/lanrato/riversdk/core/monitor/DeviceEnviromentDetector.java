/*
 * Runs one SafetyNet attestation and reports its verdict to the data monitor.
 * requestSafetyNetAttestationResult first checks that Play Services is available and that
 * DeviceSafetyDao has no stored "requested" flag. It then sends the request through
 * SafetyNetWrapper. On success, report reads the ctsProfileMatch and basicIntegrity booleans from
 * the token's payload and tracks them as a custom_sdk_statistics event. Success and failure both
 * set the stored flag, so every later call returns early without a request.
 */
package com.lanrato.riversdk.core.monitor;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.encrypt.Base64;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.monitor.dao.DeviceSafetyDao;
import com.lanrato.riversdk.core.safetynet.SafetyNetWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DeviceEnviromentDetector {

    public static final String TAG = "DeviceEnviromentDetector";

    public static final String CTS_PROFILE_MATCH = "ctsProfileMatch";
    public static final String APK_CERTIFICATE_DIGEST_SHA256 = "apkCertificateDigestSha256";
    public static final String BASIC_INTEGRITY = "basicIntegrity";

    /**
     * Returns silently, with no callback and no stored flag, when Play Services is unavailable, so
     * a later call on a device that gains Play Services can still run the check.
     */
    public static void requestSafetyNetAttestationResult(final Activity activity, final String apiKey) {
        if (!SafetyNetWrapper.isGooglePlayServicesAvailable(activity)) {
            return;
        }
        final Context appContext = activity.getApplicationContext();
        final DeviceSafetyDao safetyDao = new DeviceSafetyDao();
        // The flag is read from the application context, which is the same context the callbacks
        // use when they set it.
        if (safetyDao.hasRequestSafetyNet(appContext)) {
            return;
        }
        SafetyNetWrapper.sendSafetyNetRequest(activity, apiKey, new SafetyNetWrapper.SafetyNetResponseListener() {
            @Override
            public void onSuccess(String result) {
                LogHelper.w(TAG, "sendSafetyNetRequest onSuccess result=" + result);
                report(result);
                // The flag is set after report returns, and report catches its own exceptions, so
                // a token that cannot be parsed still marks the check as done.
                safetyDao.setRequestedSafetyNet(appContext);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                LogHelper.w(TAG, "sendSafetyNetRequest onFailure code=" + errorCode + ", msg=" + errorMsg);
                // 如果上报失败，之后不在上报。
                safetyDao.setRequestedSafetyNet(appContext);
            }
        });
    }

    private static void report(String attestationResult) {
        try {
            // the payload is the part between the first and the second '.'
            int payloadStart = attestationResult.indexOf('.') + 1;
            // Example: for the token "h.p.s", payloadStart is 2 and the second dot is at index 3,
            // so payload is "p". A token with no second dot makes indexOf return -1, and substring
            // then throws into the catch below.
            String payload = attestationResult.substring(payloadStart, attestationResult.indexOf('.', payloadStart));
            // The decoded bytes are turned into text with the platform default charset before JSON
            // parsing.
            String originalPayload = new String(Base64.decode(payload));
            JSONObject jobj = new JSONObject(originalPayload);
            // optBoolean gives false when a key is missing or is not a boolean, so an incomplete
            // verdict is reported as "0" rather than failing.
            boolean ctsProfileMatch = jobj.optBoolean(CTS_PROFILE_MATCH);
            boolean basicIntegrity = jobj.optBoolean(BASIC_INTEGRITY);
            LogHelper.e(TAG, "ctsProfileMatch=" + ctsProfileMatch + ",basicIntegrity=" + basicIntegrity);

            Map<String, Object> safetyNetParams = new HashMap<>();
            // 0表示该设备/应用不是真实认证的，或"基本完整性检查"未通过。
            safetyNetParams.put(CTS_PROFILE_MATCH, ctsProfileMatch ? "1" : "0");
            safetyNetParams.put(BASIC_INTEGRITY, basicIntegrity ? "1" : "0");
            RiverDataMonitor.getInstance().trackEvent(
                    "custom_sdk_statistics",
                    "safetynet_attestation",
                    safetyNetParams);
        } catch (Exception e) {
            // Any parse or decode failure only prints the trace, and no event is tracked for this
            // attestation.
            e.printStackTrace();
        }
    }

}
