// Stand-in for Firebase Cloud Messaging: not the real library. No push service exists here: the
// token is derived from the default app's package name ("stand-in-fcm:" + name-based UUID of
// "fcm:" + package), and topic (un)subscriptions succeed without effect. Needs the default
// FirebaseApp, like the real one.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseMessaging {
    private final String packageName;

    private FirebaseMessaging(String packageName) {
        this.packageName = packageName;
    }

    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging(FirebaseApp.getInstance().getApplicationContext().getPackageName());
    }

    public Task<String> getToken() {
        String token = "stand-in-fcm:" + UUID.nameUUIDFromBytes(("fcm:" + packageName).getBytes(StandardCharsets.UTF_8));
        return new Task<>(token, null);
    }

    public Task<Void> subscribeToTopic(String topic) {
        return new Task<>(null, null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return new Task<>(null, null);
    }
}
