/*
 * Base for request types that block the calling thread and return an HttpResponse instead of using
 * a callback.
 */
package com.lanrato.riversdk.core.net.requests.sync;

import com.lanrato.riversdk.core.net.HttpResponse;
import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.core.net.requests.BaseRequest;
import com.lanrato.riversdk.net.okhttp.plus.OkHttpProxy;

public abstract class BaseSyncRequest extends BaseRequest {
    public BaseSyncRequest(OkHttpProxy proxy) {
        super(proxy);
    }

    public abstract HttpResponse request(NetRequestMessage message);
}
