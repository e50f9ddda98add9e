/*
 * OkHttp event listener for the SDK's requests: a failed call is tracked as a network failure
 * (url, Host header and error message) unless a track-network interceptor of RiverDataMonitor
 * intercepts its URL.
 */
package com.lanrato.riversdk.core.monitor.net;

import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.EventListener;

public class NetEventListener extends EventListener {

    public static final EventListener.Factory FACTORY = new EventListener.Factory() {
        @Override
        public EventListener create(Call call) {
            return new NetEventListener();
        }
    };

    @Override
    public void callFailed(Call call, IOException ioe) {
        String url = call.request().url().toString();
        String hostHeader = call.request().header("Host");
        if (hostHeader == null) {
            hostHeader = call.request().url().host();
        }
        if (RiverDataMonitor.getInstance().isTrackNetworkIntercepted(url, hostHeader)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("url", url);
        params.put("hostHeader", hostHeader);
        params.put("msg", ioe == null ? "" : String.valueOf(ioe.getMessage()));
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_failed", "network", params);
    }
}
