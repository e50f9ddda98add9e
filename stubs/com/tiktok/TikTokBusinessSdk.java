// Stand-in for the TikTok Business SDK: not the real library; nothing is sent anywhere. It keeps
// the config given to initializeSdk and logs each event tracked after startTrack; events before
// that are dropped with a log. initializeSdk throws IllegalArgumentException when the config has
// no TikTok app id.
package com.tiktok;

import android.content.Context;
import android.util.Log;

import com.tiktok.appevents.base.TTBaseEvent;

public class TikTokBusinessSdk {
    private static final String TAG = "TikTokBusinessSdk";

    private static TTConfig config;
    private static boolean tracking;

    public enum LogLevel {
        DEBUG
    }

    public static class TTConfig {
        private final Context context;
        private String appId;
        private String ttAppId;
        private boolean debugMode;
        private boolean autoIapTrack;
        private LogLevel logLevel;

        public TTConfig(Context context) {
            this.context = context;
        }

        public TTConfig setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public TTConfig setTTAppId(String ttAppId) {
            this.ttAppId = ttAppId;
            return this;
        }

        public TTConfig openDebugMode() {
            this.debugMode = true;
            return this;
        }

        public TTConfig enableAutoIapTrack() {
            this.autoIapTrack = true;
            return this;
        }

        public TTConfig setLogLevel(LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }
    }

    private TikTokBusinessSdk() {
    }

    public static String getApiAvailableVersion() {
        return "stand-in";
    }

    public static synchronized void initializeSdk(TTConfig ttConfig) {
        if (ttConfig.ttAppId == null || ttConfig.ttAppId.isEmpty()) {
            throw new IllegalArgumentException("TikTok app id is missing");
        }
        config = ttConfig;
        Log.d(TAG, "initializeSdk appId=" + ttConfig.appId + " ttAppId=" + ttConfig.ttAppId);
    }

    public static synchronized void startTrack() {
        tracking = config != null;
    }

    public static synchronized void trackTTEvent(TTBaseEvent event) {
        if (!tracking) {
            Log.w(TAG, "trackTTEvent before initializeSdk/startTrack, dropped: " + event);
            return;
        }
        Log.d(TAG, "trackTTEvent " + event);
    }
}
