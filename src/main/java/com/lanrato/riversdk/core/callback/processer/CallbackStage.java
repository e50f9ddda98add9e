/*
 * One link in a chain of result handlers: deliver either invokes the event's callback, forwards
 * the event to the next stage, or asks onProcess what to do. Subclasses override onProcess to
 * return FORWARD or FINISH_HANDLED, which calls the callback at once and skips later stages. The
 * last stage has no next, so it invokes the callback itself, and an event forwarded all the way
 * still reaches the game.
 */
package com.lanrato.riversdk.core.callback.processer;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.BaseCallback;

public abstract class CallbackStage {

    protected static final int FINISH_HANDLED = 1;

    protected static final int FORWARD = 0;

    private final CallbackStage next;

    protected Context mContext;

    public CallbackStage(Context context ,CallbackStage next) {
        mContext = context;
        this.next = next;

    }

    private void invokeCallback(CallbackEvent event) {
        if (event != null && event.getCallbackParams() != null &&
                event.getCallbackParams().getCallback() != null) {
            CallbackEvent.CallbackParams params = event.getCallbackParams();
            BaseCallback callback = event.getCallbackParams().getCallback();
            callback.onResult(params.getStatusCode(), params.getParams());
        }
    }

    protected void apply(CallbackEvent event, int result) {
        if (result == FORWARD) {
            // 转发回调结果
            forward(event);
        } else if (result == FINISH_HANDLED) {
            // 回调结果到游戏
            invokeCallback(event);
        } else {
            // Any other return value drops the event, so the callback is never invoked.
            LogHelper.e("Invalid result: " + result);
        }
    }

    public final void deliver(CallbackEvent event) {
        // The event must not be null, because its flags are read before any check.
        if (event.mFlags == CallbackEvent.FLAG_FINISHED) {
            invokeCallback(event);
        } else if (event.mFlags == CallbackEvent.FLAG_HANDLED) {
            forward(event);
        } else {
            apply(event, onProcess(event));
        }
    }

    protected void forward(CallbackEvent event) {
        onDeliverToNext(event);
    }


    protected void onDeliverToNext(CallbackEvent event) {
        if (next != null) next.deliver(event);
        else{
            // 回调到游戏
            invokeCallback(event);
        }
    }

    protected int onProcess(CallbackEvent event) {
        return FORWARD;
    }
}
