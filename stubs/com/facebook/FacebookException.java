// Stand-in for the Facebook Android SDK: not the real library; the error type handed to
// FacebookCallback.onError.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
