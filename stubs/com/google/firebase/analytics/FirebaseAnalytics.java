// Stand-in for Firebase Analytics: not the real library. Events and consent are taken and sent
// nowhere (events are only logged); the app instance id is derived from the package name (name-based UUID of
// "app-instance:" + package, 32 hex digits), so it is stable for the app.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

public final class FirebaseAnalytics {
    private final Context context;

    private FirebaseAnalytics(Context context) {
        this.context = context;
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public void logEvent(String name, Bundle params) {
        Log.d("FirebaseAnalytics", "logEvent " + name + " " + params);
    }

    public void setConsent(Map<ConsentType, ConsentStatus> consentSettings) {
    }

    public Task<String> getAppInstanceId() {
        String id = UUID.nameUUIDFromBytes(("app-instance:" + context.getPackageName())
                .getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        return new Task<>(id, null);
    }

    public enum ConsentType {
        AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA, AD_PERSONALIZATION
    }

    public enum ConsentStatus {
        GRANTED, DENIED
    }
}
