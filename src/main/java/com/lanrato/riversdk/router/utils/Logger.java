/*
 * The router's log, written through LogHelper.
 */
package com.lanrato.riversdk.router.utils;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Each method hands the tag and message unchanged to the LogHelper method of the same level, so
 * this class adds no filtering or formatting of its own.
 */
public class Logger {

    public static void i(String tag, String msg) {
        LogHelper.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        LogHelper.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        LogHelper.e(tag, msg);
    }
}
