/*
 * Supplies one random UUID per app install: the first constructor call in a process loads it from
 * private shared preferences, or creates and stores it there, and every instance then returns the
 * same static value.
 */
package com.lanrato.riversdk.ad;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceUUIDFactory {
    public static final String SETTINGS_FILE = "atlassdk_setting_file";
    protected static final String PREFS_DEVICE_ID = "customUserId";

    /**
     * Shared by all instances; stays null until a constructor has run, so getDeviceUUID returns
     * null before that.
     */
    protected static UUID uuid;

    public DeviceUUIDFactory(Context context) {
        synchronized (DeviceUUIDFactory.class) {
            if (uuid == null) {
                final SharedPreferences prefs = context.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
                String id = prefs.getString(PREFS_DEVICE_ID, null);
                if (id != null) {
                    // Use the ids previously computed and stored in the prefs file
                    uuid = UUID.fromString(id);
                }
                else{
                    uuid = UUID.randomUUID();
                    prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
                }
            }
        }
    }

    public UUID getDeviceUUID() {
        return uuid;
    }
}
