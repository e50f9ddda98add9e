/*
 * Returning true drops a log unless it is green-channel.
 */
package com.lanrato.riversdk.analytics;

public interface EventLogInterceptor {
    boolean intercept(EventLog log);
}
