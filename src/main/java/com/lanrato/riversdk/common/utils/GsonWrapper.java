/*
 * One shared Gson instance for the SDK.
 */
package com.lanrato.riversdk.common.utils;

import com.google.gson.Gson;

public class GsonWrapper {

    private static volatile Gson gson;

    /**
     * Double-checked locking: the volatile field and the second null check inside the lock let
     * concurrent first calls share one instance.
     */
    public static Gson getGson() {
        if (gson == null) {
            synchronized (GsonWrapper.class) {
                if (gson == null) {
                    gson = new Gson();
                }
            }
        }
        return gson;
    }
}
