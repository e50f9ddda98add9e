/*
 * Logs events to Firebase Analytics using the application context from RiverSDKApplicationProxy.
 * Only the event name is sent, with an empty Bundle as the parameters.
 */
package com.lanrato.riversdk.core.monitor.analytics;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.lanrato.riversdk.analytics.AnalyticsListener;
import com.lanrato.riversdk.analytics.AnalyticsTarget;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

 class FirebaseAnalyticsTarget implements AnalyticsTarget {


    @SuppressLint("MissingPermission")
    @Override
    public void trackEvent(String eventName, Map<String, Object> data) {
        FirebaseAnalytics.getInstance(RiverSDKApplicationProxy.getContext()).logEvent(eventName,new Bundle());
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> data, AnalyticsListener analyticsListener) {
        // Delegates to the two-argument form; analyticsListener is never invoked, so callers get
        // no success or failure report.
        trackEvent(eventName,data);
    }
    @Override
    @NonNull
    public String getName(){
        return "Firebase";
    }
}
