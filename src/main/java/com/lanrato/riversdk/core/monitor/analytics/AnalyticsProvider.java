/*
 * Holds one shared AnalyticsTarget per platform as static constants, all built once when the class
 * first loads.
 */
package com.lanrato.riversdk.core.monitor.analytics;

import com.lanrato.riversdk.analytics.AnalyticsTarget;

/**
 * Analytics平台封装业务类
 *
 **/
public final class AnalyticsProvider {

    /*基于AnalyticsTarget规范，封装Analytics的一系列列接入平台*/

    public static final AnalyticsTarget APPSFLYER = new AppsFlyerAnalytics();
    public static final AnalyticsTarget FIREBASE = new FirebaseAnalyticsTarget();
    public static final AnalyticsTarget ADJUST = new AdjustAnalytics();
    /**
     * Uses the same Adjust backend, but events go through trackGameEvent with a game event name.
     */
    public static final AnalyticsTarget ADJUST_FOR_GAME = new AdjustForGameAnalytics();
    public static final AnalyticsTarget TIKTOK = new TiktokDataAnalytics();
}
