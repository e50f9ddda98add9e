/*
 * OkHttp interceptor that reports the outcome of every request, by host and encoded path, to
 * HostDRManager. The response is passed back unchanged; on an IOException the failure is recorded
 * and the same exception is rethrown.
 */
package com.lanrato.riversdk.core.net.host.dr.utils;

import com.lanrato.riversdk.core.net.host.dr.HostDRManager;
import com.lanrato.riversdk.core.net.host.dr.model.HostRequestResult;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HostDROkHttpInterceptor implements Interceptor {
    private static final String TAG = "HostDROkHttpInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = null;
        HttpUrl url = request.url();
        String host = url.host();
        String path = url.encodedPath();
        try {
            response = chain.proceed(request);
            //notify
            HostRequestResult requestResult = new HostRequestResult(host, path, response.isSuccessful(), response.message());
            HostDRManager.getInstance().recordHost(requestResult);
        } catch (IOException e) {
            //notify
            HostRequestResult requestResult = new HostRequestResult(host, path, false, e.getMessage());
            HostDRManager.getInstance().recordHost(requestResult);
            // Rethrown after recording so the caller still sees the network error.
            throw e;
        }
        return response;
    }
}
