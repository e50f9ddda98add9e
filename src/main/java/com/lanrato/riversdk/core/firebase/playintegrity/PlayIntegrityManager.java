/*
 * Fetches a Play Integrity token for a caller-supplied nonce and hands the outcome to a
 * FirebaseCallback. One static IntegrityManager is shared by all calls. If init was never called,
 * requestIntegrityToken creates the manager on first use. It then attaches failure and success
 * listeners to the returned Task, so only one of the two callback methods runs for each request.
 */
package com.lanrato.riversdk.core.firebase.playintegrity;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.firebase.FirebaseCallback;
import com.lanrato.riversdk.data.annotation.RiverLogger;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.integrity.IntegrityManager;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.IntegrityTokenRequest;
import com.google.android.play.core.integrity.IntegrityTokenResponse;

public class PlayIntegrityManager {

    private static final String TAG = "PlayIntegrityManager";

    /**
     * Built from the application context, so holding it in a static field does not keep an
     * Activity alive.
     */
    private static volatile IntegrityManager integrityManager;

    private static volatile boolean initialized = false;

    public static void init(Context context) {
        LogHelper.i(TAG, "init");
        integrityManager = IntegrityManagerFactory.create(context.getApplicationContext());
        initialized = true;
    }

    @RiverLogger
    public static void requestIntegrityToken(Context context, String nonce, final FirebaseCallback<String> getTokenCallback) {
        LogHelper.d(TAG, "requestIntegrityToken context=" + context + " nonce=" + nonce + " getTokenCallback=" + getTokenCallback);
        // Because of this lazy set-up, callers may skip init; the context passed here is used only
        // for that set-up and for the log line.
        if (!initialized) {
            PlayIntegrityManager.init(context);
        }
        Task<IntegrityTokenResponse> response = integrityManager.requestIntegrityToken(
                IntegrityTokenRequest.builder().setNonce(nonce).build());
        response.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                LogHelper.w(TAG, "requestIntegrityToken onFailure msg:" + e.getMessage());
                if (getTokenCallback != null) {
                    // The code argument is always 0, so only the exception message tells failures
                    // apart, and that message may be null.
                    getTokenCallback.onFailed(0, e.getMessage());
                }
            }
        }).addOnSuccessListener(new OnSuccessListener<IntegrityTokenResponse>() {
            @Override
            public void onSuccess(IntegrityTokenResponse integrityTokenResponse) {
                String integrityToken = integrityTokenResponse.token();
                if (getTokenCallback != null) {
                    getTokenCallback.onSuccess(integrityToken);
                }
            }
        });
    }
}
