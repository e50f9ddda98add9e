/*
 * Persists web-cache bookkeeping as key/value pairs: an HTML list string, a resource list string
 * and an integer resource version. It implements the SharePrefUtil accessors by forwarding every
 * get and set to ApplicationPrefUtils under a single storage name. The domain methods at the top
 * only fix the key and the default, and the typed accessors below are the only path to storage.
 * Nothing is held in the object, so separate instances (SDCacheManager creates one per call) see
 * the same stored values.
 */
package com.lanrato.riversdk.core.webveiew.dao;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.ApplicationPrefUtils;
import com.lanrato.riversdk.core.model.SharePrefUtil;

public class WebResourceDao implements SharePrefUtil {
    public static final String TAG = "WebResourceDao";
    /**
     * Storage name passed on every ApplicationPrefUtils call. It is read at call time, so all keys
     * below share this one store.
     */
    protected static String RIVERSDK_WEB_STORAGE = "RIVERSDK_WEB_STORAGE";
    private static final String PREF_HTML_LIST = "PREF_HTML_LIST";
    private static final String PREF_RESOURCE_LIST = "PREF_RESOURCE_LIST";
    private static final String PREF_RESOURCE_VERSION = "PREF_RESOURCE_VERSION" ;

    public String getHtmlList(Context context) {
        // Returns an empty string, not null, when no list has been saved.
        return getString(context, PREF_HTML_LIST, "");
    }

    public void setHtmlList(Context context, String htmlString) {
        setString(context, PREF_HTML_LIST, htmlString);
    }

    public String getResourceList(Context context) {
        return getString(context, PREF_RESOURCE_LIST, "");
    }

    public void setResourceList(Context context, String resourceString) {
        setString(context, PREF_RESOURCE_LIST, resourceString);
    }

    public int getVersion(Context context) {
        // Returns 0 until setVersion has stored a version, so a caller cannot tell "never saved"
        // from a stored 0.
        return getInt(context, PREF_RESOURCE_VERSION, 0);
    }

    public void setVersion(Context context, int version) {
        setInt(context, PREF_RESOURCE_VERSION, version);
    }

    @Override
    public void setBundle(Context context, Bundle bundle) {
        // Bundle contents go into the same store as the keys above.
        ApplicationPrefUtils.setBundle(context, RIVERSDK_WEB_STORAGE, bundle);
    }

    @Override
    public int getInt(Context context, String key, int defaultValue) {
        return ApplicationPrefUtils.getInt(context, RIVERSDK_WEB_STORAGE, key, defaultValue);
    }

    @Override
    public long getLong(Context context, String key, long defaultValue) {
        return ApplicationPrefUtils.getLong(context, RIVERSDK_WEB_STORAGE, key, defaultValue);
    }

    @Override
    public boolean getBool(Context context, String key, boolean defaultValue) {
        return ApplicationPrefUtils.getBoolean(context, RIVERSDK_WEB_STORAGE, key, defaultValue);
    }

    @Override
    public String getString(Context context, String key, String defaultValue) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_WEB_STORAGE, key,
                defaultValue);
    }

    @Override
    public void setInt(Context context, String key, int value) {
        ApplicationPrefUtils.setInt(context, RIVERSDK_WEB_STORAGE, key, value);
    }

    @Override
    public void setLong(Context context, String key, long value) {
        ApplicationPrefUtils.setLong(context, RIVERSDK_WEB_STORAGE, key, value);
    }

    @Override
    public void setBool(Context context, String key, boolean value) {
        ApplicationPrefUtils.setBoolean(context, RIVERSDK_WEB_STORAGE, key, value);
    }

    @Override
    public void setString(Context context, String key, String value) {
        ApplicationPrefUtils.setString(context, RIVERSDK_WEB_STORAGE, key,value);
    }
}
