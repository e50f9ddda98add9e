/*
 * An HTTP response that was not successful: its status code, message and headers.
 */
package com.lanrato.riversdk.net.okhttp.plus.model;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Response;

public class OkResponse {

    private final int code;
    private final String message;
    private final Map<String, String> headers;

    public OkResponse(int code, String message, Map<String, String> headers) {
        this.code = code;
        this.message = message;
        this.headers = headers;
    }

    /**
     * Keeps the last value of each header name.
     */
    public static OkResponse from(Response response) {
        Map<String, String> headers = new HashMap<String, String>();
        Headers raw = response.headers();
        for (int i = 0; i < raw.size(); i++) {
            headers.put(raw.name(i), raw.value(i));
        }
        return new OkResponse(response.code(), response.message(), headers);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * "[code]message", the form the SDK's error texts take.
     */
    public String codePlusMsg() {
        return "[" + code + "]" + message;
    }

    @Override
    public String toString() {
        return "OkResponse{code=" + code + ", message='" + message + "', headers=" + headers + "}";
    }
}
