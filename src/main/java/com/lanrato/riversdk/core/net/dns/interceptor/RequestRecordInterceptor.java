/*
 * An OkHttp interceptor that handles each request in the chain. It takes the request's host and
 * full URL and tries to read the remote IP from the chain's connection. It then lets the request
 * proceed and reports host, IP, URL and whether the response was 2xx to the DNSManager singleton.
 */
package com.lanrato.riversdk.core.net.dns.interceptor;

import com.lanrato.riversdk.core.net.dns.DNSManager;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 拦截器，记录请求的 host、ip 及请求是否成功
 */
public class RequestRecordInterceptor implements Interceptor {
    private static final String TAG = "ReqRecordInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl httpUrl = request.url();
        String host = httpUrl.host();
        String url = httpUrl.url().toString();
        String ip = "";

        // 从请求中获取服务器 IP 地址
        try {
            // chain.connection() is null for application-level interceptors, and any exception
            // here leaves ip as the empty string, so the record is still made with an empty IP.
            ip = chain.connection().route().socketAddress().getAddress().getHostAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If proceed throws an IOException, the request is recorded as failed and the exception is
        // rethrown.
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            DNSManager.getInstance().recordIPConnectInfo(host, ip, url, false);
            throw e;
        }

        // 只要响应 code 在 [200, 300) 范围内认为没有因为 ip 或网络问题导致的失败
        boolean isSuccessful = response.isSuccessful();

        DNSManager.getInstance().recordIPConnectInfo(host, ip, url, isSuccessful);
        return response;
    }
}
