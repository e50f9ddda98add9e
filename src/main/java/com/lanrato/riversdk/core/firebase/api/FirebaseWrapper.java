/*
 * Singleton wrapper around Firebase Analytics, Messaging and Remote Config calls. The token,
 * remote-config and topic methods report results asynchronously through FirebaseCallback or
 * UpdateRemoteConfigCallback. Token and remote-config calls first go through
 * checkFirebaseAppStatus, which initialises the default FirebaseApp on demand. Impression logging,
 * consent and topic calls do not make that check.
 */
package com.lanrato.riversdk.core.firebase.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.firebase.FirebaseCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.EnumMap;
import java.util.Map;

/**
 * Firebase 相关接口的封装: 广告展示事件、推送Token、主题订阅、远程配置及同意模式.
 */
@Keep
public class FirebaseWrapper {

    private static final String TAG = "FirebaseWrapper";

    /**
     * Volatile so double-checked locking in getInstance never publishes a partly built object.
     */
    private static volatile FirebaseWrapper instance;

    private FirebaseWrapper(){

    }

    /**
     * FirebaseApp.getInstance throws IllegalStateException when the default app is not yet
     * initialised. In that case the method initialises it with the context and checks again, and
     * any failure in that second try gives false. A null context always gives false.
     */
    private boolean checkFirebaseAppStatus(Context context) {
        if (context != null) {
            try {
                FirebaseApp firebaseApp = FirebaseApp.getInstance();
                return true;
            } catch (IllegalStateException e) {
                try {
                    init(context);
                    FirebaseApp firebaseApp = FirebaseApp.getInstance();
                    return true;
                } catch (Exception ex) {

                }
            }
        }
        return false;
    }

    public static FirebaseWrapper getInstance() {
        if (instance == null) {
            synchronized (FirebaseWrapper.class) {
                if (instance == null) {
                    instance = new FirebaseWrapper();
                }
            }
        }
        return instance;
    }

    /**
     * Result codes for callbacks; within this class only FAILED is passed.
     */
    public static final Integer SUCCESS = 1;
    public static final Integer CANCEL = -1;
    public static final Integer FAILED = 0;

    @SuppressLint("MissingPermission")
    public void firebaseImpression(String ad_platform, String ad_source, String ad_format, String ad_unit_name, Double value) {
        // The context comes from the default FirebaseApp, so that app must already be initialised.
        // The value argument must be non-null, since putDouble unboxes it.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(FirebaseApp.getInstance().getApplicationContext());
        Bundle params = new Bundle();
        params.putString("ad_platform", ad_platform);
        params.putString("ad_source", ad_source);
        params.putString("ad_format", ad_format);
        params.putString("ad_unit_name", ad_unit_name);
        params.putString("currency", "USD");
        params.putDouble("value", value);
        firebaseAnalytics.logEvent("ad_impression", params);
    }

    public void getInstanceId(Context context, final FirebaseCallback<String> callback) {
        // When Firebase is unavailable the callback is never invoked, so callers get no result at
        // all.
        if(checkFirebaseAppStatus(context)) {
            FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            // A failed token task reports a localized resource message with code
                            // FAILED rather than the task's exception.
                            String obtainedFailedText = ResourceUtils.getString(context, "r1_firebase_get_token_failed");
                            callback.onFailed(FAILED, obtainedFailedText);
                            return;
                        }
                        callback.onSuccess(task.getResult());
                    }
                });
            }
        }

    public FirebaseApp init(Context context) {
        return FirebaseApp.initializeApp(context);
    }

    public void initAndUpdateRemoteConfigCallback(Activity activity, final UpdateRemoteConfigCallback callback) {
        // Remote values are fetched from the server at most once every 3600 seconds (one hour);
        // between fetches the cached values are used.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();

        // Settings are applied after the Firebase check, so they are set only when the check
        // succeeds.
        if (checkFirebaseAppStatus(activity)) {
            FirebaseRemoteConfig remoteConfigInstance = FirebaseRemoteConfig.getInstance();
            remoteConfigInstance.setConfigSettingsAsync(configSettings);
            remoteConfigInstance.fetchAndActivate()
                    .addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(@NonNull Task<Boolean> task) {
                            // The callback runs only on success; the Boolean from
                            // fetchAndActivate, which says whether new values were activated, is
                            // ignored.
                            if (callback != null && task.isSuccessful()) {
                                callback.onComplete(remoteConfigInstance);
                            }
                        }
                    });
        }
    }

    public void setFirebaseConsentMode(Context context, String dmaStatus) {
        // 只接受 "1"(同意) 或 "0"(拒绝)
        if (!"1".equals(dmaStatus) && !"0".equals(dmaStatus)) {
            return;
        }
        LogHelper.d(TAG, "setFirebaseConsentMode dmaStatus = " + dmaStatus);
        FirebaseAnalytics.ConsentStatus status = FirebaseAnalytics.ConsentStatus.GRANTED;
        if("0".equals(dmaStatus)) {
            status = FirebaseAnalytics.ConsentStatus.DENIED;
        }
        // One status is applied to all four consent types, so "0" denies analytics storage, ad
        // storage, ad user data and ad personalisation together.
        Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> map = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
        map.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, status);
        map.put(FirebaseAnalytics.ConsentType.AD_STORAGE, status);
        map.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, status);
        map.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, status);
        FirebaseAnalytics.getInstance(context).setConsent(map);
    }

    /**
     * 订阅主题.
     */
    public void subscribeToTopic(final Context context, String topic, final FirebaseCallback<String> callback) {
        try {
            // Exceptions thrown while starting the request go to onFailed with the exception
            // message. The callback must be non-null because both paths call it.
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        String msg = ResourceUtils.getString(context, "r1_firebase_subscribe_topic_success");
                        if(task.isSuccessful()) {
                            callback.onSuccess(msg);
                        }else {
                            msg = ResourceUtils.getString(context, "r1_firebase_subscribe_topic_failed");
                            callback.onFailed(FAILED, msg);
                        }
                    }
                });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailed(FAILED, e.getMessage().toString());
        }
    }

    /**
     * 取消订阅主题.
     */
    public void unsubscribeFromTopic(final Context context, String topic, final FirebaseCallback<String> callback) {
        try {
            // Mirrors subscribeToTopic, using the unsubscribe success and failure strings.
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            String msg = ResourceUtils.getString(context, "r1_firebase_unsubscribe_topic_success");
                            if(task.isSuccessful()) {
                                callback.onSuccess(msg);
                            }else {
                                msg = ResourceUtils.getString(context, "r1_firebase_unsubscribe_topic_failed");
                                callback.onFailed(FAILED, msg);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailed(FAILED, e.getMessage().toString());
        }
    }

    /**
     * Receives the Remote Config instance only after a successful fetch-and-activate, so its
     * values are current.
     */
    public interface UpdateRemoteConfigCallback {
         void onComplete(FirebaseRemoteConfig firebaseInstance);
    }
}
