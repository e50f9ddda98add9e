/*
 * Reads the Google advertising id through Play services' AdvertisingIdClient, found by reflection
 * so that the SDK runs without that library.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;

import java.lang.reflect.Method;

public class GoogleAdvertisingApi {

    private static final String CLIENT_CLASS = "com.google.android.gms.ads.identifier.AdvertisingIdClient";

    private static Object getInfo(Context context) throws Exception {
        Class<?> client = Class.forName(CLIENT_CLASS);
        Method method = client.getMethod("getAdvertisingIdInfo", Context.class);
        return method.invoke(null, context);
    }

    /**
     * The advertising id, or empty when Play services can't give one. Must not run on the main
     * thread.
     */
    public static String getPlayAdId(Context context) {
        try {
            Object info = getInfo(context);
            Object id = info.getClass().getMethod("getId").invoke(info);
            return id == null ? "" : String.valueOf(id);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Whether the user allows ad tracking (limit ad tracking off); null when unknown.
     */
    public static Boolean isPlayTrackingEnabled(Context context) {
        try {
            Object info = getInfo(context);
            Object limited = info.getClass().getMethod("isLimitAdTrackingEnabled").invoke(info);
            return limited instanceof Boolean ? !((Boolean) limited) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
