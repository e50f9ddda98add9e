/*
 * Performs a blocking HTTP POST for a NetRequestMessage and always returns an HttpResponse.
 * Validation failures and IOExceptions become string-based responses, while a finished call wraps
 * the OkHttp Response. Nothing goes through the message's callback.
 */
package com.lanrato.riversdk.core.net.requests.sync;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.HttpResponse;
import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.data.annotation.RiverLogger;
import com.lanrato.riversdk.net.okhttp.plus.OkHttpProxy;

import java.io.IOException;

import okhttp3.Response;

public class SyncPostRequest extends BaseSyncRequest{

    private static String TAG = "SyncPostRequest";

    public SyncPostRequest(OkHttpProxy proxy) {
        super(proxy);
    }

    @RiverLogger
    @Override
    public HttpResponse request(NetRequestMessage message) {
        LogHelper.d(TAG, "request message=" + message);
        if (!isValidMessage(message)) {
            LogHelper.e(TAG, "invalid netMessage!!!!!");
            return new HttpResponse("invalid message");
        }
        try {
            // The calling thread waits for the reply here. As in the GET version, the request
            // carries the URL, the tag and the params but none of the message's headers.
            Response response
                    = proxy.post().url(message.getUrl()).tag(message.getUrl())
                    .setParams(message.getRequestParams()).execute();
            return new HttpResponse(response);
        } catch (IOException e) {
            e.printStackTrace();
            LogHelper.exception(TAG, e);
            return new HttpResponse(e.getMessage());
        }
    }
}
