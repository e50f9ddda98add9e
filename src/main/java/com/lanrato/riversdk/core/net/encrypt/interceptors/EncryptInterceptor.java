/*
 * OkHttp interceptor that rewrites form-encoded request bodies through a BaseEncryptService before
 * sending. It copies the form fields and headers into maps, then asks the service for a key. With
 * no key it takes back a flat parameter map. With a key it takes a nested map, applies its params
 * and headers parts, and, when headers came back, tags the request with a sign string that
 * DecryptInterceptor later reads. A request whose body yields no form fields passes through
 * untouched. Otherwise the rebuilt body is a FormBody with the original HTTP method.
 */
package com.lanrato.riversdk.core.net.encrypt.interceptors;

import com.lanrato.riversdk.core.net.encrypt.services.BaseEncryptService;
import com.lanrato.riversdk.core.net.encrypt.services.INetEncryptService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Description: 网络请求加密拦截器
 */
public class EncryptInterceptor implements Interceptor {
    private static final String logTag = "EncryptInterceptor";

    private final BaseEncryptService encryptService;

    public EncryptInterceptor(BaseEncryptService encryptService) {
        this.encryptService = encryptService;
    }

    /**
     * May return null when the service supplied no headers entry; the caller checks for that.
     */
    private Map<String, String> getEncryptedHeaders(Map<String, Map<String, String>> encryptMap) {
        Map<String, String> headers = encryptMap.get(INetEncryptService.KEY_HEADERS);
        return headers;
    }

    private Map<String, String> getEncryptedParams(Map<String, Map<String, String>> encryptMap) {
        Map<String, String> params = encryptMap.get(INetEncryptService.KEY_PARAMS);
        // A missing params entry becomes an empty map, so the request then goes out with an empty
        // form body.
        if (params == null) {
            params = new HashMap<>();
        }
        return params;
    }

    protected void addExtraHeaders(Request.Builder builder, Map<String, String> extraHeads) {
        if (extraHeads == null || extraHeads.isEmpty()) {
            return;
        }
        for (Map.Entry<String, String> entry : extraHeads.entrySet()) {
            // addHeader appends, so a name already on the request ends up carrying both values
            // instead of being replaced.
            builder.addHeader(entry.getKey(), entry.getValue());
        }
    }

    protected FormBody createNewFormBody(Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        Set<String> keySet = params.keySet();
        for (String key : keySet) {
            String value = params.get(key);
            // Null values are sent as empty strings.
            if (value == null) {
                value = "";
            }
            builder.add(key, value);
        }
        return builder.build();
    }

    protected Map<String, String> getRequestParams(RequestBody requestBody) {
        // Only FormBody is read. Multipart, JSON and absent bodies all give an empty map, which
        // makes intercept skip encryption.
        if (!(requestBody instanceof FormBody)) {
            return new HashMap<>(0);
        }
        FormBody formBody = (FormBody) requestBody;
        Map<String, String> bodyParams = new HashMap<>(formBody.size());
        for (int i = 0, size = formBody.size(); i < size; i++) {
            // Repeated form names keep only their last value.
            bodyParams.put(formBody.name(i), formBody.value(i));
        }

        return bodyParams;
    }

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
        HttpUrl httpUrl = request.url();
        String httpMethod = request.method();
        String url = httpUrl.toString();
        String path = httpUrl.encodedPath();
        String host = httpUrl.host();
        Map<String, String> headers = headersToMap(request.headers());
        Map<String, String> params = getRequestParams(request.body());

        // No form fields means there is nothing to encrypt (for example a GET or a JSON body), so
        // the original request is sent as is.
        if (params.isEmpty()) {
            return chain.proceed(request);
        }
        Request.Builder builder = request.newBuilder();
        String keySign = encryptService.generateEncryptKey(url, httpMethod, headers);
        // A null key selects the flat overload, and a non-null key selects the overload returning
        // both params and headers.
        if (keySign == null) {
            params = encryptService.encrypt(url, host, path, httpMethod, params, headers);
        } else {
            Map<String, Map<String, String>> encryptMap = encryptService.encrypt(url, host, path,
                    httpMethod, keySign, params, headers);
            params = getEncryptedParams(encryptMap);
            Map<String, String> headsMap = getEncryptedHeaders(encryptMap);
            if (headsMap != null) {
                addExtraHeaders(builder, headsMap);
            }
            // The sign tag is attached only when at least one extra header came back; without it
            // DecryptInterceptor passes "" as the key.
            if (headsMap != null && !headsMap.isEmpty()) {
                String sign = encryptService.generateEncryptSign(url, httpMethod, keySign);
                builder.tag(String.class, sign);
            }
        }
        /* Start: 加密参数，重新构建请求参数的body */
        // 理论形式是 FormBody 或 MultipartBody，而利用BaseEncryptService所封装的加密服务，所返回的params，可都按照form-body所包装钻研，无需考虑其他形式的封装。
        builder.method(httpMethod, createNewFormBody(params));
        /* End */
        Request newRequest = builder.build();
        return chain.proceed(newRequest);
    }
}
