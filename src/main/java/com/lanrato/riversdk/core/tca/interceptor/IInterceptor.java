/*
 * Decides whether a trigger's action may go ahead, reporting the decision to the given callback
 * rather than returning it.
 */
package com.lanrato.riversdk.core.tca.interceptor;

import android.content.Context;

import com.lanrato.riversdk.core.tca.actions.IRealTimeAction;
import com.lanrato.riversdk.core.tca.callback.InterceptorCallback;
import com.lanrato.riversdk.core.tca.model.Trigger;

public interface IInterceptor {
    void doInterception(Context context, Trigger trigger, IRealTimeAction actionForAsk, InterceptorCallback callback);
}
