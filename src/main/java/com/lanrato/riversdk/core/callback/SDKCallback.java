/*
 * The result callback a game passes to the SDK's calls (init, login, purchase, share ...): one
 * status code plus a map of result values.
 */
package com.lanrato.riversdk.core.callback;

import java.util.Map;

public abstract class SDKCallback extends BaseCallback {

    @Override
    public abstract void onResult(int statusCode, Map<String, String> params);
}
