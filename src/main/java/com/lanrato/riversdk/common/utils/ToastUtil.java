/*
 * Shows toasts from a string, a string resource ID or a resource name. Each is silently skipped
 * when the text or ID is missing or the context fails isValidContext.
 */
package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

    private static boolean isValidContext(Context context) {
        // Only an Activity that passes CommonUtils.isValidActivity counts, so an Application
        // context never shows a toast.
        return context instanceof Activity && CommonUtils.isValidActivity((Activity) context);
    }

    public static void toastByData(Context context, String text) {
        toastByData(context, text, Gravity.NO_GRAVITY); //0
    }

    public static void toastByData(Context context, String text, int gravity) {
        if (StringVerifyUtil.isNotEmpty(text) && isValidContext(context)) {
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            // The two-argument overload passes Gravity.NO_GRAVITY (0), used here with zero
            // offsets.
            toast.setGravity(gravity, 0, 0);
            toast.show();
        }
    }

    public static void toastByDataDefaultGravity(Context context, String text) {
        if (StringVerifyUtil.isNotEmpty(text) && isValidContext(context)) {
            // Uses the long duration and leaves gravity at the system default.
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }

    public static void toastByID(Context context, int resID) {
        // -1 is treated as no resource and skipped; any other ID goes straight to Toast.makeText.
        if (resID != -1 && isValidContext(context)) {
            Toast.makeText(context, resID, Toast.LENGTH_SHORT).show();
        }
    }

    public static void toastByResName(Context context, String resName) {
        toastByResName(context, resName, Gravity.NO_GRAVITY); //0
    }

    public static void toastByResName(Context context, String resName, int gravity) {
        if (StringVerifyUtil.isNotEmpty(resName) && isValidContext(context)) {
            // Looks the string up by resource name in this context; the result is not checked for
            // emptiness before it is shown.
            String text = ResourceUtils.getString(context, resName);
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toast.setGravity(gravity, 0, 0);
            toast.show();
        }
    }
}
