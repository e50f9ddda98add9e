/*
 * Typed get/set access to one SharedPreferences store. Each DAO that keeps its values in
 * SharedPreferences implements it and chooses its own file.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.os.Bundle;

public interface SharePrefUtil {

    boolean getBool(Context context, String key, boolean defaultValue);

    int getInt(Context context, String key, int defaultValue);

    String getString(Context context, String key, String defaultValue);

    long getLong(Context context, String key, long defaultValue);

    void setBool(Context context, String key, boolean value);

    void setInt(Context context, String key, int value);

    void setString(Context context, String key, String value);

    void setLong(Context context, String key, long value);

    void setBundle(Context context, Bundle bundle);
}
