/*
 * Receives an interceptor's verdict: continue with extra server data, or interrupt with a message.
 */
package com.lanrato.riversdk.core.tca.callback;

import com.lanrato.riversdk.core.tca.model.Trigger;

import org.json.JSONObject;

public interface InterceptorCallback {
    void onContinue(Trigger pTrigger, JSONObject pExtra);

    void onInterrupt(Trigger pTrigger, String pMessage);
}
