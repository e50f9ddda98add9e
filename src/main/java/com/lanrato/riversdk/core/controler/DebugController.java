/*
 * Holds a process-wide debug switch and, when it is on, shows a debug tip dialog on the main
 * thread after a short delay.
 */
package com.lanrato.riversdk.core.controler;

import android.app.Activity;

import com.lanrato.riversdk.common.utils.SDKExecutorService;
import com.lanrato.riversdk.core.view.DebugTipDialog;

public class DebugController {

    /**
     * Marked volatile so that a flag set on one thread is seen by the next read on any other
     * thread.
     */
    private static volatile boolean debugMode = false;

    public static boolean isDebug() {
        return debugMode;
    }

    public static void setDebug(boolean isDebug) {
        debugMode = isDebug;
    }

    public static void initDebugMode(final Activity activity) {
        if (debugMode) {
            SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
                @Override
                public void run() {
                    DebugTipDialog dialog = new DebugTipDialog(activity);
                    dialog.show();
                }
            }, 400);
        }
    }
}
