// Stand-in for the Adjust SDK: not the real library; the log levels AdjustConfig.setLogLevel takes.
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR,
    ASSERT,
    SUPRESS
}
