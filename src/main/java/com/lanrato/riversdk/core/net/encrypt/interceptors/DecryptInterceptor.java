/*
 * OkHttp interceptor that lets the request run, reads the whole response body as text, passes it
 * with the request details to an INetDecryptService, and returns the response rebuilt around the
 * result. EncryptInterceptor sets a String tag on the request when its service returned extra
 * headers. That tag is forwarded as the decryption key, or "" when absent.
 */
package com.lanrato.riversdk.core.net.encrypt.interceptors;

import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.net.encrypt.services.INetDecryptService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Description: 网络请求解密拦截器
 */
public class DecryptInterceptor implements Interceptor {

    private static final String logTag = "DecryptInterceptor";
    private final INetDecryptService decryptService;

    public DecryptInterceptor(INetDecryptService decryptService) {
        this.decryptService = decryptService;
    }

    /**
     * Duplicate header names keep only their last value, since each put overwrites the previous
     * one.
     */
    protected Map<String, String> headersToMap(Headers headers) {
        if (headers == null || headers.size() == 0) {
            return new HashMap<>(0);
        }
        Map<String, String> map = new HashMap<>();
        for (int i = 0, size = headers.size(); i < size; i++) {
            map.put(headers.name(i), headers.value(i));
        }
        return map;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String requestKeySign = request.tag(String.class);
        Response response = chain.proceed(request);

        HttpUrl httpUrl = request.url();
        String httpMethod = request.method();
        String url = httpUrl.toString();
        String host = httpUrl.host();
        String path = httpUrl.encodedPath();

        Map<String, String> responseHeaders = headersToMap(response.headers());
        // string() consumes the body, so each return path below must attach a freshly created
        // body.
        String responseBodyStr = response.body().string();
        if (TextUtils.isEmpty(responseBodyStr)) {
            // An empty body is recreated with its original content type and returned without
            // calling the decrypt service.
            return response.newBuilder().body(ResponseBody.create(response.body().contentType(), responseBodyStr)).build();
        }
        if (StringVerifyUtil.isEmpty(requestKeySign)) {
            responseBodyStr = decryptService.decrypt(url, host, path, httpMethod, responseHeaders,
                    "", responseBodyStr);
        } else {
            responseBodyStr = decryptService.decrypt(url, host, path, httpMethod, responseHeaders,
                    requestKeySign, responseBodyStr);
        }

        // The decrypted text is labelled text/plain on this path, whatever the original content
        // type was.
        ResponseBody newResponseBody = ResponseBody.create(MediaType.get("text/plain"), responseBodyStr);
        return response.newBuilder().body(newResponseBody).build();
    }
}
