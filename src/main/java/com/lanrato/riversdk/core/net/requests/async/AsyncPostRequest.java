/*
 * Sends an asynchronous HTTP POST through the OkHttpProxy, built from the NetRequestMessage's URL,
 * params and headers. An invalid message is rejected through its callback before any request is
 * built. A valid one is handed off, and BaseRequest.DefaultOkCallback reports the outcome later.
 */
package com.lanrato.riversdk.core.net.requests.async;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.core.net.requests.BaseRequest;
import com.lanrato.riversdk.data.annotation.RiverLogger;
import com.lanrato.riversdk.net.okhttp.plus.OkHttpProxy;

public class AsyncPostRequest extends BaseAsyncRequest {
    private static final String TAG = "AsyncPostRequest";

    public AsyncPostRequest(OkHttpProxy proxy) {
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
        // Same chain as the GET request except for post(), so the URL again doubles as the tag and
        // the call returns right after enqueueing.
        proxy.post().url(message.getUrl()).tag(message.getUrl())
                .setParams(message.getRequestParams()).setHeaders(message.getRequestHeaders()
        ).enqueue(new BaseRequest.DefaultOkCallback(TAG, message));
    }
}
