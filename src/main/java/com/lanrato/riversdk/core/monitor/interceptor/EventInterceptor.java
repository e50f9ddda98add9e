/*
 * Decides, before an event is tracked, whether it is dropped: returning true intercepts it.
 */
package com.lanrato.riversdk.core.monitor.interceptor;

import java.util.Map;

public interface EventInterceptor {
    boolean intercept(String eventType, Map<String, Object> data);
}
