/*
 * Builds a GET request from the shared builder state: params go into the URL query string, then
 * the headers and an optional tag are applied.
 */
package com.lanrato.riversdk.net.okhttp.plus.builder;

import android.text.TextUtils;

import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class GetRequestBuilder<T> extends RequestBuilder<T> {

    public static final String TAG = "GetRequestBuilder";

    public GetRequestBuilder(OkHttpClient okHttpClient) {
        super(okHttpClient);
    }

    @Override
    protected Request buildRequest() {

        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url can not be null !");
        }

        //如果有请求参数，则追添加
        String requestUrl = url;
        if (params != null && !params.isEmpty()) {
            // The query string is built by appendParams into a local copy of url; appendParams
            // percent-encodes keys and values.
            requestUrl = appendParams(url, params);
        }

        Request.Builder builder = new Request.Builder().url(requestUrl);

        // append headers
        appendHeaders(builder, headers);

        if (tag != null) {
            builder.tag(tag);
        }

        return builder.build();
    }

}
