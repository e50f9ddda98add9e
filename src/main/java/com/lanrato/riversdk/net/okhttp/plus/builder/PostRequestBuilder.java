/*
 * Builds a POST request whose body is a form made from params, plus headers and an optional tag. A
 * null or empty params map still sends an empty form body.
 */
package com.lanrato.riversdk.net.okhttp.plus.builder;

import android.text.TextUtils;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class PostRequestBuilder<T> extends RequestBuilder<T> {

    public PostRequestBuilder(OkHttpClient okHttpClient) {
        super(okHttpClient);
    }

    @Override
    protected Request buildRequest() {

        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url can not be null !");
        }

        Request.Builder builder = new Request.Builder().url(url);

        if (tag != null) {
            builder.tag(tag);
        }

        FormBody.Builder formBuilder = new FormBody.Builder();

        // append params
        appendParams(formBuilder, params);
        // append headers
        appendHeaders(builder, headers);

        // FormBody encodes the names and values and carries the form-urlencoded content type.
        builder.post(formBuilder.build());

        return builder.build();

    }

}
