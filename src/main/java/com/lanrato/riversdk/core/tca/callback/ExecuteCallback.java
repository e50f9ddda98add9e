/*
 * Reports how a trigger run ends: interrupted, executed, or lost with log details.
 */
package com.lanrato.riversdk.core.tca.callback;

import com.lanrato.riversdk.core.tca.model.Trigger;

public interface ExecuteCallback {
    void onInterrupt(Trigger pTrigger);

    void onLost(String pAction, String pLogInfo, String pContent);

    void onExecute(Trigger pTrigger);
}
