/*
 * Small JSON helpers: indented text for the logs and a flat map of a JSON object.
 */
package com.lanrato.riversdk.common.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

public class JsonUtil {

    /**
     * Indents an object or array by four spaces; any other text comes back unchanged.
     */
    public static String formatJson(String json) {
        if (json == null) {
            return null;
        }
        String trimmed = json.trim();
        try {
            if (trimmed.startsWith("{")) {
                return new JSONObject(trimmed).toString(4);
            } else if (trimmed.startsWith("[")) {
                return new JSONArray(trimmed).toString(4);
            }
        } catch (Exception e) {
            // not JSON: logged as it is
        }
        return json;
    }

    /**
     * Each top-level key with its value as text (nested objects and arrays as JSON text).
     */
    public static Map<String, String> jsonObject2Map(JSONObject jsonObject) {
        return CommonUtils.jsonString2Map(jsonObject == null ? null : jsonObject.toString());
    }
}
