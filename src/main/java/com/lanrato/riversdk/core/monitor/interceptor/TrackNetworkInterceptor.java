/*
 * Decides whether a network request is left out of network tracking: returning true intercepts
 * it, so nothing is reported for that URL.
 */
package com.lanrato.riversdk.core.monitor.interceptor;

public interface TrackNetworkInterceptor {
    boolean intercept(String url, String hostHeader);
}
