/*
 * Runs a Google SafetyNet attestation and reports either the signed JWS result or a status code to
 * a listener the caller supplies. sendSafetyNetRequest checks its arguments first. It then builds
 * a fresh nonce from 24 random bytes plus a time-stamped text and starts the attest task on the
 * SafetyNet client for the application context. Both outcome listeners are bound to the passed
 * Activity, so under the Tasks API they are removed when that Activity stops, and the listener may
 * then receive no call at all. isGooglePlayServicesAvailable is a separate check a caller can make
 * beforehand.
 */
package com.lanrato.riversdk.core.safetynet;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

/**
 * 谷歌 SafetyNetApi 实现
 *
 * 其中OnSuccessListener 的回调是在UI线程
 */
public class SafetyNetWrapper {
    public static final String TAG = "SafetyNetWrapper";
    /**
     * This code goes to onFailure when the exception is not an ApiException and so carries no
     * status code.
     */
    public static final int ERROR = -1;
    public static final String NONCE_DATA_PREFIX = "RiverSDK Nonce";

    /**
     * The random bytes come first, followed by the text bytes in the platform default charset. For
     * example, the 14-character prefix plus a 13-digit millisecond time gives 24 + 27 = 51 bytes.
     */
    private static byte[] buildNonce(String nonceData) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] nonceBytes = new byte[24];

        // A new SecureRandom is created per call, and its 24 random bytes keep nonces distinct
        // even when two requests fall in the same millisecond.
        SecureRandom generator = new SecureRandom();

        generator.nextBytes(nonceBytes);

        // OutputStream.write(byte[]) declares IOException, so the catch is needed to compile; on
        // that path the method returns null.
        try {
            bytes.write(nonceBytes);
            bytes.write(nonceData.getBytes());
        } catch (IOException e) {
            return null;
        }

        return bytes.toByteArray();
    }

    /**
     * 验证当前设备是否支持 SafetyNet
     *
     * @param context Context
     * @return true为支持
     */
    public static boolean isGooglePlayServicesAvailable(Context context) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(context.getApplicationContext());

        // Only SUCCESS counts; any other result code, such as a required update, yields false.
        return result == ConnectionResult.SUCCESS;
    }

    /**
     * 请求 SafetyNet Server
     *
     * @param activity Activity
     * @param apiKey   Key
     * @param listener SafetyNetResponseListener
     */
    public static void sendSafetyNetRequest(Activity activity, String apiKey, SafetyNetResponseListener listener) {
        // The arguments are checked before any work starts, so bad input surfaces synchronously as
        // an exception rather than through the listener.
        if (StringVerifyUtil.isEmpty(apiKey) || listener == null) {
            //传递参数异常，让调用者自己处理
            throw new IllegalArgumentException("apiKey or callback is null!");
        }

        // Appending the current time to the fixed prefix makes the nonce text differ for each
        // request.
        String dataString = NONCE_DATA_PREFIX + System.currentTimeMillis();
        byte[] requestNonce = buildNonce(dataString);

        // The anonymous listeners can only capture effectively final locals, hence this final copy
        // of the parameter.
        final SafetyNetResponseListener finalListener = listener;
        SafetyNet.getClient(activity.getApplicationContext())
                .attest(requestNonce, apiKey)
                .addOnSuccessListener(activity,
                        new OnSuccessListener<SafetyNetApi.AttestationResponse>() {
                            @Override
                            public void onSuccess(SafetyNetApi.AttestationResponse response) {
                                // The JWS string is handed to the listener exactly as returned,
                                // without parsing.
                                String safetyNetResponse = response.getJwsResult();

                                finalListener.onSuccess(safetyNetResponse);
                            }
                        })
                .addOnFailureListener(activity,
                        new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // For an ApiException, its status code is passed on unchanged and
                                // its symbolic name is logged through CommonStatusCodes.
                                if (e instanceof ApiException) {
                                    ApiException apiException = (ApiException) e;

                                    int resultCode = apiException.getStatusCode();
                                    String resultMsg = apiException.getStatusMessage();

                                    LogHelper.d(TAG, "Error: " + CommonStatusCodes.getStatusCodeString(resultCode) + ": " + resultMsg);

                                    finalListener.onFailure(resultCode, resultMsg);
                                } else {
                                    Log.d(TAG, "ERROR! " + e.getMessage());

                                    // Any other exception maps to ERROR (-1), and the message can
                                    // be null because it comes from getMessage.
                                    finalListener.onFailure(ERROR, e.getMessage());
                                }
                            }
                        });
    }

    /**
     * 定义 SafetyNet Server返回的回调函数
     */
    public interface SafetyNetResponseListener {
        /**
         * Receives the JWS attestation string.
         */
        void onSuccess(String response);

        /**
         * The code is either an ApiException status code or ERROR.
         */
        void onFailure(int code, String msg);
    }

}
