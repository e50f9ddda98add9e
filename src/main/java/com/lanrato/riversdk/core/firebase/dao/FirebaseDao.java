/*
 * Persists Firebase-related values through ApplicationPrefUtils under one storage name: the
 * messaging token, pending notification data, the permission-dialog throttle time and count, and a
 * condition-event config string. The SharePrefUtil get and set methods are thin pass-throughs that
 * all use RIVERSDK_FIREBASE_SP_STORAGE. The named accessors below build on them with fixed keys
 * and defaults. One shared instance comes from getInstance, so every caller reads and writes the
 * same storage.
 */
package com.lanrato.riversdk.core.firebase.dao;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.ApplicationPrefUtils;
import com.lanrato.riversdk.core.model.SharePrefUtil;

public class FirebaseDao implements SharePrefUtil{
    /**
     * Keys are used only inside this class and callers go through the named accessors, so renaming
     * a key leaves values already stored under the old key unread.
     */
    private static final String PREF_FCM_TOKEN = "PREF_FCM_TOKEN";
    private static final String PREF_NOTIFICATION_DATA = "PREF_NOTIFICATION_DATA";

    // 上一次显示权限弹窗时的时间戳
    private static final String PREF_LAST_SHOW_PERMISSION_DIALOG_TIME = "PREF_LAST_SHOW_PERMISSION_DIALOG_TIME";
    // 上一次显示权限弹窗的次数
    private static final String PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT = "PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT";

    private static final String PREF_CONDITION_EVENT = "PREF_CONDITION_EVENT";

    /**
     * Every get and set passes this name, so all keys here share one storage and this field is the
     * only place that storage is chosen.
     */
    protected static String RIVERSDK_FIREBASE_SP_STORAGE = "RIVERSDK_FIREBASE_SP_STORAGE";

    // ------------ SINGLETON ------------
    private static volatile FirebaseDao instance = null;

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private FirebaseDao() {
    }

    public static FirebaseDao getInstance() {
        // Double-checked locking: once the instance exists, the unlocked check skips the lock. The
        // second check inside the lock stops two threads that both saw null from each creating
        // one. volatile makes the finished object visible to other threads.
        if (instance == null) {
            synchronized (FirebaseDao.class) {
                if (instance == null)
                    instance = new FirebaseDao();
            }
        }
        return instance;
    }
    // ------------ end ------------


    @Override
    public boolean getBool(Context ctx, String key, boolean defaultValue) {
        // Each override forwards to ApplicationPrefUtils with the fixed storage name, passing
        // defaultValue through unchanged for it to use.
        return ApplicationPrefUtils.getBoolean(ctx, RIVERSDK_FIREBASE_SP_STORAGE, key, defaultValue);
    }

    @Override
    public int getInt(Context ctx, String key, int defaultValue) {
        return ApplicationPrefUtils.getInt(ctx, RIVERSDK_FIREBASE_SP_STORAGE, key, defaultValue);
    }

    @Override
    public String getString(Context ctx, String key, String defaultValue) {
        return ApplicationPrefUtils.getString(ctx, RIVERSDK_FIREBASE_SP_STORAGE, key, defaultValue);
    }

    @Override
    public long getLong(Context ctx, String key, long defaultValue) {
        return ApplicationPrefUtils.getLong(ctx, RIVERSDK_FIREBASE_SP_STORAGE, key, defaultValue);
    }

    @Override
    public void setBool(Context ctx, String key, boolean value) {
        ApplicationPrefUtils.setBoolean(ctx, RIVERSDK_FIREBASE_SP_STORAGE, key, value);
    }

    @Override
    public void setInt(Context ctx, String key, int value) {
        ApplicationPrefUtils.setInt(ctx, RIVERSDK_FIREBASE_SP_STORAGE, key, value);
    }

    @Override
    public void setString(Context ctx, String key, String value) {
        ApplicationPrefUtils.setString(ctx, RIVERSDK_FIREBASE_SP_STORAGE, key, value);
    }

    @Override
    public void setLong(Context ctx, String key, long value) {
        ApplicationPrefUtils.setLong(ctx, RIVERSDK_FIREBASE_SP_STORAGE, key, value);
    }

    @Override
    public void setBundle(Context ctx, Bundle bundle) {
        // Takes the whole Bundle with no key, so which keys get written is decided by
        // ApplicationPrefUtils.setBundle.
        ApplicationPrefUtils.setBundle(ctx, RIVERSDK_FIREBASE_SP_STORAGE, bundle);
    }

    public String getFirebaseToken(Context ctx) {
        // An empty string, not null, stands for no token; FirebaseManager.destroy writes "" to
        // clear it.
        return getString(ctx, PREF_FCM_TOKEN, "");
    }

    public void setFirebaseToken(Context ctx, String token) {
        setString(ctx, PREF_FCM_TOKEN, token);
    }

    public String getNotificationData(Context ctx) {
        // Holds the JSON of a tapped notification's String extras until a route consumes it; ""
        // means nothing is pending.
        return getString(ctx, PREF_NOTIFICATION_DATA, "");
    }

    public void setNotificationData(Context ctx, String data) {
        setString(ctx, PREF_NOTIFICATION_DATA, data);
    }

    public void setLastShowPermissionDialogTime(Context ctx, long time) {
        setLong(ctx, PREF_LAST_SHOW_PERMISSION_DIALOG_TIME, time);
    }

    public long getLastShowPermissionDialogTime(Context ctx) {
        // Defaults of 0 for both time and count mean the dialog was never shown, and
        // FirebaseManager treats count 0 as show now.
        return getLong(ctx, PREF_LAST_SHOW_PERMISSION_DIALOG_TIME, 0);
    }

    public void setLastShowPermissionDialogCount(Context ctx, int count) {
        setInt(ctx, PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT, count);
    }

    public int getLastShowPermissionDialogCount(Context ctx) {
        return getInt(ctx, PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT, 0);
    }

    public String getConditionEventConfig(Context ctx) {
        return getString(ctx, PREF_CONDITION_EVENT, "");
    }

    public void setConditionEventConfig(Context ctx, String value) {
        setString(ctx, PREF_CONDITION_EVENT, value);
    }
}
