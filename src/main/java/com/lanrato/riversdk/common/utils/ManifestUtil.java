/*
 * Reads the app's <meta-data> entries from the manifest.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Each getter asks PackageManager again on every call. Nothing is cached.
 */
public class ManifestUtil {

    private static final String TAG = "ManifestUtil";

    /**
     * All meta-data of the application element; an empty Bundle when there is none.
     */
    public static Bundle getAllMetaData(Context context) {
        // Failures, such as a package lookup that throws, are logged and fall through to an empty
        // Bundle, so getAllMetaData never returns null.
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "getAllMetaData error", e);
        }
        return new Bundle();
    }

    /**
     * The raw value, or null when the key is absent.
     */
    public static Object getMetaData(Context context, String key) {
        if (context == null || key == null) {
            return null;
        }
        return getAllMetaData(context).get(key);
    }

    /**
     * Any stored value becomes text through String.valueOf, so an integer 5 in the manifest comes
     * back as "5". Only an absent key, or a null context or key, gives defaultValue.
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        Object value = getMetaData(context, key);
        return value == null ? defaultValue : String.valueOf(value);
    }

    /**
     * A real Boolean is returned as it is. A String goes through Boolean.parseBoolean, so any text
     * other than "true" (in any case) gives false rather than the default. Other types, such as an
     * Integer 1, give defaultValue.
     */
    public static boolean getMetaData(Context context, String key, boolean defaultValue) {
        Object value = getMetaData(context, key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            return Boolean.parseBoolean((String) value);
        }
        return defaultValue;
    }

    /**
     * An Integer is returned as it is and a String like "42" is parsed. Text such as "4.2" or
     * "abc", and any other type such as a Float, gives defaultValue.
     */
    public static int getMetaData(Context context, String key, int defaultValue) {
        Object value = getMetaData(context, key);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }
}
