/*
 * Sends an asynchronous HTTP GET through the OkHttpProxy, using the NetRequestMessage's URL,
 * params and headers. If the message is invalid, its callback gets an error at once and nothing is
 * sent. Otherwise the result arrives later through BaseRequest.DefaultOkCallback.
 */
package com.lanrato.riversdk.core.net.requests.async;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.core.net.requests.BaseRequest;
import com.lanrato.riversdk.data.annotation.RiverLogger;
import com.lanrato.riversdk.net.okhttp.plus.OkHttpProxy;

public class AsyncGetRequest extends BaseAsyncRequest {

    private static final String TAG = "AsyncGetRequest";

    public AsyncGetRequest(OkHttpProxy proxy) {
        super(proxy);
    }

    @Override
    @RiverLogger
    public void request(NetRequestMessage message) {
        LogHelper.d(TAG, "request message=" + message);
        if (!isValidMessage(message)) {
            LogHelper.e(TAG, "invalid netMessage!!!!!");
            callbackError(message, "invalid netMessage");
            return;
        }
        // The URL is also used as the request tag, and enqueue returns straight away without
        // waiting for the reply.
        proxy.get().url(message.getUrl()).tag(message.getUrl())
                .setParams(message.getRequestParams()).setHeaders(message.getRequestHeaders()
        ).enqueue(new BaseRequest.DefaultOkCallback(TAG, message));
    }
}
