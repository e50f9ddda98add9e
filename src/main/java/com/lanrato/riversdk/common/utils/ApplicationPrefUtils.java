/*
 * Reads and writes Android SharedPreferences, either in the app's default preferences or in a
 * private file named by a tag. Getters return the caller's default when the context is null. All
 * setters go through saveValue, which picks the store, merges any values queued earlier for that
 * tag and writes them with one asynchronous apply. Writes attempted without a context are parked
 * in static per-tag maps, pendingValues for single values and pendingBundles for Bundles. They
 * reach storage only when a later save for the same tag runs with a context, and the put helpers
 * turn each object into the matching typed editor call.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ApplicationPrefUtils {
    /**
     * Per-tag queue of key/value pairs whose save was attempted with a null context; the next
     * saveValue for that tag that has a context removes the tag's entry and writes it out. Getters
     * never read this queue, so queued values stay invisible to them until then.
     */
    private static final Map<String, Map<String, Object>> pendingValues = new ConcurrentHashMap<>();
    /**
     * Same queuing for Bundles passed to saveBundle without a context, keyed by tag; later Bundles
     * for a tag are merged into the stored copy with putAll, so newer values replace older ones
     * key by key.
     */
    private static Map<String, Bundle> pendingBundles = new HashMap<>();
    /**
     * Tag that saveValue substitutes for a null or empty tag; when this is the tag, saveValue
     * writes to the default preferences rather than to a file of that name.
     */
    public static final String DEFAULT_SP_TAG = "DEFAULT_SP_TAG";
    public static final String TAG = "ApplicationPrefUtils";

    /**
     * Reads from the named file; a null context short-circuits to defaultValue after logging
     * instead of throwing.
     */
    public static int getInt(Context context, String sPTag, String key, int defaultValue) {
        if (context == null) {
            LogHelper.w(TAG, "[getInt] Null context!! return defaultValue!!");
            LogHelper.w(TAG, sPTag, key, defaultValue);
            return defaultValue;
        }
        SharedPreferences prefs = getPreferences(context, sPTag);
        return prefs.getInt(key, defaultValue);
    }

    /**
     * Without a tag, saveValue falls back to DEFAULT_SP_TAG, so this writes the default
     * preferences that the key-only getInt reads.
     */
    public static void setInt(Context context, String key, int value) {
        saveValue(context, null, key, value);
    }

    public static void setInt(Context context, String sPTag, String key, int value) {
        saveValue(context, sPTag, key, value);
    }

    /**
     * Key-only getters read the default preferences, the same store the tagless setters reach
     * through DEFAULT_SP_TAG.
     */
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        if (context == null) {
            LogHelper.w(TAG, "[getBoolean] Null context!! return defaultValue!!");
            LogHelper.w(TAG, key, defaultValue);
            return defaultValue;
        }
        SharedPreferences prefs = getDefaultPreferences(context);
        return prefs.getBoolean(key, defaultValue);
    }

    public static boolean getBoolean(Context context, String sPTag, String key, boolean defaultValue) {
        if (context == null) {
            LogHelper.w(TAG, "[getBoolean] Null context!! return defaultValue!!");
            LogHelper.w(TAG, sPTag, key, defaultValue);
            return defaultValue;
        }
        SharedPreferences prefs = getPreferences(context, sPTag);
        return prefs.getBoolean(key, defaultValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        saveValue(context, null, key, value);
    }

    public static void setBoolean(Context context, String sPTag, String key, boolean value) {
        saveValue(context, sPTag, key, value);
    }

    public static String getString(Context context, String key, String defaultValue) {
        if (context == null) {
            LogHelper.w(TAG, "[getString] Null context!! return defaultValue!!");
            LogHelper.w(TAG, key, defaultValue);
            return defaultValue;
        }
        SharedPreferences prefs = getDefaultPreferences(context);
        return prefs.getString(key, defaultValue);
    }

    public static void setString(Context context, String key, String value) {
        saveValue(context, null, key, value);
    }

    public static String getString(Context context, String sPTag, String key, String defaultValue) {
        if (context == null) {
            LogHelper.w(TAG, "[getString] Null context!! return defaultValue!!");
            LogHelper.w(TAG, sPTag, key, defaultValue);
            return defaultValue;
        }
        SharedPreferences prefs = getPreferences(context, sPTag);
        return prefs.getString(key, defaultValue);
    }

    public static void setString(Context context, String sPTag, String key, String value) {
        saveValue(context, sPTag, key, value);
    }

    public static long getLong(Context context, String sPTag, String key, long defaultValue) {
        if (context == null) {
            LogHelper.w(TAG, "[getLong] Null context!! return defaultValue!!");
            LogHelper.w(TAG, sPTag, key, defaultValue);
            return defaultValue;
        }
        SharedPreferences prefs = getPreferences(context, sPTag);
        return prefs.getLong(key, defaultValue);
    }

    public static void setLong(Context context, String sPTag, String key, long value) {
        saveValue(context, sPTag, key, value);
    }

    /**
     * Copies every key in the named file into an insertion-ordered map, converting each value to
     * its string form with an empty-string fallback; a null context yields an empty map, never null.
     */
    public static LinkedHashMap<String, String> getAllString(Context context, String sPTag) {
        LinkedHashMap<String, String> resultMap = new LinkedHashMap<>();
        if (context == null) {
            LogHelper.w(TAG, "[getAllString] Null context!! return defaultValue!!");
            LogHelper.w(TAG, sPTag);
            return resultMap;
        }
        SharedPreferences prefs = getPreferences(context, sPTag);
        Map<String, ?> allData = prefs.getAll();
        Set<String> keys = allData.keySet();
        for (String tempKey : keys) {
            Object tempValue = allData.get(tempKey);
            resultMap.put(tempKey, tempValue == null ? "" : String.valueOf(tempValue));
        }
        return resultMap;
    }

    /**
     * Null or empty Bundles and empty tags are ignored without logging, so only non-empty input
     * with a real tag reaches saveBundle.
     */
    public static void setBundle(Context context, String sPTag, Bundle bundle) {
        if (bundle != null && bundle.size() > 0 && StringVerifyUtil.isNotEmpty(sPTag)) {
            saveBundle(context, sPTag, bundle);
        }
    }

    /**
     * Resolves preferences through the application context when one is available, falling back to
     * the given context if getApplicationContext returns null.
     */
    private static SharedPreferences getDefaultPreferences(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        return PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    private static SharedPreferences getPreferences(Context context, String sPTag) {
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        // The tag is used directly as the file name, and MODE_PRIVATE limits the file to this app.
        return appContext.getSharedPreferences(sPTag, Context.MODE_PRIVATE);
    }

    /**
     * Checks run in order: an empty key or a null value is dropped with a warning, and only after
     * that is a null context treated as a reason to queue, so queued entries always have a real
     * key and value.
     */
    private static void saveValue(Context context, String sPTag, String key, Object value) {
        // Normalizing the tag first means a null tag and an empty tag share one pending queue and
        // one target store.
        sPTag = StringVerifyUtil.isEmpty(sPTag) ? DEFAULT_SP_TAG : sPTag;
        if (StringVerifyUtil.isEmpty(key)) {
            LogHelper.w(TAG, "saveValue failed!!! the key is null!!");
            LogHelper.w(TAG, sPTag, key, value);
            return;
        }
        if (value == null) {
            LogHelper.w(TAG, "saveValue failed!!! the value is null!!");
            LogHelper.w(TAG, sPTag, key, value);
            return;
        }

        if (context == null) {
            LogHelper.w(TAG, "saveValue failed!!! the context is null!!");
            LogHelper.w(TAG, sPTag, key, value);
            // Adds to this tag's existing queue, replacing any earlier queued value under the same
            // key.
            if (pendingValues.get(sPTag) != null) {
                pendingValues.get(sPTag).put(key, value);
            } else {
                Map<String, Object> insert = new HashMap<>();
                insert.put(key, value);
                pendingValues.put(sPTag, insert);
            }
            return;
        }
        SharedPreferences prefs = null;
        // The default tag goes to the app's default preferences; any other tag names its own
        // private file.
        if (DEFAULT_SP_TAG.equals(sPTag)) {
            prefs = getDefaultPreferences(context);
        } else {
            prefs = getPreferences(context, sPTag);
        }
        //put pendingvalues to map values
        SharedPreferences.Editor editor = prefs.edit();
        // The current value goes in first, and queued values are added only for other keys, so the
        // value passed now always wins.
        Map<String, Object> values = new HashMap<String, Object>();
        values.put(key, value);
        if (pendingValues.get(sPTag) != null) {
            // The queue entry is removed before writing, so queued values are flushed once and not
            // on every later save. Example: the queue for "cfg" holds {a=1, b=2}; saveValue(ctx,
            // "cfg", "a", 5) drops a from the queue, adds b and writes a=5 and b=2 in one apply.
            Map<String, Object> toRemove = pendingValues.remove(sPTag);
            Set<String> toRemoveKeys = toRemove.keySet();
            //remove already exist item
            for (String temp : toRemoveKeys) {
                if (key.equals(temp)) {
                    toRemove.remove(temp);
                    // Map keys are unique, so at most one match exists; breaking right after the
                    // removal also stops iterating the key set once it has been modified.
                    break;
                }
            }
            //put non-exist item
            if (toRemove.size() > 0) {
                values.putAll(toRemove);
            }
        }

        putAllValues(editor, values);

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getter sees the value but no write failure is reported here.
        editor.apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        if (context == null) {
            LogHelper.w(TAG, "[getInt] Null context!! return defaultValue!!");
            LogHelper.w(TAG, key, defaultValue);
            return defaultValue;
        }
        SharedPreferences prefs = getDefaultPreferences(context);
        return prefs.getInt(key, defaultValue);
    }

    /**
     * Empties only the named file; an empty tag returns without touching anything, so this never
     * clears the default preferences.
     */
    public static void clear(Context context, String sPTag) {
        //Clear all the values of this SharedPreferences file
        if (context == null) {
            LogHelper.w(TAG, "clear failed!!! the context is null!!");
            LogHelper.w(TAG, sPTag);
            return;
        }

        if (StringVerifyUtil.isEmpty(sPTag)) {
            return;
        }
        SharedPreferences prefs = getPreferences(context, sPTag);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }

    public static void clear(Context context) {
        //Clear all the default shared preferences
        if (context == null) {
            LogHelper.w(TAG, "clear failed!!! the context is null!!");
            return;
        }
        SharedPreferences prefs = getDefaultPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }

    public static void remove(Context context, String sPTag, String key) {
        //remove the values of key in this SharedPreferences
        if (context == null) {
            LogHelper.w(TAG, "remove failed!!! the context is null!!");
            LogHelper.w(TAG, sPTag, key);
            return;
        }
        if (StringVerifyUtil.isEmpty(sPTag) || StringVerifyUtil.isEmpty(key)) {
            return;
        }
        SharedPreferences prefs = getPreferences(context, sPTag);
        SharedPreferences.Editor editor = prefs.edit();
        // Only a key that is present triggers a remove and an apply, so removing a missing key
        // causes no write.
        if (prefs.contains(key)) {
            editor.remove(key);
            editor.apply();
        }
    }

    public static void remove(Context context, String key) {
        //remove the values of key in the default SharedPreferences
        if (context == null) {
            LogHelper.w(TAG, "remove failed!!! the context is null!!");
            LogHelper.w(TAG, key);
            return;
        }
        if (StringVerifyUtil.isEmpty(key)) {
            return;
        }
        SharedPreferences prefs = getDefaultPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (prefs.contains(key)) {
            editor.remove(key);
            editor.apply();
        }
    }

    /**
     * Reports presence in the named file only; values still waiting in pendingValues are not
     * counted.
     */
    public static boolean contains(Context context, String sPTag, String key) {
        if (context == null) {
            LogHelper.w(TAG, "[contains] Null context!! return false!!");
            return false;
        }
        SharedPreferences prefs = getPreferences(context, sPTag);
        return prefs.contains(key);
    }

    /**
     * Bundle counterpart of saveValue: it validates the tag and content, queues the Bundle under
     * its tag when the context is null, and otherwise merges any queued Bundle for the tag and
     * writes every entry with one apply.
     */
    private static void saveBundle(Context context, String sPTag, Bundle bundle) {
        if (StringVerifyUtil.isEmpty(sPTag)) {
            LogHelper.w(TAG, "saveValue failed!!! the fileName is null!!");
            LogHelper.w(TAG, sPTag, bundle);
            return;
        }
        if (bundle == null || bundle.size() == 0) {
            LogHelper.w(TAG, "saveValue failed!!! bundle is empty!!");
            LogHelper.w(TAG, sPTag, bundle);
            return;
        }
        if (context == null) {
            LogHelper.w(TAG, "saveValue failed!!! the context is null!!");
            LogHelper.w(TAG, sPTag, bundle);
            if (pendingBundles.get(sPTag) != null) {
                pendingBundles.get(sPTag).putAll(bundle);
            } else {
                // A fresh Bundle receives the entries, so the queue holds its own mapping rather
                // than the caller's Bundle object.
                Bundle insert = new Bundle();
                insert.putAll(bundle);
                pendingBundles.put(sPTag, insert);
            }
            return;
        }
        SharedPreferences prefs = null;
        if (StringVerifyUtil.isEmpty(sPTag)) {
            prefs = getDefaultPreferences(context);
        } else {
            prefs = getPreferences(context, sPTag);
        }
        //put pendingvalues to map values
        SharedPreferences.Editor editor = prefs.edit();

        // Queued keys that are also present in the new Bundle are dropped first, so the new values
        // win. Example: queued {x=1, y=2} and new {y=3, z=4} leave x in the queue, and x=1, y=3,
        // z=4 are written.
        if (pendingBundles.get(sPTag) != null) {
            Bundle toRemove = pendingBundles.remove(sPTag);
            // A copy, so that removing keys does not disturb the iteration below.
            Set<String> toRemoveKeys = new HashSet<>(toRemove.keySet());
            //remove already exist item
            for (String temp : toRemoveKeys) {
                if (bundle.containsKey(temp)) {
                    toRemove.remove(temp);
                }
            }
            //put non-exist item
            if (toRemove.size() > 0) {
                // The remaining queued entries are copied into the caller's Bundle itself, so
                // after the call that Bundle also holds them.
                bundle.putAll(toRemove);
            }
        }

        putAllBundle(editor, bundle);

        editor.apply();
    }

    private static void putAllValues(SharedPreferences.Editor editor, Map<String, Object> values) {
        Set<String> keys = values.keySet();
        for (String temp : keys) {
            putValue(editor, temp, values.get(temp));
        }
    }

    private static void putAllBundle(SharedPreferences.Editor editor, Bundle bundle) {
        Set<String> keys = bundle.keySet();
        for (String temp : keys) {
            putValue(editor, temp, bundle.get(temp));
        }
    }

    /**
     * Only String, Integer, Boolean, Long and Float map to editor calls; any other type, such as a
     * Double taken from a Bundle, is skipped without a warning.
     */
    private static void putValue(SharedPreferences.Editor editor, String key, Object value) {
        if (value instanceof String) {
            editor.putString(key, value.toString());
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        }
    }
}
