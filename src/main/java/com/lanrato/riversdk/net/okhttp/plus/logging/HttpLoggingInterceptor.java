/*
 * Logs requests and responses through LogHelper: nothing, the request and status lines, or also
 * the headers and text bodies, as the level says.
 */
package com.lanrato.riversdk.net.okhttp.plus.logging;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;

public class HttpLoggingInterceptor implements Interceptor {

    private static final String TAG = "OkHttp";

    public enum Level {
        NONE,
        BASIC,
        HEADERS,
        BODY
    }

    /**
     * volatile so that a level set on one thread is seen by calls running on OkHttp's threads.
     */
    private volatile Level level = Level.NONE;

    public HttpLoggingInterceptor setLevel(Level level) {
        // null is treated as NONE.
        this.level = level == null ? Level.NONE : level;
        return this;
    }

    public Level getLevel() {
        return level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Read once, so a single exchange logs at one level even if setLevel runs during it.
        Level level = this.level;
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        // Levels build on each other: BASIC logs the request and status lines, HEADERS adds
        // headers, and BODY adds headers and text bodies.
        boolean logHeaders = level == Level.HEADERS || level == Level.BODY;
        boolean logBody = level == Level.BODY;

        LogHelper.d(TAG, "--> " + request.method() + " " + request.url());
        if (logHeaders) {
            logHeaders(request.headers());
        }
        RequestBody requestBody = request.body();
        // Only text-like bodies are copied into a Buffer and logged. A multipart/form-data upload,
        // such as one from UploadRequestBuilder, fails isText and shows no body.
        if (logBody && requestBody != null && isText(requestBody.contentType())) {
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            LogHelper.d(TAG, buffer.readString(charset(requestBody.contentType())));
        }
        LogHelper.d(TAG, "--> END " + request.method());

        // The time covers the rest of the chain up to the response headers, not the reading of the
        // body.
        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            LogHelper.d(TAG, "<-- HTTP FAILED: " + e);
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

        LogHelper.d(TAG, "<-- " + response.code() + " " + response.message() + " "
                + response.request().url() + " (" + tookMs + "ms)");
        if (logHeaders) {
            logHeaders(response.headers());
        }
        ResponseBody responseBody = response.body();
        if (logBody && responseBody != null && isText(responseBody.contentType())) {
            BufferedSource source = responseBody.source();
            // Pulls the whole body into memory. Reading a clone leaves the buffered bytes in
            // place, so the caller still gets the full body.
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.getBuffer();
            LogHelper.d(TAG, buffer.clone().readString(charset(responseBody.contentType())));
        }
        LogHelper.d(TAG, "<-- END HTTP");
        return response;
    }

    private void logHeaders(Headers headers) {
        for (int i = 0; i < headers.size(); i++) {
            LogHelper.d(TAG, headers.name(i) + ": " + headers.value(i));
        }
    }

    /**
     * For example, text/plain, application/json, application/xml and
     * application/x-www-form-urlencoded count as text, while image/png, application/octet-stream
     * and a missing type do not.
     */
    private static boolean isText(MediaType type) {
        if (type == null) {
            return false;
        }
        String subtype = type.subtype();
        return "text".equals(type.type()) || subtype.contains("json") || subtype.contains("xml")
                || subtype.contains("x-www-form-urlencoded") || subtype.contains("html");
    }

    private static Charset charset(MediaType type) {
        // Uses the charset from the Content-Type, or UTF-8 when there is none.
        Charset charset = type == null ? null : type.charset(StandardCharsets.UTF_8);
        return charset == null ? StandardCharsets.UTF_8 : charset;
    }
}
