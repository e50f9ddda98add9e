/*
 * Accepts an event log for delivery to listeners and targets.
 */
package com.lanrato.riversdk.analytics;

public interface Channel {
    void enqueue(EventLog log);
}
