// Stand-in for the maker's PenInk fingerprint SDK (its native signal packing): not the real
// library; no native code. Each method packs the detected signals it is given (key to payload)
// into one JSON object text, keys in sorted order; null when there are none.
package com.lanrato.peninksdk;

import android.content.Context;

import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

public final class PenInkSDKNative {

    private PenInkSDKNative() {
    }

    /** Root signals. */
    public static String cr(Context context, Map<String, String> signals) {
        return pack(signals);
    }

    /** Emulator signals. */
    public static String ce(Context context, Map<String, String> signals) {
        return pack(signals);
    }

    /** Dual-app (app cloner) signals. */
    public static String cda(Context context, Map<String, String> signals) {
        return pack(signals);
    }

    /** Magisk signals. */
    public static String cm(Context context, Map<String, String> signals) {
        return pack(signals);
    }

    private static String pack(Map<String, String> signals) {
        if (signals == null || signals.isEmpty()) {
            return null;
        }
        return new JSONObject(new TreeMap<>(signals)).toString();
    }
}
