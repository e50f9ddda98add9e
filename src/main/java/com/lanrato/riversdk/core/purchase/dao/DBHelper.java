/*
 * Writes failure records to Firebase Realtime Database under a per-app path. A lazily created
 * singleton offers init, which initializes the default FirebaseApp, and saveData and removeData
 * overloads. These address <package>/Android/<key>, or <package>/Android/<dbName>/<key>, with each
 * segment passed through sanitizeKey. A write happens only for a non-empty key and a non-null
 * value; otherwise the call only logs.
 */
package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 数据存储帮助类
 */
public class DBHelper {

    public static final String TAG = "DBHelper";

    /**
     * Fixed second path segment that groups this platform's records under the package node.
     */
    public static final String ANDROID_TAG = "Android";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile DBHelper instance;

    private DBHelper() {

    }

    /**
     * 处理关键字，去掉数据库路径中不允许的字符
     * */
    private String sanitizeKey(String key) {
        String result = key;
        // Firebase keys may not contain '.', '#', '$', '[' or ']', so these are deleted rather
        // than escaped. "a.b#c" becomes "abc", and two keys that differ only in these characters
        // share one node.
        result = result.replace(".", "").replace("#","").replace("$","").replace("[","").replace("]","");
        return result;
    }

    /**
     * 单例
     */
    public static DBHelper getInstance() {
        if (null == instance) {
            synchronized (DBHelper.class) {
                if (null == instance) {
                    instance = new DBHelper();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // FirebaseDatabase.getInstance in the save and remove methods relies on the default app,
        // so this is expected to run before them.
        FirebaseApp.initializeApp(context);
    }

    public void removeData(Context context, String key) {
        LogHelper.i(TAG, "removeData key=" + key);
        if (StringVerifyUtil.isNotEmpty(key)) {
            FirebaseDatabase database = FirebaseDatabase.getInstance();
            DatabaseReference myRef = database.getReference();

            // Deletes the whole node at <package>/Android/<key>, including any children.
            myRef.child(sanitizeKey(context.getPackageName())).child(ANDROID_TAG).child(sanitizeKey(key)).removeValue();
        }
    }

    public void saveData(Context context, String key, String value) {
        LogHelper.i(TAG, "saveData key=" + key + " string value=" + value);
        if (StringVerifyUtil.isNotEmpty(key) && value != null) {

            FirebaseDatabase database = FirebaseDatabase.getInstance();
            DatabaseReference myRef = database.getReference();

            // setValue replaces whatever the node held, so reusing a key overwrites the earlier
            // record.
            myRef.child(sanitizeKey(context.getPackageName())).child(ANDROID_TAG).child(sanitizeKey(key)).setValue(value);
        }
    }

    public void saveData(Context context, String key, Map<String, String> value) {
        LogHelper.i(TAG, "saveData key=" + key + " map value=" + CommonUtils.map2JSONString(value));
        if (StringVerifyUtil.isNotEmpty(key) && value != null) {

            FirebaseDatabase database = FirebaseDatabase.getInstance();
            DatabaseReference myRef = database.getReference();

            myRef.child(sanitizeKey(context.getPackageName())).child(ANDROID_TAG).child(sanitizeKey(key)).setValue(value);
        }
    }

    public void saveData(Context context, String key, Bundle value) {
        LogHelper.i(TAG, "saveData key=" + key + " bundle value=" + CommonUtils.bundle2JSONString(value));
        if (StringVerifyUtil.isNotEmpty(key) && value != null) {
            HashMap<String, Object> valueMap = new HashMap<String, Object>();

            Set<String> keys = value.keySet();
            for (String k : keys) {
                Object obj = value.get(k);
                // Null values and values whose string form is empty are stored as "", so every
                // Bundle key still appears as a child of the record.
                if (obj != null && !String.valueOf(obj).isEmpty()) {
                    valueMap.put(k, obj);
                } else {
                    valueMap.put(k, "");
                }
            }
            FirebaseDatabase database = FirebaseDatabase.getInstance();
            DatabaseReference myRef = database.getReference();

            myRef.child(sanitizeKey(context.getPackageName())).child(ANDROID_TAG).child(sanitizeKey(key)).setValue(valueMap);
        }
    }

    public void saveData(Context context, String dbName, String key, Bundle value) {
        LogHelper.i(TAG, "saveData key=" + key + " bundle value=" + CommonUtils.bundle2JSONString(value));
        if (StringVerifyUtil.isNotEmpty(key) && value != null) {
            HashMap<String, Object> valueMap = new HashMap<String, Object>();

            Set<String> keys = value.keySet();
            for (String k : keys) {
                Object obj = value.get(k);
                if (obj != null && !String.valueOf(obj).isEmpty()) {
                    valueMap.put(k, obj);
                } else {
                    valueMap.put(k, "");
                }
            }
            FirebaseDatabase database = FirebaseDatabase.getInstance();
            DatabaseReference myRef = database.getReference();

            // Same as the Bundle overload, with dbName as an extra segment between the Android
            // node and the key; only key is checked, not dbName.
            myRef.child(sanitizeKey(context.getPackageName())).child(ANDROID_TAG).child(sanitizeKey(dbName)).child(sanitizeKey(key)).setValue(valueMap);
        }
    }
}
