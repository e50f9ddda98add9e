/*
 * Base type for logs the dispatcher can upload via track.
 */
package com.lanrato.riversdk.analytics;

public abstract class Log {
    //事件上报
    abstract void track();
}
