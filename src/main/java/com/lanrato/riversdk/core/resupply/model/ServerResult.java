/*
 * Holds a deliver request's status code, message and, on success, the parsed JSON response.
 */
package com.lanrato.riversdk.core.resupply.model;

import org.json.JSONObject;

/**
 * 服务端结果封装类
 */
public class ServerResult {

    public static final int NETWORK_EXCEPTION = 10001;
    public static final int ERROR = 20060;
    public static final int SUCCESS = 1;

    private int code;
    private String msg;

    private JSONObject result;

    public ServerResult(int statusCode, String msg) {
        this.code = statusCode;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public JSONObject getResult() {
        return result;
    }

    /**
     * Success is decided by the presence of a result, not by the code; only setResult makes this
     * true.
     */
    public boolean isSuccess() {
        return result != null;
    }

    public void setResult(JSONObject result) {
        this.result = result;
    }
}
