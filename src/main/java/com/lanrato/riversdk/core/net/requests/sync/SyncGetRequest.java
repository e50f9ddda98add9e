/*
 * Performs a blocking HTTP GET for a NetRequestMessage and wraps the outcome in an HttpResponse.
 * Every path returns a value. An invalid message or an IOException becomes an HttpResponse built
 * from a string, and a completed call wraps the OkHttp Response.
 */
package com.lanrato.riversdk.core.net.requests.sync;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.HttpResponse;
import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.data.annotation.RiverLogger;
import com.lanrato.riversdk.net.okhttp.plus.OkHttpProxy;

import java.io.IOException;

import okhttp3.Response;

public class SyncGetRequest extends BaseSyncRequest {

    private static String TAG = "SyncGetRequest";

    public SyncGetRequest(OkHttpProxy proxy) {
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
            // execute runs on the calling thread and waits for the reply. Only the URL, the tag
            // and the params are set here, and the message's headers are not attached.
            Response response
                    = proxy.get().url(message.getUrl()).tag(message.getUrl())
                    .setParams(message.getRequestParams()).execute();
            return new HttpResponse(response);
        } catch (IOException e) {
            e.printStackTrace();
            LogHelper.exception(TAG, e);
            return new HttpResponse(e.getMessage());
        }
    }
}
