/*
 * Adapts the TikTok Business SDK to the ADPlatform contract. init builds a TTConfig from the
 * package name and the configured dev key. onCreate later hands that config to the SDK on the UI
 * thread and starts tracking, so init must run before onCreate or nothing is started. trackEvent
 * converts the property map into a TikTok event, while most lifecycle, token and public-data hooks
 * do nothing.
 */
package com.lanrato.riversdk.ad;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.tiktok.TikTokBusinessSdk;
import com.tiktok.appevents.base.TTBaseEvent;

import java.util.Map;

public class TiktokPlatform implements ADPlatform {

    public static final String TAG = "TiktokPlatform";
    private Context mContext;
    private TikTokBusinessSdk.TTConfig mTTConfig;

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public String getSDKVersion() {
        return TikTokBusinessSdk.getApiAvailableVersion();
    }

    @Override
    public String getUniqueId(Context context) {
        return null;
    }

    @Override
    public void updateServerUninstallToken(Context context, String token) {

    }

    @Override
    public void init(Context context, ADConfig config) {
        mContext = context.getApplicationContext();

        String devKey = config.getDevKey();
        String packageName = context.getPackageName();
        // The package name becomes the app id and the dev key the TikTok app id; debug mode,
        // automatic in-app purchase tracking and debug logging are switched on.
        mTTConfig = new TikTokBusinessSdk.TTConfig(context.getApplicationContext())
                .setAppId(packageName)
                .setTTAppId(devKey)
                .openDebugMode()
                .enableAutoIapTrack()
                .setLogLevel(TikTokBusinessSdk.LogLevel.DEBUG);
    }

    @Override
    public void addPublicData(String key, String value) {

    }

    @Override
    public void onCreate(Activity activity) {
        LogHelper.i(TAG, " onCreate ----TikTokBusinessSdk initializeSdk");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Guards against onCreate running before init, when no config exists yet.
                if (mTTConfig == null) return;
                try {
                    TikTokBusinessSdk.initializeSdk(mTTConfig);
                    TikTokBusinessSdk.startTrack();
                }catch (Exception e){
                    LogHelper.e(TAG, "TikTokBusinessSdk.initializeSdk failed  message:", e.getMessage());
                }
            }
        });
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> data) {
        LogHelper.i(TAG, "trackEvent:" + eventName + " data:" + data);
        try {
            TTBaseEvent.Builder builder = TTBaseEvent.newBuilder(eventName);
            // Null or empty data sends the event with no properties; null values are skipped and
            // others are sent as their toString, e.g. 5 becomes "5".
            if (data != null && !data.isEmpty()) {
                for (String key : data.keySet()) {
                    Object value = data.get(key);
                    if (value == null) continue;
                    builder.addProperty(key, value.toString());
                }
            }
            TikTokBusinessSdk.trackTTEvent(builder.build());
        }catch (Exception e){
            LogHelper.i(TAG, "trackEvent exception:" + e.getMessage());
        }
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> data, final OnEventCallback listener) {
        trackEvent(eventName, data);
    }

}
