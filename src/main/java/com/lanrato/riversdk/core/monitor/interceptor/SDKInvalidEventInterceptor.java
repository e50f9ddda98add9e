/*
 * Flags events with unusable data. An empty event type is always flagged. A type outside the
 * configured set is never flagged. A listed type is flagged when its data is empty, or its first
 * key is empty or maps to null.
 */
package com.lanrato.riversdk.core.monitor.interceptor;

import com.lanrato.riversdk.common.utils.StringVerifyUtil;

import java.util.Map;
import java.util.Set;

public class SDKInvalidEventInterceptor implements EventInterceptor {
    private Set<String> sdkEventTypes;

    public SDKInvalidEventInterceptor(Set<String> sdkEventTypes){
        this.sdkEventTypes = sdkEventTypes;
    }
    @Override
    public boolean intercept(String eventType, Map<String, Object> data) {
        if (StringVerifyUtil.isEmpty(eventType)) {
            return true;
        }

        // With a null set no type is checked, so everything except an empty type passes.
        if(sdkEventTypes == null || !sdkEventTypes.contains(eventType)){
            return false;
        }
        if(data == null || data.isEmpty()){
            return true;
        }
        // Only the first key the iterator yields is checked; with several entries, which key that
        // is depends on the map's type.
        String key = data.keySet().iterator().next();
        Object value = data.get(key);
        return StringVerifyUtil.isEmpty(key) || value == null;
    }
}
