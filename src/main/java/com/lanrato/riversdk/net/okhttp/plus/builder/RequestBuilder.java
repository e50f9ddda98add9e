/*
 * Holds the per-request state shared by the GET and POST builders: client, URL, headers, params
 * and tag, each set through a chained setter. Subclasses turn that state into a Request in
 * buildRequest, and enqueue or execute runs it on the client passed in at construction. The
 * helpers here copy headers into a Request.Builder and params into either a query string or a form
 * body.
 */
package com.lanrato.riversdk.net.okhttp.plus.builder;

import android.net.Uri;
import android.util.Pair;

import com.lanrato.riversdk.net.okhttp.plus.callback.OkCallback;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class RequestBuilder<T> {

    /**
     * OkHttpClient
     */
    protected OkHttpClient mOkHttpClient;

    /**
     * Header
     */
    protected Map<String, String> headers;

    /**
     * params
     */
    protected Map<String, String> params;

    /**
     * URL
     */
    protected String url;

    /**
     * Tag
     */
    protected Object tag;

    protected Pair<String, File> file;

    protected RequestBuilder() {
    }

    public RequestBuilder(OkHttpClient okHttpClient) {
        this.mOkHttpClient = okHttpClient;
    }

    public RequestBuilder<T> addHeader(String key, String val) {
        if (headers == null) {
            // IdentityHashMap compares keys by reference. Two equal header names held in distinct
            // String objects are both kept and sent as separate headers, while the same String
            // object replaces its earlier value.
            headers = new IdentityHashMap<String, String>();
        }
        headers.put(key, val);
        return this;
    }

    public RequestBuilder<T> addParams(String key, String val) {
        if (this.params == null) {
            // In a plain HashMap a repeated key overwrites the earlier value. Iteration order, and
            // therefore parameter order on the wire, does not follow insertion order.
            params = new HashMap<String, String>();
        }
        params.put(key, val);
        return this;
    }

    /**
     * append headers
     *
     * @param headers Map<String, String>
     */
    protected void appendHeaders(Request.Builder builder, Map<String, String> headers) {

        if (headers == null || headers.isEmpty()) {
            return;
        }

        Headers.Builder headerBuilder = new Headers.Builder();

        // add headers
        for (String key : headers.keySet()) {
            String headerValue = headers.get(key);
            headerValue = headerValue == null ? "" : headerValue;
            headerBuilder.add(key, headerValue);
        }

        // builder.headers replaces any headers already on the Request.Builder. Headers.Builder.add
        // keeps duplicate names.
        builder.headers(headerBuilder.build());
    }

    /**
     * 请求参数拼接
     *
     * @param params 参数
     * @return String
     */
    protected String appendParams(String url, Map<String, String> params) {

        // Every pair is followed by "&", so deleting the last character strips the trailing "&",
        // or the separator when there are no params. For example, url "u" with {a=1, b=null} gives
        // "u?a=1&b=", and with no params gives "u".
        StringBuilder builder = new StringBuilder();

        builder.append(url);
        builder.append(url.indexOf('?') < 0 ? "?" : "&");

        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                String value = params.get(key);
                value = value == null ? "" : value;
                builder.append(Uri.encode(key)).append("=").append(Uri.encode(value)).append("&");
            }
        }
        // 去掉末尾多余的"&"或"?"
        return builder.deleteCharAt(builder.length() - 1).toString();
    }

    /**
     * append params
     *
     * @param params Map<String, String> params
     */
    protected void appendParams(FormBody.Builder builder, Map<String, String> params) {

        if (params == null || params.isEmpty()) {
            return;
        }

        for (String key : params.keySet()) {
            String value = params.get(key);
            value = value == null ? "" : value;
            builder.add(key, value);
        }
    }

    abstract Request buildRequest();

    public Call enqueue(Callback callback) {
        Request request = buildRequest();

        // onStart fires on the calling thread before the call is queued. If buildRequest throws,
        // neither onStart nor the call happens.
        if (callback != null && callback instanceof OkCallback) {
            ((OkCallback) callback).onStart();
        }

        Call call = mOkHttpClient.newCall(request);

        call.enqueue(callback);

        return call;
    }

    public Response execute() throws IOException {
        Request request = buildRequest();

        Call call = mOkHttpClient.newCall(request);

        // Blocks the calling thread until the response arrives, and the caller must close the
        // returned Response.
        return call.execute();
    }

    public RequestBuilder<T> file(Pair<String, File> file) {
        this.file = file;
        return this;
    }

    public RequestBuilder<T> setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public RequestBuilder<T> setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public RequestBuilder<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public RequestBuilder<T> url(String url) {
        this.url = url;
        return this;
    }
}
