/*
 * Gives business services default behaviour: normal priority, running off the main thread, and
 * empty extra parameters for both the init and enter-server calls. It also adds a helper that
 * takes the data object, or one named child of it, out of a server reply.
 */
package com.lanrato.riversdk.core.apiunion;

import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

public abstract class BaseBusinessService<T> implements IBusinessService<T> {
    /**
     * Returns the shared empty Bundle, so callers should only read it; subclasses that need
     * parameters override this.
     */
    public Bundle getInitApiParams() {
        return Bundle.EMPTY;
    }

    public Bundle getEnterServerApiParams() {
        return Bundle.EMPTY;
    }

    @Override
    public int getPriority() {
        return ApiPriority.NORMAL;
    }

    @Override
    public boolean runOnMainThread() {
        return false;
    }

    /**
     * Returns null when the reply is null, when result is not 1, or when the requested child is
     * missing. If key is given but data is absent, the resulting exception is caught and null
     * comes back. For example, a reply {"result":1,"data":{"x":{}}} with key "x" yields the inner
     * {} object, while an empty key returns the whole data object.
     */
    protected JSONObject parseJSON(String key, JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        try {
            // optInt yields 0 for a missing result, which counts as failure below.
            int result = jsonObject.optInt("result");
            String message = jsonObject.optString("msg");
            int code = jsonObject.optInt("code");

            if (result == 1) {
                JSONObject dataJsonObject = jsonObject.optJSONObject("data");
                if (!TextUtils.isEmpty(key)) {
                    return dataJsonObject.optJSONObject(key);
                }
                return dataJsonObject;
            }
        } catch (Exception e) {
        }
        return null;
    }
}
