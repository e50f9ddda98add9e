/*
 * Log level handed to the attribution platforms (Adjust, AppsFlyer, TikTok).
 */
package com.lanrato.riversdk.ad;

public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT, SUPRESS
}
