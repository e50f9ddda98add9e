/*
 * Builds analytics events about host switching and hands them to RiverDataMonitor under the
 * custom_sdk_statistics category with the host sub-key. Each method fills a fresh map with an
 * event name plus its own fields; the methods share no state and can be called in any order.
 */
package com.lanrato.riversdk.core.net.host.dr.utils;

import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * host动态调整事件埋点
 */
public class HostTrackEvent {

    private static final String EVENT_PING_THEN_SWITCH = "pingThenSwitchHost";
    private static final String EVENT_REQUEST_FAILED_THEN_SWITCH = "requestFailedThenSwitchHost";
    private static final String EVENT_UPDATE_HOST = "updateHost";

    private static final String KEY_OPEN = "open";
    private static final String KEY_MAIN = "main";
    private static final String KEY_SPARE = "spare";

    /**
     * 本地ping测试通过后触发的事件
     *
     * @param availableHost 首个ping通的域名
     * @param allHost       所有进行ping测试的域名
     */
    public static void trackSocketTest(String availableHost, Collection<String> allHost) {
        Map<String, Object> trackMap = new HashMap<>();
        trackMap.put("name", EVENT_PING_THEN_SWITCH);
        trackMap.put(KEY_MAIN, availableHost);
        // The spare field joins every tested host except empty ones and the available host,
        // comma-separated; for example available b and tested [a, b, "", c] give a,c, and a null
        // or empty collection gives an empty string.
        StringBuilder sb = new StringBuilder();
        if (allHost != null && allHost.size() > 0) {
            for (String s : allHost) {
                if (!StringVerifyUtil.isEmpty(s) && !s.equals(availableHost)) {
                    // The comma goes before every host but the first, so the result has no leading
                    // or trailing separator.
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(s);
                }
            }
        }
        trackMap.put(KEY_SPARE, sb.toString());
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_statistics", "host", trackMap);
    }

    /**
     * 请求失败，进行主备域名切换时触发的事件
     *
     * @param main        主域名
     * @param backUp      备域名
     * @param failedCount 失败次数
     */
    public static void trackSwitchHost(String main, String backUp, int failedCount) {
        // The map sent holds the event name, the main host and failedCount as a boxed Integer.
        Map<String, Object> trackMap = new HashMap<>();
        trackMap.put("name", EVENT_REQUEST_FAILED_THEN_SWITCH);
        trackMap.put(KEY_MAIN, main);
        trackMap.put("failedCount", failedCount);
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_statistics", "host", trackMap);
    }

    @Deprecated
    public static void trackUpgradeHost(int flag, String allHosts) {
    }
}
