/*
 * Box-drawing frame lines that JsonLog prints around a block of pretty-printed JSON.
 */
package com.lanrato.riversdk.common.log.logger;

import android.util.Log;

public class LogUtils {

    //输出边框线，isTop为true时输出上边框
    public static void printLine(String tag, boolean isTop) {
        if (isTop) {
            Log.d(tag, "╔═══════════════════════════════════════════════════════════════════════════════════════");
        } else {
            Log.d(tag, "╚═══════════════════════════════════════════════════════════════════════════════════════");
        }
    }
}
