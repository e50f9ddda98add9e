/*
 * Signs of an emulator in the build properties and the telephony operator.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Reports whether the app seems to run in an emulator. It first matches known emulator markers in
 * the Build fingerprint, model, manufacturer, brand, device, product and hardware fields, and only
 * then checks whether the telephony operator name is "android".
 */
public class CheckEmulator {

    public static boolean isEmulator(Context context) {
        if (Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")) {
            return true;
        }
        // Reached only when no Build field matched. A missing telephony service, or any exception
        // from the lookup, counts as a real device.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm != null && "android".equalsIgnoreCase(tm.getNetworkOperatorName());
        } catch (Exception e) {
            return false;
        }
    }
}
