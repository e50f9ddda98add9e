/*
 * Copies the status, message and body text of a finished request into plain fields, so they can be
 * read after the OkHttp response is gone.
 */
package com.lanrato.riversdk.core.net;

import java.io.IOException;

import okhttp3.Response;

public class HttpResponse {
    private boolean successFlag = false;
    private int statusCode = -1;
    private String bodyText = "";
    private String statusMessage = "";

    public HttpResponse(Response response) {
        successFlag = response.isSuccessful();
        statusCode = response.code();
        statusMessage = response.message();

        try {
            // The body is read once. On an IOException the code is kept, but success becomes
            // false, the body is emptied and the message becomes the exception text.
            bodyText = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            // clear
            bodyText = "";
            successFlag = false;
            statusMessage = e.toString();
        }
    }

    /**
     * Used when no request is sent: the code stays -1, success false and the body empty.
     */
    public HttpResponse(String message) {
        this.statusMessage = message;
    }

    public String body() {
        return bodyText;
    }

    public int code() {
        return statusCode;
    }

    public boolean isSuccessful() {
        return successFlag;
    }

    public String message() {
        return statusMessage;
    }
}
