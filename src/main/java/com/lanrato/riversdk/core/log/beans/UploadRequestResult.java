/*
 * Holds the server's reply to an upload request. The code is classified as success (1), network
 * error (-1) or invalid token (-10001), and any other code matches none of these. currentPart
 * starts at -1, so a reply that never sets it reads as -1.
 */
package com.lanrato.riversdk.core.log.beans;

public class UploadRequestResult {
    public static final int INVALID_TOKEN = -10001;
    private int code;
    private String msg;
    private int result;
    private int currentPart = -1;

    public boolean isSuccessful() {
        return code == 1;
    }

    public boolean netError() {
        return code == -1;
    }

    public boolean invalidToken() {
        return code == INVALID_TOKEN;
    }

    public int getCode() {
        return code;
    }

    public int getCurrentPart() {
        return currentPart;
    }

    public String getMsg() {
        return msg;
    }

    public int getResult() {
        return result;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCurrentPart(int currentPart) {
        this.currentPart = currentPart;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(int result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "UploadRequestResult{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", result=" + result +
                ", currentPart=" + currentPart +
                '}';
    }
}
