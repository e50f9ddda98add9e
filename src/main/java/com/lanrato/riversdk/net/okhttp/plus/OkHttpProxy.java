/*
 * Wraps one configured OkHttpClient and hands it to request builders, downloads and tag-based
 * cancellation. Settings are gathered in an OkHttpParams through the nested Builder. build()
 * constructs the proxy, and its constructor turns those params into the client exactly once: a
 * small connection pool, timeouts, an optional DNS and event-listener factory, caller interceptors
 * and, in debug mode, a logging interceptor. get, post and upload return fresh builders around
 * that client. download derives a progress-reporting client from it and enqueues the call with the
 * listener as the callback.
 */
package com.lanrato.riversdk.net.okhttp.plus;

import com.lanrato.riversdk.net.okhttp.plus.body.BodyWrapper;
import com.lanrato.riversdk.net.okhttp.plus.builder.GetRequestBuilder;
import com.lanrato.riversdk.net.okhttp.plus.builder.PostRequestBuilder;
import com.lanrato.riversdk.net.okhttp.plus.builder.UploadRequestBuilder;
import com.lanrato.riversdk.net.okhttp.plus.listener.DownloadListener;
import com.lanrato.riversdk.net.okhttp.plus.logging.HttpLoggingInterceptor;
import com.lanrato.riversdk.net.okhttp.plus.model.OkHttpParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.Dns;
import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkHttpProxy {

    /**
     * 客户端
     */
    private OkHttpClient client;

    /**
     * 参数
     */
    private OkHttpParams params;

    /**
     * debug mode flag
     */
    private boolean debug;

    /**
     * Idle pooled connections are closed after this many seconds, and initClient pairs this with a
     * cap of 5 idle connections.
     */
    private static final long KEEP_ALIVE_SECONDS = 60;

    private OkHttpProxy(OkHttpParams params) {
        this(params, false);
    }

    /**
     * The client is built here from the params as they stand at this moment and is never rebuilt.
     * Every builder, download and cancel therefore shares its pool, dispatcher and interceptors.
     */
    private OkHttpProxy(OkHttpParams params, boolean debug) {
        this.params = params;
        this.debug = debug;

        // init client
        initClient();
    }

    private void initClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // 连接池
        //不读取数据时减少空闲的socket数,默认5个
        //不读取数据时socket最大活跃空闲时间为60秒,默认是5分钟
        builder.connectionPool(new ConnectionPool(5, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS));
        // 连接超时
        builder.connectTimeout(params.getConnectTimeout(), TimeUnit.SECONDS);
        // 读取数据超时
        builder.readTimeout(params.getReadTimeout(), TimeUnit.SECONDS);
        // 写数据超时
        builder.writeTimeout(params.getWriteTimeout(), TimeUnit.SECONDS);

        // Dns
        if (params.getDns() != null) {
            builder.dns(params.getDns());
        }

        // EventListener
        if (params.getFactory() != null) {
            builder.eventListenerFactory(params.getFactory());
        }

        // interceptors
        List<Interceptor> interceptors = params.getInterceptors();
        // Application interceptors are installed before network interceptors. A null or empty list
        // leaves the OkHttp defaults untouched.
        if (interceptors != null && !interceptors.isEmpty()) {
            builder.interceptors().addAll(interceptors);
        }

        // http net layer interceptors
        List<Interceptor> netInterceptors = params.getNetInterceptors();
        if (netInterceptors != null && !netInterceptors.isEmpty()) {
            // Network interceptors run for each request that actually goes over the network, so
            // redirects and retries pass through them again.
            builder.networkInterceptors().addAll(netInterceptors);
        }

        // log
        if (debug) {
            // This is added after the caller's network interceptors, so it sits nearest the
            // network and sees each request as the earlier interceptors left it.
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addNetworkInterceptor(httpLoggingInterceptor);
        }

        client = builder.build();
    }

    /**
     * Cancels every queued and running call on this client whose request tag equals the given tag.
     * Both dispatcher lists are checked so a call is caught whether or not it has started. The tag
     * must be non-null because equals is called on it, and untagged calls never match.
     */
    public void cancel(Object tag) {
        //检查Dispatcher，以便取消尚未执行的呼叫和我们已经执行的呼叫。
        Dispatcher dispatcher = client.dispatcher();

        List<Call> queuedCallList = dispatcher.queuedCalls();

        for (Call call : queuedCallList) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }

        List<Call> runningCallList = dispatcher.runningCalls();

        for (Call call : runningCallList) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public Call download(String url, DownloadListener downloadListener) {

        Request request = new Request.Builder().url(url).build();

        // BodyWrapper supplies a client that reports response progress to the listener. The same
        // listener also receives the final outcome as the enqueue callback.
        OkHttpClient okHttpClient = BodyWrapper.addProgressResponseListener(client, downloadListener);

        Call call = okHttpClient.newCall(request);

        // Runs asynchronously on the dispatcher. The returned Call lets the caller cancel the
        // download.
        call.enqueue(downloadListener);

        return call;
    }

    public Call download(String url,
                         Map<String, String> headers,
                         DownloadListener downloadListener) {
        Request.Builder requestBuilder = new Request.Builder().url(url);

        // add headers
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // addHeader appends rather than replaces, so repeated names are sent separately. A
                // null value becomes an empty string because OkHttp rejects null header values.
                requestBuilder.addHeader(header.getKey(),
                        header.getValue() == null ? "" : header.getValue());
            }
        }

        // 构建Request对象
        Request request = requestBuilder.build();
        OkHttpClient okHttpClient = BodyWrapper.addProgressResponseListener(client, downloadListener);

        Call call = okHttpClient.newCall(request);

        call.enqueue(downloadListener);
        return call;
    }

    /**
     * Each call returns a new builder, so url, params, headers and tag are never shared between
     * requests.
     */
    public <T> GetRequestBuilder<T> get() {
        return new GetRequestBuilder<T>(client);
    }

    public OkHttpClient getHttpClient() {
        return client;
    }

    public <T> PostRequestBuilder<T> post() {
        return new PostRequestBuilder<T>(client);
    }

    public UploadRequestBuilder upload() {
        return new UploadRequestBuilder(client);
    }

    /**
     * Collects settings into one OkHttpParams. build() passes that same params object to the
     * proxy, whose client is fixed at construction.
     */
    public static final class Builder {

        private final OkHttpParams params = new OkHttpParams();

        private boolean debug;

        /**
         * okhttp 拦截器
         */
        public Builder addOkHttpInterceptor(Interceptor interceptor) {
            params.addInterceptor(interceptor);
            return this;
        }

        /**
         * okhttp 拦截器
         */
        public Builder addOkHttpInterceptors(Interceptor... interceptors) {
            // The varargs array is copied into a new mutable list before it is handed to params.
            List<Interceptor> lst = new ArrayList<Interceptor>(Arrays.asList(interceptors));
            params.addInterceptors(lst);
            return this;
        }

        public Builder addOkHttpNetInterceptor(Interceptor interceptor) {
            params.addNetInterceptor(interceptor);
            return this;
        }

        public Builder addOkHttpNetInterceptors(Interceptor... interceptors) {
            List<Interceptor> lst = new ArrayList<Interceptor>(Arrays.asList(interceptors));
            params.addNetInterceptors(lst);
            return this;
        }

        public Builder eventListenerFactory(EventListener.Factory factory) {
            params.setEventListenerFactory(factory);
            return this;
        }

        public OkHttpProxy build() {
            return new OkHttpProxy(params, debug);
        }

        /**
         * 连接超时时间
         */
        public Builder setConnectTimeout(int connectTimeout) {
            // Timeout values are in seconds, because initClient applies them with
            // TimeUnit.SECONDS.
            params.setConnectTimeout(connectTimeout);
            return this;
        }

        /**
         * cookie过滤标识
         */
        public Builder setCookie(boolean cookieFlag) {
            params.setCookieFlag(cookieFlag);
            return this;
        }

        /**
         * debug mode flag
         */
        public Builder setDebug(boolean debug) {
            params.setDebug(debug);
            // The flag is also kept here because build() passes this field, not the params value,
            // to the proxy, where it turns on the logging interceptor.
            this.debug = debug;
            return this;
        }

        /**
         * dns callback
         */
        public Builder setDns(Dns dns) {
            params.setDns(dns);
            return this;
        }

        /**
         * okhttp 拦截器
         */
        public Builder setOkHttpInterceptor(Interceptor... interceptors) {
            List<Interceptor> lst = new ArrayList<Interceptor>(Arrays.asList(interceptors));
            params.setInterceptors(lst);
            return this;
        }

        public Builder setOkHttpNetInterceptor(Interceptor... interceptors) {
            List<Interceptor> lst = new ArrayList<Interceptor>(Arrays.asList(interceptors));
            params.setNetInterceptors(lst);
            return this;
        }

        /**
         * 读取数据超时时间
         */
        public Builder setReadTimeout(int readTimeout) {
            params.setReadTimeout(readTimeout);
            return this;
        }

        /**
         * 写数据超时时间
         */
        public Builder setWriteTimeout(int writeTimeout) {
            params.setWriteTimeout(writeTimeout);
            return this;
        }

    }

}
