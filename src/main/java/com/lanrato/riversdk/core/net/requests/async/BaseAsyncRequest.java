/*
 * Base for request types that return nothing and report every outcome only through the message's
 * callback.
 */
package com.lanrato.riversdk.core.net.requests.async;

import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.core.net.requests.BaseRequest;
import com.lanrato.riversdk.net.okhttp.plus.OkHttpProxy;

public abstract class BaseAsyncRequest extends BaseRequest {

    public BaseAsyncRequest(OkHttpProxy proxy) {
        super(proxy);
    }

    public abstract void request(NetRequestMessage message);

    /**
     * Does nothing when the message or its callback is null, so subclasses can call it on the
     * invalid-message path without checks of their own.
     */
    protected void callbackError(NetRequestMessage message, String msg) {
        if (message != null && message.getCallback() != null) {
            message.getCallback().callbackError(msg);
        }
    }
}
