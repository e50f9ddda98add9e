/*
 * The SDK's log facade. Lines go to Logcat when the log mode prints to the console and to the
 * daily file of FileLog when it saves. Mode 1 (debug, or switched on by saveLogMode) does both;
 * mode 2 (release) only keeps warnings and errors in the file; any other mode logs nothing. The
 * mode saved by saveLogMode wins over the one init gets and lasts across starts.
 */
package com.lanrato.riversdk.common.log;

import android.content.Context;
import android.util.Log;

import com.lanrato.riversdk.common.log.logger.FileLog;
import com.lanrato.riversdk.common.utils.ApplicationPrefUtils;

public class LogHelper {

    public static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");

    /**
     * File labels by Android log level minus one (Log.VERBOSE = 2 ... Log.ASSERT = 7).
     */
    public static final String[] LOGLEVEL = {"", "V", "D", "I", "W", "E", "A"};

    public static final int MODE_NONE = 0;
    public static final int MODE_DEBUG = 1;
    public static final int MODE_RELEASE = 2;

    private static final String SP_LOG_MODE = "river_log_mode";

    private static String logTag = "RiverSDK";

    private static int logMode = MODE_DEBUG;

    private static boolean fileReady = false;

    public static void init(Context context, String tag, int mode) {
        if (tag != null && tag.length() > 0) {
            logTag = tag;
        }
        logMode = mode;
        if (context != null) {
            int savedMode = ApplicationPrefUtils.getInt(context, SP_LOG_MODE, -1);
            if (savedMode != -1) {
                logMode = savedMode;
            }
            if (logMode == MODE_DEBUG || logMode == MODE_RELEASE) {
                FileLog.init(context);
                fileReady = true;
            }
        }
    }

    /**
     * Keeps the mode for later starts and uses it from now on.
     */
    public static void saveLogMode(Context context, int mode) {
        logMode = mode;
        if (context != null) {
            ApplicationPrefUtils.setInt(context, SP_LOG_MODE, mode);
            if (!fileReady && (mode == MODE_DEBUG || mode == MODE_RELEASE)) {
                FileLog.init(context);
                fileReady = true;
            }
        }
    }

    /**
     * Lets the file log take lines again after its writer thread gave up.
     */
    public static void resumePrint(Context context) {
        FileLog.resume(context);
    }

    public static String getLogTag() {
        return logTag;
    }

    public static boolean logToConsole() {
        return logMode == MODE_DEBUG;
    }

    private static boolean logToFile(int level) {
        if (!fileReady) {
            return false;
        }
        return logMode == MODE_DEBUG || (logMode == MODE_RELEASE && level >= Log.WARN);
    }

    private static void print(int level, String tag, String msg) {
        if (tag == null) {
            tag = logTag;
        }
        if (msg == null) {
            msg = "null";
        }
        if (logToConsole()) {
            Log.println(level, tag, msg);
        }
        if (logToFile(level)) {
            FileLog.print(level, tag, msg);
        }
    }

    private static String join(Object... msgs) {
        if (msgs == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < msgs.length; i++) {
            if (i > 0) {
                builder.append(" ");
            }
            builder.append(msgs[i]);
        }
        return builder.toString();
    }

    public static void v(String tag, String msg) {
        print(Log.VERBOSE, tag, msg);
    }

    public static void d(String msg) {
        print(Log.DEBUG, logTag, msg);
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    /**
     * The message is a String.format pattern for the arguments.
     */
    public static void d(String tag, String format, Object... args) {
        String msg;
        try {
            msg = String.format(format, args);
        } catch (Exception e) {
            msg = format + " " + join(args);
        }
        print(Log.DEBUG, tag, msg);
    }

    public static void i(String msg) {
        print(Log.INFO, logTag, msg);
    }

    public static void i(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    /**
     * Logs the values one after another, separated by spaces.
     */
    public static void i(String tag, Object... msgs) {
        print(Log.INFO, tag, join(msgs));
    }

    public static void w(String msg) {
        print(Log.WARN, logTag, msg);
    }

    public static void w(String tag, String msg) {
        print(Log.WARN, tag, msg);
    }

    public static void w(String tag, Object... msgs) {
        print(Log.WARN, tag, join(msgs));
    }

    public static void e(String msg) {
        print(Log.ERROR, logTag, msg);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        print(Log.ERROR, tag, msg + LINE_SEPARATOR + Log.getStackTraceString(tr));
    }

    public static void e(String tag, Object... msgs) {
        print(Log.ERROR, tag, join(msgs));
    }

    public static void exception(String tag, Throwable tr) {
        print(Log.ERROR, tag, Log.getStackTraceString(tr));
    }

    /**
     * Network traces: shown on the console only, never kept in the file.
     */
    public static void net(int level, String tag, String msg) {
        if (logToConsole()) {
            Log.println(level, tag == null ? logTag : tag, msg == null ? "null" : msg);
        }
    }
}
