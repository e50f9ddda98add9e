// Stand-in for Play Integrity: not the real library. requestIntegrityToken answers at once with a
// token that no Google key signs: "stand-in-integrity:" + package name + ":" + the request's nonce.
package com.google.android.play.core.integrity;

import android.content.Context;

import com.google.android.gms.tasks.Task;

public class IntegrityManager {
    private final Context context;

    IntegrityManager(Context context) {
        this.context = context;
    }

    public Task<IntegrityTokenResponse> requestIntegrityToken(IntegrityTokenRequest request) {
        String token = "stand-in-integrity:" + context.getPackageName() + ":" + request.nonce;
        return new Task<>(new IntegrityTokenResponse(token), null);
    }
}
